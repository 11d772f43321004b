package app.ui;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

/**
 * Runnable that passes a film's progress entity to the activity's updateWatchProgress().
 */
public final class FilmProgressRunnable implements Runnable {

    public final int kind;
    public final FilmDetailsActivity activity;
    public final FilmProgressEntity progress;

    /** @param kind variant tag; every variant updates the watch progress. */
    public FilmProgressRunnable(FilmDetailsActivity activity, FilmProgressEntity progress, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.progress = progress;
    }
    @Override
    public final void run() {
        // Both branches do the same thing; kind does not change behaviour.
        switch (kind) {
            case 0: {
                int state = FilmDetailsActivity.DEFAULT_ZERO;
                // The entity is passed as received; any null handling is left to
                // updateWatchProgress.
                activity.updateWatchProgress(progress);
                return;
            }
            default: {
                int state = FilmDetailsActivity.DEFAULT_ZERO;
                activity.updateWatchProgress(progress);
                return;
            }
        }
    }
}
