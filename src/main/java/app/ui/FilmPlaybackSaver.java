/*
 * Writes a film's playback progress to the database: the position goes through updateGroup and the
 * duration through markWatched. Then, for a completed viewing that is not a restart, it sets the
 * film's favorite flag and posts a FilmWatchedRunnable of kind 5 to the activity's handler.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;

// Sauvegarde la progression de lecture d'un film
public final class FilmPlaybackSaver implements Runnable {
    public final VideoPlayerActivity activity;
    public final int filmId;
    public final long position;
    public final long duration;
    public final boolean isCompleted;
    public final boolean isRestart;

    public FilmPlaybackSaver(VideoPlayerActivity activity, int filmId, long position, long duration, boolean isCompleted, boolean isRestart) {
        this.activity = activity;
        this.filmId = filmId;
        this.position = position;
        this.duration = duration;
        this.isCompleted = isCompleted;
        this.isRestart = isRestart;
    }

    @Override
    public final void run() {
        VideoPlayerActivity activity = this.activity;
        AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
        db.getFilmDao().updateGroup(filmId, position);
        db.getFilmDao().markWatched(filmId, duration);

        // Both conditions must hold, so a restart never triggers the completion step, even at the
        // end of the film.
        if (isCompleted && !isRestart) {
            db.getFilmDao().setFavorite(filmId, true);
            activity.handler.post(new FilmWatchedRunnable(activity, filmId, 5));
        }
    }
}
