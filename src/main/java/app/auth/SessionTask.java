package app.auth;

import java.util.function.Supplier;

/** Session work run off the main thread. Kind 1: session recovery for the splash screen. */
public final class SessionTask implements Supplier<Object> {
    public final SessionManager manager;
    public final int kind;

    public SessionTask(SessionManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return manager.recoverSession();
    }
}
