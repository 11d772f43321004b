package app.ui;

import android.content.Intent;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

import app.auth.SessionManager;

/**
 * Film steps of the films screen. Kinds 0 and 2 show the film in the details panel (0 with the
 * details known so far, 2 after the panel fade); kind 1 opens the film details screen
 * (request 2, whose result updates the watched and favourite state).
 */
public final class EntityDetailsTask implements Runnable {
    public final FilmsActivity activity;
    public final FilmEntity film;
    public final int kind;

    public EntityDetailsTask(FilmsActivity activity, FilmEntity film, int kind) {
        this.activity = activity;
        this.film = film;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (film == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (kind == 1) {
            SessionManager session = SessionManager.getInstance(activity);
            Intent intent = new Intent(activity, FilmDetailsActivity.class);
            intent.putExtra("filmId", film.localId);
            intent.putExtra("userId", session.getActiveUserId());
            intent.putExtra("playlistId", session.getActivePlaylistId());
            intent.putExtra("selected_film", (android.os.Parcelable) film);
            intent.putExtra("tmdb_id", film.tmdbId); // the details read the film's TMDB id from here first
            activity.startActivityForResult(intent, 2);
            return;
        }
        activity.bindFilmDetails(film);
    }
}
