package scheduling;

import androidx.work.impl.Scheduler;

/** A work scheduler told about finished work before the pending work is scheduled again. */
public interface WorkObserver extends Scheduler {
    /** Work workSpecId finished: whatever this scheduler still holds for it is dropped. */
    default void onResult(String workSpecId) {
        cancel(workSpecId);
    }
}
