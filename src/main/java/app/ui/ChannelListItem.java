package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * An item of a channel list (history or favourites rows). channel is the row's channel, null for
 * header rows.
 */
public abstract class ChannelListItem {
    public ChaineTVEntity channel;

    /** Row layout: 0 for the header row, 1 for a channel row. */
    public abstract int getViewType();
}
