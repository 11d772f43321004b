package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Holds the player for the listener interfaces it implements; the channel history row reports
 * its clicks here.
 */
public final class VideoPlayerCallbacks implements OnChannelHistoryItemClickListener, PlayerStateListener, MarkerInterface {
    public final VideoPlayerActivity_TV player;
    /** The same player, under the name the channel history panel reads. */
    public final VideoPlayerActivity_TV activity;

    public VideoPlayerCallbacks(VideoPlayerActivity_TV player) {
        this.player = player;
        this.activity = player;
    }

    /** A channel of the history row: the row closes and the channel plays. */
    @Override
    public void onChannelHistoryItemClick(ChannelProgress item) {
        if (item == null || item.channel == null) {
            return;
        }
        player.hideChannelHistory();
        player.loadChannel(item.channel, true, false, true);
    }

    /** The clear button: every channel leaves the history and the row closes. */
    @Override
    public void onClearHistoryClick() {
        ChannelHistoryManager manager = ChannelHistoryManager.getInstance(player);
        if (manager != null) {
            for (com.albevo.wave_iptv.ChaineTVEntity channel : manager.getHistoryEntries()) {
                manager.removeEntry(channel);
            }
            manager.saveHistory();
        }
        player.hideChannelHistory();
    }
}
