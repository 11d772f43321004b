package app.lookup;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * The local rows found for a TMDB title: the matching entities, whether the match was exact, and
 * the artwork (cover and backdrop) of the first match.
 */
public final class LookupResult {
    public final List<?> items;
    public final boolean exact;
    public final String cover;
    public final String backdrop;

    public LookupResult(List<?> items, boolean exact, String cover, String backdrop) {
        this.items = items == null ? Collections.emptyList() : items;
        this.exact = exact;
        this.cover = cover;
        this.backdrop = backdrop;
    }

    public boolean hasMatches() {
        return !items.isEmpty();
    }

    public boolean hasArtwork() {
        return !TextUtils.isEmpty(cover) || !TextUtils.isEmpty(backdrop);
    }
}
