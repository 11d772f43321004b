package app.ui;

import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

/**
 * Main-thread follow-ups of the film details screen. Kind 0: the progress could not be read, the
 * play button is shown without progress. Kind 8: TMDB failed, the IPTV server is asked instead.
 * Kind 10: the favourite was toggled, the button and the result for the caller are updated.
 * Kind 24: the given views fade in once the first frame is laid out.
 */
public final class DetailsViewTask implements Runnable {

    public final FilmDetailsActivity activity;
    public final View[] views;
    public final int kind;

    public DetailsViewTask(FilmDetailsActivity activity, int kind) {
        this(activity, null, kind);
    }

    public DetailsViewTask(FilmDetailsActivity activity, View[] views, int kind) {
        this.activity = activity;
        this.views = views;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FilmDetailsActivity a = this.activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (kind) {
            case 0:
                a.updateWatchProgress(null);
                break;
            case 8:
                a.fetchMetadataFromApi();
                break;
            case 10:
                a.updateFavoriteButton(true);
                a.sendResult();
                break;
            default:
                if (views != null) {
                    for (View view : views) {
                        if (view != null) view.animate().alpha(1f).setDuration(200L).start();
                    }
                }
                break;
        }
    }
}
