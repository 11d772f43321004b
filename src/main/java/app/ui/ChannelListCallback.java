package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

/**
 * Results of the live player's background list loads, shown on the UI thread. Kind 1: the
 * channel history preloaded at start; kind 2: the recent channels with their programme on air
 * (both in the history banner's list, which closes when empty); kind 3: the channel list of the
 * selected group was shown.
 */
public final class ChannelListCallback implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final ArrayList<ChannelProgress> items;
    public final int kind;

    @SuppressWarnings("unchecked")
    public ChannelListCallback(VideoPlayerActivity_TV activity, ArrayList items, int kind) {
        this.activity = activity;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 3:
                // The channel list of the selected group is shown: loading ends and the playing
                // channel is brought into view.
                activity.setProgressBarVisible(activity.extraBar, false, 1);
                activity.setStatusText(0, null);
                activity.scrollToSelectedChannel(false);
                return;
            case 2:
                activity.setProgressBarVisible(activity.extraBar, false, 1);
                if (activity.adapterOne != null) {
                    activity.adapterOne.submitChannels(items);
                }
                if (activity.bannerView != null && items.isEmpty()) {
                    activity.hideChannelHistory();
                }
                return;
            default:
                if (activity.adapterOne != null) {
                    activity.adapterOne.submitChannels(items);
                }
                if (activity.bannerView != null && items.isEmpty()) {
                    activity.hideChannelHistory();
                }
        }
    }
}
