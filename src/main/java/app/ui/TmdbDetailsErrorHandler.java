package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;

/**
 * Failure step of the series details TMDB request (/tv/id). The failure is logged with the
 * request's duration. On the main thread the pending request id is dropped when it is still this
 * one, and the deferred backdrop is shown so the screen does not keep waiting for TMDB artwork.
 * The details are not requested again for this screen.
 */
public final class TmdbDetailsErrorHandler implements Function<Throwable, Void> {

    public final SerieDetailsActivity activity;
    public final long startMs;
    public final String tmdbId;

    public TmdbDetailsErrorHandler(SerieDetailsActivity activity, long startMs, String tmdbId) {
        this.activity = activity;
        this.startMs = startMs;
        this.tmdbId = tmdbId;
    }

    @Override
    public Void apply(Throwable error) {
        SerieDetailsActivity.logApiFailure("tmdb.tv.details", error, startMs);
        SerieDetailsActivity a = activity;
        a.mainHandler.post(() -> {
            if (TextUtils.equals(a.requestedTmdbId, tmdbId)) {
                a.requestedTmdbId = null;
            }
            if (!a.isFinishing() && !a.isDestroyed()) {
                a.applyDeferredBackdrop();
            }
        });
        return null;
    }
}
