package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;

/** One entry of a favourite channels list: the channel it shows (its group names the section). */
public final class FavoriteItem {
    public final ChaineTVEntity channel;

    public FavoriteItem(ChaineTVEntity channel) {
        this.channel = channel;
    }
}
