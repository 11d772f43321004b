package strings;

/**
 * Builders for the series details screen's log lines.
 */
public final class StringConcat {

    private StringConcat() {
    }

    /** All parts in order, in a builder the caller can go on appending to. */
    public static StringBuilder concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) builder.append(part);
        return builder;
    }

    /** label + value + numberLabel + number + tail, e.g. "tmdbId=12, season=3, language=". */
    public static StringBuilder concatWithNumber(int number, String label, String value, String numberLabel, String tail) {
        return new StringBuilder(label).append(value).append(numberLabel).append(number).append(tail);
    }

    /** Appends value and the closing text (a quote, a bracket) and returns the text. */
    public static String appendAndClose(StringBuilder builder, String value, String close) {
        return builder.append(value).append(close).toString();
    }
}
