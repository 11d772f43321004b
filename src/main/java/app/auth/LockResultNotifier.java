package app.auth;

import app.ui.BoolCallback;

/**
 * Posted to the main looper: hands the lock-check result to its callback. Kind 0 comes from the
 * background check, kind 1 from the cache; both deliver the value as it is.
 */
public final class LockResultNotifier implements Runnable {
    public final BoolCallback callback;
    public final boolean value;
    public final int kind;

    public LockResultNotifier(BoolCallback callback, boolean value, int kind) {
        this.callback = callback;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onResult(value);
    }
}
