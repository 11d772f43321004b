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

    /** A builder holding prefix, value and suffix, for callers that append more. */
    public static StringBuilder startBuilder(long value, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /** Prefix then value: the message of a value check ("... requested " + 12). */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /** A builder holding prefix, value and suffix. */
    public static StringBuilder prefixedBuilder(long value, String prefix, String suffix) {
        return startBuilder(value, prefix, suffix);
    }

    public static StringBuilder newBuilder(long value, String prefix, String suffix) {
        return startBuilder(value, prefix, suffix);
    }

    public static StringBuilder newBuilder(int value, String prefix, String suffix) {
        return startBuilder(value, prefix, suffix);
    }

    public static StringBuilder buildMessage(int value, String prefix, String suffix) {
        return startBuilder(value, prefix, suffix);
    }

    /** A builder holding the five parts of a URL, for callers that append the query's rest. */
    public static StringBuilder buildUrl(String a, String b, String c, String d, String e) {
        return builderOf(a, b, c, d, e);
    }

    /** A preference key: prefix then the playlist id. */
    public static String buildKey(long id, String prefix) {
        return prefix + id;
    }

    /** prefix + s + suffix, e.g. wrap("%", "abc", "%") gives the LIKE pattern "%abc%". */
    public static String wrap(String prefix, String s, String suffix) {
        return prefix + s + suffix;
    }

    public static String wrapWith(String prefix, String s, String suffix) {
        return wrap(prefix, s, suffix);
    }

    /** Label for an unnamed row: prefix + id, e.g. defaultName(7, "Serie ") gives "Serie 7". */
    public static String defaultName(long id, String prefix) {
        return prefix + id;
    }

    public static String defaultName(int id, String prefix) {
        return prefix + id;
    }

    public static String surround(String before, String value, String after) {
        return wrap(before, value, after);
    }

    public static String appendEllipsis(String value, String ellipsis) {
        return value + ellipsis;
    }

    /** The element fromEnd places from the end of the list: 1 is the last one. */
    public static Object getAt(int fromEnd, java.util.List<?> list) {
        return list.get(list.size() - fromEnd);
    }

    public static void debugLog(int value, String prefix, String suffix, String tag) {
        android.util.Log.d(tag, prefix + value + suffix);
    }

    /** Inflates layout with the parent's context. */
    public static android.view.View inflate(android.view.ViewGroup parent, int layout, android.view.ViewGroup root, boolean attach) {
        return android.view.LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    /** Prefix, value and suffix as one message. */
    public static String concat(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}