package app.strings;

/** Small StringBuilder helpers. */
public final class StringHelper {
    private StringHelper() {
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String appendAll(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
}
