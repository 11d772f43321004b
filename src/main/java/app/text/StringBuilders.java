package app.text;

/**
 * Small StringBuilder helpers for log and label texts.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    /** Appends the number and then the suffix, e.g. ("Name (ID: ", 42, ")") gives "Name (ID: 42)". */
    public static StringBuilder append(StringBuilder builder, long value, String suffix) {
        return builder.append(value).append(suffix);
    }
}
