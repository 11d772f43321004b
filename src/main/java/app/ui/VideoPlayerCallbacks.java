package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Holds the player for the listener interfaces it implements and declares no methods of its own.
 */
public final class VideoPlayerCallbacks implements OnChannelHistoryItemClickListener, PlayerStateListener, MarkerInterface {
    public final VideoPlayerActivity_TV player;
    /** The same player, under the name the channel history panel reads. */
    public final VideoPlayerActivity_TV activity;

    public VideoPlayerCallbacks(VideoPlayerActivity_TV player) {
        this.player = player;
        this.activity = player;
    }
}
