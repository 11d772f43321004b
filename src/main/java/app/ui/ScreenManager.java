package app.ui;

import android.content.Context;

import com.albevo.wave_iptv.ChaineTVEntity;

/** Records a channel watched long enough in the channel history. */
public final class ScreenManager {
    public final Context context;

    public ScreenManager(Context context) {
        // The player creates it as a field, before its base context is attached.
        this.context = context;
    }

    public void update(ChaineTVEntity channel) {
        ChannelHistoryManager manager = ChannelHistoryManager.getInstance(context.getApplicationContext());
        if (manager != null && channel != null) {
            manager.addToHistory(channel);
        }
    }
}
