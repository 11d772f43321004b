package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * One tile of the live multi-screen: its player view and player, the channel it plays and where
 * that playback started.
 */
public final class ChannelContext {
    public final int index;
    public PlayerView view;
    /** View that takes the focus for the tile. */
    public View rootView;
    /** Channel name shown over the tile for a few seconds. */
    public TextView label;
    public ExoPlayer player;
    public ChaineTVEntity channel;
    public long durationMs;
    public long startMs;
    public long startPosition;
    public boolean isReleased;

    public ChannelContext(int index) {
        this.index = index;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (view != null) {
            view.setPlayer(null);
        }
        isReleased = true;
    }
}
