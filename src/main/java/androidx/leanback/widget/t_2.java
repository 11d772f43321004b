package androidx.leanback.widget;

/**
 * A cloud-sync error by kind (a): 1 invalid or unknown code, 2 expired, 3 rate limited,
 * 4 sign-in required, 5 premium required, 6 network; b() is the unknown error (0).
 */
public final class t_2 {
    public final int a;

    public t_2(int a) {
        this.a = a;
    }

    public static t_2 b() {
        return new t_2(0);
    }
}
