package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;

/** What a multi-screen tile is asked to play: the tile and the channel. */
public final class PlaybackSettings {
    public final ChannelContext screen;
    public final ChaineTVEntity channel;

    public PlaybackSettings(ChannelContext screen, ChaineTVEntity channel) {
        this.screen = screen;
        this.channel = channel;
    }
}
