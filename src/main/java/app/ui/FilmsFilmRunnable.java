package app.ui;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Shows a film's details once they are known, only if the key still matches the current filter,
 * so a result for an outdated filter is dropped (the film twin of FilmsSerieRunnable).
 */
public final class FilmsFilmRunnable implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    public final String key;
    public final FilmEntity film;

    public FilmsFilmRunnable(FilmsActivity activity, String key, FilmEntity film, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = key;
        this.film = film;
    }

    @Override
    public void run() {
        if (activity.matchesFilter(key)) {
            activity.openFilm(film);
        }
    }
}
