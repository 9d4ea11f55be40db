/* Stand-in for IJC's progress UI: shows its message in the status line until finished. */
package com.im.ijc.core.api.util;

import com.im.commons.progress.DFEnvironmentRO;

import org.openide.awt.StatusDisplayer;

public class UIEnvironmentRO implements DFEnvironmentRO {

    public UIEnvironmentRO(String message, boolean cancellable) {
        StatusDisplayer.getDefault().setStatusText(message);
    }

    public void finish() {
        StatusDisplayer.getDefault().setStatusText(""); //NOI18N
    }
}
