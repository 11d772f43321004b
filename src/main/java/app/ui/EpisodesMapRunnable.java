package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.HashMap;

/**
 * Episodes of the series per season, loaded from the cache or the provider (kind 0): the screen
 * takes them, rebuilds its season tabs and computes the start/resume episode again.
 */
public final class EpisodesMapRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final HashMap episodesBySeason;
    public final int kind;

    public EpisodesMapRunnable(SerieDetailsActivity activity, HashMap episodesBySeason, int kind) {
        this.activity = activity;
        this.episodesBySeason = episodesBySeason;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.episodesBySeason = episodesBySeason;
        activity.setupSeasonAdapter();
        activity.setupStartResumeButton();
    }
}
