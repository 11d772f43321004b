/*
 * Runs work on an executor and hands back a disposal handle tied to the submitted future.
 */
package handle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import reactive.WorkScheduler;

/** A scheduler backed by an executor (the registry's shared background pools). */
public class Handle extends WorkScheduler {
    public final ExecutorService executor;

    public Handle(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public disposal.Handle scheduleDirect(Runnable run) {
        final Future<?> future = executor.submit(run);
        return new disposal.Handle() {
            @Override
            public void dispose() {
                // Interrupts the work if it is running; once the task has finished, cancel has no
                // effect and isDisposed stays false.
                future.cancel(true);
            }

            @Override
            public boolean isDisposed() {
                return future.isCancelled();
            }
        };
    }
}
