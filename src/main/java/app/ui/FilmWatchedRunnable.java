package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Kind 5: the film saved as watched by the player; the film screens are told through the
 * content-watched broadcast.
 */
public final class FilmWatchedRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final int filmId;
    public final int kind;

    public FilmWatchedRunnable(VideoPlayerActivity activity, int filmId, int kind) {
        this.activity = activity;
        this.filmId = filmId;
        this.kind = kind;
    }

    @Override
    public void run() {
        new PlayerActivityRunnable(activity, filmId, 2).run();
    }
}
