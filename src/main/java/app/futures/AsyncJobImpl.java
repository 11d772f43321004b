/*
 * Wraps a Runnable so it executes at most once and can be cancelled only while still pending.
 */
package app.futures;

/** A job run once: cancelled before it starts, it never runs. */
public final class AsyncJobImpl implements Runnable {
    private final Runnable body;
    private volatile PendingState state = PendingState.PENDING;

    public AsyncJobImpl(Runnable body) {
        this.body = body;
    }

    public PendingState getState() {
        return state;
    }

    public synchronized boolean cancel() {
        if (state != PendingState.PENDING) return false;
        state = PendingState.CANCELLED;
        return true;
    }

    @Override
    public void run() {
        // The state is checked and moved to RUNNING under the same lock as cancel, so a job is
        // either cancelled or run, never both.
        synchronized (this) {
            if (state != PendingState.PENDING) return;
            state = PendingState.RUNNING;
        }
        try {
            body.run();
        } finally {
            state = PendingState.DONE;
        }
    }
}
