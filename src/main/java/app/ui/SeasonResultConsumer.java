package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Consumer;

/**
 * TMDB metadata of one season for the series details screen (kind 2): the call is logged, then
 * the season's episodes are enriched and redrawn on the main thread (ChannelListUpdate2 kind 4).
 */
public final class SeasonResultConsumer implements Consumer<Object> {
    public final SerieDetailsActivity activity;
    public final long startMs;
    public final int kind;

    public SeasonResultConsumer(SerieDetailsActivity activity, long startMs, int kind) {
        this.activity = activity;
        this.startMs = startMs;
        this.kind = kind;
    }

    @Override
    public void accept(Object season) {
        SerieDetailsActivity.logApiOk(startMs, "tmdb.tv.season", season != null ? "ok" : "empty");
        if (season == null) return;
        activity.runOnUiThread(new ChannelListUpdate2(activity, season, 4));
    }
}
