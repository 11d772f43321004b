package app.lookup;

import android.text.TextUtils;

/** TMDB details shown on the My Wave hero: release date, backdrop, rating and overview. */
public final class Metadata {
    public final String releaseDate;
    public final String backdropUrl;
    public final Double rating;
    public final String description;

    public Metadata(String releaseDate, String backdropUrl, Double rating, String description) {
        this.releaseDate = releaseDate;
        this.backdropUrl = backdropUrl;
        this.rating = rating;
        this.description = description;
    }

    /** True when at least one field carries a value (a rating counts when positive). */
    public boolean hasAnyValue() {
        return !TextUtils.isEmpty(releaseDate) || !TextUtils.isEmpty(backdropUrl)
                || (rating != null && rating > 0d) || !TextUtils.isEmpty(description);
    }

    /** True when there is something to show. */
    public boolean hasData() {
        return hasAnyValue();
    }
}
