package app.ui;

import java.util.ArrayList;

/**
 * One section of the global search (movies, series or channels): its results so far, the next
 * page to load, and its loading state.
 */
public final class SearchEntry {
    public final FilmKey type;
    public final ArrayList results = new ArrayList<>();
    /** Next page to request; 0 before the first load. */
    public int count;
    public boolean loading;
    /** True until a page comes back shorter than asked. */
    public boolean hasMore = true;
    /** Set once the first page has arrived. */
    public boolean loaded;
    /** Results the section is known to have (at least the ones held). */
    public int total;

    public SearchEntry(FilmKey type) {
        this.type = type;
    }

    /** The section this entry holds (its type). */
    public FilmKey getKey() {
        return type;
    }
}
