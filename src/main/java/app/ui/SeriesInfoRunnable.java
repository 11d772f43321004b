package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Main-thread step of the series details screen after a TMDB look-up; kind picks it.
 * Kind 2 (TmdbErrorHandler): the TMDB details request for tmdbId failed; the pending request id is
 * dropped when it is still this one, and the deferred backdrop is shown so the screen does not
 * keep waiting for TMDB artwork.
 */
public final class SeriesInfoRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final String tmdbId;
    public final int kind;

    public SeriesInfoRunnable(SerieDetailsActivity activity, String tmdbId, int kind) {
        this.activity = activity;
        this.tmdbId = tmdbId;
        this.kind = kind;
    }

    @Override
    public void run() {
        SerieDetailsActivity a = activity;
        switch (kind) {
            case 2:
            default:
                if (TextUtils.equals(a.requestedTmdbId, tmdbId)) {
                    a.requestedTmdbId = null;
                }
                if (!a.isFinishing() && !a.isDestroyed()) {
                    a.applyDeferredBackdrop();
                }
                return;
        }
    }
}
