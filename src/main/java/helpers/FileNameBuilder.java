package helpers;

/** Switch positions for the cloud-sync error kinds (androidx.leanback.widget.SyncError.kind). */
public final class FileNameBuilder {
    private FileNameBuilder() {
    }

    /** Kinds 1-6 (invalid code, expired, rate limited, sign-in, premium, network) give 0-5; others -1. */
    public static int codeOf(int kind) {
        return kind >= 1 && kind <= 6 ? kind - 1 : -1;
    }

    /** Update work scopes 1..count (1: content pipeline, 2: EPG). */
    public static int[] valuesOf(int count) {
        int[] scopes = new int[count];
        for (int i = 0; i < count; i++) {
            scopes[i] = i + 1;
        }
        return scopes;
    }

    /** Switch position of an enum constant: its ordinal, or -1 for null. */
    public static int ordinalOf(Enum<?> value) {
        return value == null ? -1 : value.ordinal();
    }
}
