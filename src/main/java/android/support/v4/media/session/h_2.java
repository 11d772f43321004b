package android.support.v4.media.session;

/**
 * Static helpers shared by several screens. {@code b} is the shared network state: the splash
 * writes it when it checks connectivity and passes it on as the "networkConnected" extra, and
 * screens started without that extra read it back.
 */
public final class h_2 {
    public static boolean b;

    private h_2() {
    }
}
