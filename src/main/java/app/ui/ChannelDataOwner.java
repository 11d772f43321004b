package app.ui;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;

import java.util.HashSet;

/**
 * Owner of a channel list's data: its context and database, the long-click callback of its rows
 * and the keys of lookups still pending.
 */
public class ChannelDataOwner {
    public final Context context;
    public final AppDatabase database;
    public ItemClickCallback longClickCallback;
    public final HashSet<String> pendingKeys = new HashSet<>();

    public ChannelDataOwner(Context context) {
        this.context = context;
        this.database = AppDatabase.getInstance(context);
    }

    /**
     * Opens the channel in the player. A finished programme (epg not null) is passed with its
     * times so the player plays it back; null opens the channel live.
     */
    public void openChannelWithEpg(com.albevo.wave_iptv.ChaineTVEntity channel, com.albevo.wave_iptv.EPGEntity epg) {
        if (channel == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(context, com.albevo.wave_iptv.VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", channel.getUrl())
                .putExtra("channelId", String.valueOf(channel.id))
                .putExtra("channelName", channel.name)
                .putExtra("channelLogo", channel.logoUrl);
        if (epg != null) {
            intent.putExtra("programTitle", epg.title)
                    .putExtra("startTime", app.util.DateFormatter.parse(epg.start))
                    .putExtra("endTime", app.util.DateFormatter.parse(epg.stop));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
