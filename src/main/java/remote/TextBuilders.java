package remote;

/** Message builders. */
public final class TextBuilders {
    private TextBuilders() {
    }

    /** prefix + count + suffix, left open for more text. */
    public static StringBuilder numbered(int count, String prefix, String suffix) {
        return new StringBuilder(prefix).append(count).append(suffix);
    }
}
