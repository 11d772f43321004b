package app.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Click on the delete tooltip of a channel-history card (kind 1): the popup closes, the channel
 * leaves the stored history and its card leaves the adapter's rows.
 */
public final class ChannelHistoryDeleteClickListener implements View.OnClickListener {

    public final ChannelHistoryAdapter adapter;
    public final ChannelProgress item;
    public final int kind;

    public ChannelHistoryDeleteClickListener(ChannelHistoryAdapter adapter, ChannelProgress item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1:
            default: {
                adapter.dismissPopup();
                if (item == null || item.channel == null) return;
                ChannelHistoryManager manager = ChannelHistoryManager.getInstance(adapter.activity);
                if (manager != null) {
                    synchronized (manager) {
                        manager.removeEntry(item.channel);
                    }
                    manager.saveHistory();
                }
                // The clear-history row and every other card stay, in their order.
                List<HistoryRow> rows = new ArrayList<>();
                for (HistoryRow row : adapter.getCurrentList()) {
                    if (row instanceof ChannelKeyWrapper) {
                        ChannelProgress p = ((ChannelKeyWrapper) row).item;
                        if (p != null && p.channel != null && p.channel.id == item.channel.id) continue;
                    }
                    rows.add(row);
                }
                adapter.updateRows(rows);
                break;
            }
        }
    }
}
