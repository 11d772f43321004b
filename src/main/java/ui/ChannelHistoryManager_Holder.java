package ui;

import android.content.Context;

import app.ui.ChannelHistoryManager;

/** Holds the channel history manager of a context, created on first use. */
public final class ChannelHistoryManager_Holder {
    public final Context context;

    public ChannelHistoryManager_Holder(Context context) {
        this.context = context;
    }

    public ChannelHistoryManager getManager() {
        return ChannelHistoryManager.getInstance(context);
    }
}
