package handles;

import java.util.concurrent.atomic.AtomicReference;

import disposal.Handle;

/** Holds the handle of the work currently running for a task; disposing it cancels that work. */
public final class SerialHandle extends AtomicReference<Handle> implements Handle {
    private volatile boolean cancelled;

    @Override
    public void dispose() {
        cancelled = true;
        Handle current = getAndSet(null);
        if (current != null) current.dispose();
    }

    @Override
    public boolean isDisposed() {
        return cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
