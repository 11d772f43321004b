package labels;

/**
 * Builder of log labels carrying a number: prefix + number + suffix.
 */
public final class LabelBuilder {

    private LabelBuilder() {
    }

    public static StringBuilder withNumber(long number, String prefix, String suffix) {
        return new StringBuilder(prefix).append(number).append(suffix);
    }
}
