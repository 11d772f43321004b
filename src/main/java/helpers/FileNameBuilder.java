package helpers;

/** Switch positions for the cloud-sync error kinds (androidx.leanback.widget.t_2.a). */
public final class FileNameBuilder {
    private FileNameBuilder() {
    }

    /** Kinds 1-6 (invalid code, expired, rate limited, sign-in, premium, network) give 0-5; others -1. */
    public static int codeOf(int kind) {
        return kind >= 1 && kind <= 6 ? kind - 1 : -1;
    }
}
