package app.ui;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

/**
 * Reloads the film's playback progress in the background and shows it on the main thread. Kind 0
 * runs when the screen resumes, kind 2 when the player returns (request 1001).
 */
public final class FilmSyncTask implements Runnable {

    public final FilmDetailsActivity activity;
    public final int filmId;
    public final int kind;

    public FilmSyncTask(FilmDetailsActivity activity, int filmId, int kind) {
        this.activity = activity;
        this.filmId = filmId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FilmDetailsActivity a = this.activity;
        if (a.database == null || a.isFinishing() || a.isDestroyed()) return;
        FilmProgressEntity progress = a.database.getFilmProgressDao().getProgress(filmId, a.playlistId, a.userId);
        a.runOnUiThread(() -> {
            if (!a.isFinishing() && !a.isDestroyed()) a.updateWatchProgress(progress);
        });
    }
}
