package app.ui;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Delayed film step of the films screen; kind 3 loads the film's backdrop into the details panel
 * once the focus stayed on it.
 */
public final class FilmEntityTask implements Runnable {
    public final FilmsActivity activity;
    public final FilmEntity film;
    public final int kind;

    public FilmEntityTask(FilmsActivity activity, FilmEntity film, int kind) {
        this.activity = activity;
        this.film = film;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (film == null || activity.isFinishing() || activity.isDestroyed()) return;
        activity.loadPoster(film.backdropUrl, activity.posterView);
    }
}
