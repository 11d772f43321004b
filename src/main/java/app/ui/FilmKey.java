package app.ui;

/**
 * Content kinds of the search sections: films, series and TV channels.
 */
public enum FilmKey {
    MOVIES,
    SERIES,
    CHANNELS
}
