/* Stand-in for IJC's progress API: a running task. */
package com.im.commons.progress;

import java.util.concurrent.CompletableFuture;

public final class Task {

    private final CompletableFuture<?> future;

    public Task(CompletableFuture<?> future) {
        this.future = future;
    }

    /** Runs the work once this task has finished. */
    public void thenRun(Runnable work) {
        future.thenRun(work);
    }
}
