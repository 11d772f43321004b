package androidx.leanback.widget;

/**
 * A cloud-sync error by kind (a): 1 invalid or unknown code, 2 expired, 3 rate limited,
 * 4 sign-in required, 5 premium required, 6 network; unknown() is the unknown error (0).
 */
public final class SyncError {
    public final int a;

    public SyncError(int a) {
        this.a = a;
    }

    public static SyncError unknown() {
        return new SyncError(0);
    }
}
