package app.sync;

/**
 * String building helpers shared by the app's log and key code.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Drops the last {@code n} characters (fewer if the string is shorter); mask is unused. */
    public static String dropLast(int n, int mask, String s) {
        return s.substring(0, Math.max(0, s.length() - n));
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** Finishes a builder with one value and a suffix. */
    public static String concat(StringBuilder sb, long value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** A builder holding the five parts, for callers that append more. */
    public static StringBuilder concat(String a, String b, String c, String d, String e) {
        return builderOf(a, b, c, d, e);
    }

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb;
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendValue(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static void logWithCount(int count, String prefix, String suffix, String tag) {
        android.util.Log.d(tag, prefix + count + suffix);
    }

    /** One step of a field-by-field hash: (acc + hash of value) * multiplier. */
    public static int mixHash(int acc, int multiplier, long value) {
        return (acc + Long.hashCode(value)) * multiplier;
    }
}
