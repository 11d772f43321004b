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
}
