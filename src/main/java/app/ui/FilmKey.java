package app.ui;

import com.apollogroup.tvplayer.R;

/**
 * Content kinds of the search sections: films, series and TV channels.
 */
public enum FilmKey {
    MOVIES(R.string.search_section_movies),
    SERIES(R.string.search_section_series),
    CHANNELS(R.string.search_section_channels);

    /** Title of the search section showing this kind. */
    public final int titleRes;

    FilmKey(int titleRes) {
        this.titleRes = titleRes;
    }
}
