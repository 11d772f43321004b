package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * The programme on air on one channel, as the player's info panel shows it (times in ms), with
 * the channel it was looked up for.
 */
public final class ChannelPrograms extends EpgProgram {
    public final ChaineTVEntity channel;

    public ChannelPrograms(ChaineTVEntity channel, String title, String description, long start, long end) {
        super(title, description, start, end);
        this.channel = channel;
    }
}
