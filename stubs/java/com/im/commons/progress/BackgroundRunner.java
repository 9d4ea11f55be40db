/* Stand-in for IJC's progress API: phase 1 runs off the EDT, then phase 2 on it. */
package com.im.commons.progress;

import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

public abstract class BackgroundRunner {

    private static final RequestProcessor RP = new RequestProcessor(BackgroundRunner.class);

    public void phase1InRequestProcessor() {
    }

    public void phase2InAWT() {
    }

    public void start() {
        RP.post(() -> {
            phase1InRequestProcessor();
            SwingUtilities.invokeLater(this::phase2InAWT);
        });
    }
}
