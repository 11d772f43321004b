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
}
