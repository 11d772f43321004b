package app.ui;

import android.text.TextUtils;

import app.tmdb.MetadataDetails;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Consumer;

/**
 * Success step of the series details TMDB request (/tv/id). The request is logged as done, then
 * the details go to the main thread (TaskRunnable2 kind 20), which applies them to the screen if
 * it still shows the series and treats an empty answer as a miss.
 */
public final class TmdbDetailsConsumer implements Consumer<Object> {

    public final SerieDetailsActivity activity;
    public final long startMs;
    public final String tmdbId;

    public TmdbDetailsConsumer(SerieDetailsActivity activity, long startMs, String tmdbId) {
        this.activity = activity;
        this.startMs = startMs;
        this.tmdbId = tmdbId;
    }

    @Override
    public void accept(Object result) {
        MetadataDetails details = result instanceof MetadataDetails ? (MetadataDetails) result : new MetadataDetails();
        SerieDetailsActivity.logApiOk(startMs, "tmdb.tv.details",
                "hasLogo=" + !TextUtils.isEmpty(details.logoUrl) + ", hasBackdrop=" + !TextUtils.isEmpty(details.backdropPath));
        activity.mainHandler.post(new TaskRunnable2(activity, tmdbId, details, 20));
    }
}
