package app.ui;

import com.apollogroup.tvplayer.R;

/**
 * Content kinds of the search sections: films, series and TV channels.
 */
public enum FilmKey {
    MOVIES(R.string.search_section_movies, "movies"),
    SERIES(R.string.search_section_series, "series"),
    CHANNELS(R.string.search_section_channels, "channels");

    /** Title of the search section showing this kind. */
    public final int titleRes;
    /** Search type of the section ("movies", "series", "channels"). */
    public final String type;

    FilmKey(int titleRes, String type) {
        this.titleRes = titleRes;
        this.type = type;
    }
}
