package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Kind 1: the season of the episode being played is known (main thread): the side panel's
 * episode list is rebuilt for it.
 */
public final class SeasonTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final int season;
    public final int kind;

    public SeasonTask(VideoPlayerActivity activity, int season, int kind) {
        this.activity = activity;
        this.season = season;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            default:
                if (activity.isFinishing()) return;
                if (activity.currentEpisode == null || activity.currentEpisode.season == season) {
                    activity.refreshSidePanel();
                }
                break;
        }
    }
}
