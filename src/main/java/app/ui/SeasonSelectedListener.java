package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Told by the season tabs (EpisodeListAdapter) when another season is chosen; kind 6 hands the
 * season number to the series details screen.
 */
public final class SeasonSelectedListener {
    public final SerieDetailsActivity activity;
    public final int kind;

    public SeasonSelectedListener(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void onSeasonSelected(int seasonNumber) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.onSeasonSelected(seasonNumber);
    }
}
