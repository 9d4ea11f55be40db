/* Stand-in for IJC's progress API: a background task that writes, under a lock, showing its message. */
package com.im.commons.progress;

import com.im.ijc.core.api.util.UIEnvironmentRO;

public abstract class UIBackgroundRunnerRW extends BackgroundRunner {

    private final Object lockable;
    private final UIEnvironmentRO environment;

    protected UIBackgroundRunnerRW(Object lockable, String message, boolean cancellable) {
        this.lockable = lockable;
        this.environment = new UIEnvironmentRO(message, cancellable);
    }

    public DFEnvironmentRO getEnvironment() {
        return environment;
    }

    @Override
    public void start() {
        new BackgroundRunner() {
            public void phase1InRequestProcessor() {
                synchronized (lockable) {
                    UIBackgroundRunnerRW.this.phase1InRequestProcessor();
                }
            }
            public void phase2InAWT() {
                environment.finish();
                UIBackgroundRunnerRW.this.phase2InAWT();
            }
        }.start();
    }
}
