package builder;

/** Help-text index for a help state of the group visibility screen. */
public final class FileNameBuilder {

    private FileNameBuilder() {
    }

    /**
     * States are numbered from 1 (tabs) to 6 (empty list); the index counts from 0, which selects
     * the tabs text.
     */
    public static int helpStateIndex(int helpState) {
        return helpState - 1;
    }
}
