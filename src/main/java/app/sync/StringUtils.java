package app.sync;

/**
 * String helpers (Kotlin-style) shared by the app.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Drops the last {@code n} characters (fewer if the string is shorter); mask is unused. */
    public static String dropLast(int n, int mask, String s) {
        return s.substring(0, Math.max(0, s.length() - n));
    }
}
