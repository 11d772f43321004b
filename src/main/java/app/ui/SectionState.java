package app.ui;

/**
 * Paging state of one section of the sectioned global search, as the section rows' scroll
 * listener reads it: a view over the section's SearchEntry (writes go through to it).
 */
public final class SectionState {
    public final SearchEntry entry;

    public SectionState(SearchEntry entry) {
        this.entry = entry;
    }

    public boolean getLoading() {
        return entry.loading;
    }

    public void setLoading(boolean loading) {
        entry.loading = loading;
    }

    public boolean getHasMore() {
        return entry.hasMore;
    }

    /** Next page to request. */
    public int getOffset() {
        return entry.count;
    }
}
