/*
 * Schedules work on an Android Handler and returns a handle that can cancel it.
 */
package mainthread;

import android.os.Handler;

import disposal.Handle;
import reactive.WorkScheduler;

/** Posts work to a looper's handler. */
public final class LooperScheduler extends WorkScheduler {
    public final Handler handler;

    public LooperScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Handle scheduleDirect(Runnable run) {
        final boolean[] disposed = {false};
        // The flag covers work that removeCallbacks can no longer reach because it has already
        // left the queue: the check turns it into a no-op.
        final Runnable guarded = () -> { if (!disposed[0]) run.run(); };
        handler.post(guarded);
        return new Handle() {
            @Override
            public void dispose() {
                disposed[0] = true;
                handler.removeCallbacks(guarded);
            }

            @Override
            public boolean isDisposed() {
                return disposed[0];
            }
        };
    }
}
