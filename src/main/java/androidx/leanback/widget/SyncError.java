package androidx.leanback.widget;

/**
 * A cloud-sync error by kind: 1 invalid or unknown code, 2 expired, 3 rate limited,
 * 4 sign-in required, 5 premium required, 6 network; unknown() is the unknown error (0).
 */
public final class SyncError {
    public final int kind;

    public SyncError(int kind) {
        this.kind = kind;
    }

    public static SyncError unknown() {
        return new SyncError(0);
    }
}
