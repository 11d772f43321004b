package app.ui;

/**
 * Index associé à un état activé.
 */
public final class IndexedFlag extends SeriesFavoriteEvent {
    /**
     * Both fields are fixed at construction. index has no range check here.
     */
    public final int index;
    public final boolean enabled;
    public IndexedFlag(int index, boolean enabled) {
        // The favourites' LiveData carry these; search and the films list read them as SeriesFavoriteEvent.
        super(index, enabled);
        this.index = index;
        this.enabled = enabled;
    }
}
