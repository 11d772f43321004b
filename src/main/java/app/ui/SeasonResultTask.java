package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

import app.tmdb.ChannelSelection;

/**
 * Main-thread step of the series details screen with a TMDB season loaded. Kind 4: the season's
 * episodes take the TMDB metadata and are redrawn (the ChannelListUpdate2 kind 4 step).
 */
public final class SeasonResultTask implements Runnable {
    public final SerieDetailsActivity activity;
    public final ChannelSelection selection;
    public final int kind;

    public SeasonResultTask(SerieDetailsActivity activity, ChannelSelection selection, int kind) {
        this.activity = activity;
        this.selection = selection;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
            default:
                new ChannelListUpdate2(activity, selection, 4).run();
                break;
        }
    }
}
