package tasks;

import androidx.leanback.widget.c0_2;

import app.auth.SessionManager;

import java.util.concurrent.Callable;

/**
 * Callable run on the cloud playlist sync coordinator's executor; kind selects the step.
 * Kind 6 reads the current user id from the coordinator's session (-1 when no user is active).
 */
public final class CoordinatorCallable implements Callable {
    public final c0_2 coordinator;
    public final int kind;

    public CoordinatorCallable(c0_2 coordinator, int kind) {
        this.coordinator = coordinator;
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 6:
            default:
                return ((SessionManager) coordinator.getPrimary()).getCurrentUserId();
        }
    }
}
