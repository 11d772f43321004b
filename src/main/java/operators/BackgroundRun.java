/*
 * Runnable body of a completion operation. run performs the action and then signals the listener.
 * The Handle side lets the subscriber cancel through the shared SerialHandle before the action
 * starts.
 */
package operators;

import disposal.Handle;
import handles.SerialHandle;
import reactive.CompletionListener;

/** Runs the action where it is scheduled, then reports completion or the failure downstream. */
public final class BackgroundRun implements Runnable, Handle {
    public final CompletionListener downstream;
    public final Runnable action;
    public final SerialHandle task = new SerialHandle();

    public BackgroundRun(CompletionListener downstream, Runnable action) {
        this.downstream = downstream;
        this.action = action;
    }

    @Override
    public void run() {
        // Once the handle reports cancelled, neither the action nor any callback runs.
        if (task.isCancelled()) return;
        try {
            action.run();
        } catch (Throwable t) {
            downstream.onError(t);
            // This return keeps a failed action from also reporting completion, so only one of
            // onError or onComplete is called.
            return;
        }
        downstream.onComplete();
    }

    @Override
    public void dispose() {
        task.dispose();
    }

    @Override
    public boolean isDisposed() {
        return task.isCancelled();
    }
}
