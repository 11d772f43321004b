package app.ui;

/**
 * Index associé à un état activé.
 */
public final class IndexedFlag {
    /**
     * Both fields are fixed at construction. index has no range check here.
     */
    public final int index;
    public final boolean enabled;
    public IndexedFlag(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
