package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;

/**
 * Failed TMDB season request of the series details screen: logged, and the season may be asked
 * for again later.
 */
public final class SeasonErrorHandler implements Function<Throwable, Void> {
    public final SerieDetailsActivity activity;
    public final int seasonNumber;
    public final long startMs;

    public SeasonErrorHandler(SerieDetailsActivity activity, int seasonNumber, long startMs) {
        this.activity = activity;
        this.seasonNumber = seasonNumber;
        this.startMs = startMs;
    }

    @Override
    public Void apply(Throwable error) {
        SerieDetailsActivity.logApiFailure("tmdb.tv.season", error, startMs);
        activity.runOnUiThread(() -> activity.requestedSeasons.remove(seasonNumber));
        return null;
    }
}
