package checks;

/** Argument checks that fail with the given message. */
public final class NullGuard {
    private NullGuard() {
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
