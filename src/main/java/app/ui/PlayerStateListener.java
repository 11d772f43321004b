package app.ui;

/**
 * State changes of the live player that its panels follow: a channel starts playing, the
 * playback stalls or resumes. Every method has a default so listeners implement only what they need.
 */
public interface PlayerStateListener {
    default void onChannelStarted(com.albevo.wave_iptv.ChaineTVEntity channel) {
    }

    default void onPlaybackStalled() {
    }

    default void onPlaybackResumed() {
    }
}
