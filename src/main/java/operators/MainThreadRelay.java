/*
 * Listener decorator that moves completion and failure onto the scheduler but passes the
 * subscription straight through. The downstream therefore gets its handle on the caller's thread
 * and its outcome on the scheduler's thread.
 */
package operators;

import disposal.Handle;
import reactive.CompletionListener;
import reactive.WorkScheduler;

/** Delivers the outcome on the given scheduler (the main thread). */
public final class MainThreadRelay implements CompletionListener {
    public final CompletionListener downstream;
    public final WorkScheduler scheduler;

    public MainThreadRelay(CompletionListener downstream, WorkScheduler scheduler) {
        this.downstream = downstream;
        this.scheduler = scheduler;
    }

    @Override
    public void onSubscribe(Handle handle) {
        downstream.onSubscribe(handle);
    }

    @Override
    public void onComplete() {
        scheduler.scheduleDirect(downstream::onComplete);
    }

    @Override
    public void onError(Throwable error) {
        // The error is captured by the lambda and delivered when the scheduler runs it.
        scheduler.scheduleDirect(() -> downstream.onError(error));
    }
}
