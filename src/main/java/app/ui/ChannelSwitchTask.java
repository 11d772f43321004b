package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Delayed step of a channel switch in the TV player. Kind 2: the channel has been watched past the
 * history threshold, so it is added to the channel history (when still the current channel).
 */
public final class ChannelSwitchTask implements Runnable {
    private final VideoPlayerActivity_TV activity;
    private final ChaineTVEntity channel;
    private final int kind;

    public ChannelSwitchTask(VideoPlayerActivity_TV activity, ChaineTVEntity channel, int kind) {
        this.activity = activity;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            default: {
                if (channel == null || activity.isFinishing() || activity.isDestroyed()) return;
                if (activity.hideControlsRunnable3 == this) {
                    activity.hideControlsRunnable3 = null;
                }
                ChannelHistoryManager manager = ChannelHistoryManager.getInstance(activity);
                if (manager == null) return;
                synchronized (manager) {
                    manager.addToHistory(channel);
                    manager.saveHistory();
                }
                break;
            }
        }
    }
}
