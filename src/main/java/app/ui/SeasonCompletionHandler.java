package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.BiConsumer;

/**
 * End of a TMDB season request, success or not: a season that brought no metadata may be asked
 * for again.
 */
public final class SeasonCompletionHandler implements BiConsumer<Object, Throwable> {
    public final SerieDetailsActivity activity;
    public final int seasonNumber;

    public SeasonCompletionHandler(SerieDetailsActivity activity, int seasonNumber) {
        this.activity = activity;
        this.seasonNumber = seasonNumber;
    }

    @Override
    public void accept(Object result, Throwable error) {
        activity.runOnUiThread(() -> {
            if (!activity.seasonMetadataCache.containsKey(seasonNumber)) {
                activity.requestedSeasons.remove(seasonNumber);
            }
        });
    }
}
