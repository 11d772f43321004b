package app.ui;

import android.content.Intent;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

/** Kind 6: the film screen opens a film's details (the intent carries the film, its TMDB id and its playlist). */
public final class FilmIntentRunnable implements Runnable {
    public final FilmsActivity activity;
    public final FilmEntity film;
    public final Intent intent;
    public final int kind;

    public FilmIntentRunnable(FilmsActivity activity, FilmEntity film, Intent intent, int kind) {
        this.activity = activity;
        this.film = film;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            intent.putExtra("tmdb_id", film.tmdbId); // the details read the film's TMDB id from here first
            activity.startActivity(intent);
        }
    }
}
