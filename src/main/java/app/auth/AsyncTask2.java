package app.auth;

import java.util.function.Supplier;

/**
 * Session work run on the SessionManager's executor: kind 0 restores the session from the stored
 * ids (RecoveryResult), kind 1 also reports whether any local data exists (SessionRestoreResult).
 */
public final class AsyncTask2 implements Supplier<Object> {
    public final SessionManager manager;
    public final int kind;

    public AsyncTask2(SessionManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return kind == 1 ? manager.recoverSessionIfPossible() : manager.recoverSession();
    }
}
