package app.text;

/** StringBuilder helpers for short texts. */
public final class FileNameBuilder {
    private FileNameBuilder() {
    }

    /** A builder holding first then separator, ready for the rest: startWith("Dune", " "). */
    public static StringBuilder startWith(String first, String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(separator);
        return builder;
    }

    /** The navigator text styles 1..count, in their menu order. */
    public static int[] ordinals(int count) {
        int[] styles = new int[count];
        for (int i = 0; i < count; i++) {
            styles[i] = i + 1;
        }
        return styles;
    }
}
