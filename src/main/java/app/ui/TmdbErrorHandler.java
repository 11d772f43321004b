/*
 * Error fallback for a TMDB series-details request. It logs the failure with the series id and
 * name, posts a SeriesInfoRunnable in mode 2 for the series name to the activity's main handler,
 * and returns null as the replacement value.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;
import java.util.regex.Pattern;

public final class TmdbErrorHandler implements Function {
    public final SerieDetailsActivity activity;
    public final long seriesId;
    public final String seriesName;

    public TmdbErrorHandler(SerieDetailsActivity serieDetailsActivity, long seriesId, String seriesName) {
        this.activity = serieDetailsActivity;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
    }

    @Override // java.util.function.Function
    public final Object apply(Object value) {
        Throwable throwable = (Throwable) value;
        Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
        SerieDetailsActivity activity = this.activity;
        SerieDetailsActivity.logApiFailure("tmdb.tv.details", throwable, this.seriesId);
        String seriesName = this.seriesName;
        Log.w("SerieDetailsActivity", "TMDB: erreur lors de la récupération des infos (seriesId=" + seriesName + ")", throwable);
        // Posting moves the follow-up onto the handler's thread, whichever thread reported the
        // error.
        activity.mainHandler.post(new SeriesInfoRunnable(activity, seriesName, 2));
        return null;
    }
}
