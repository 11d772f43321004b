package app.ui;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * Result of the background lookup of a channel row's source record (ChannelLoader). Kind 0
 * receives the stored source channel and shows its name and group on the row's details line; kind
 * 1 receives the failure and hides the line.
 */
public final class ChannelInfoConsumer implements io.reactivex.rxjava3.functions.Consumer {
    public final ChannelDataOwner owner;
    public final GroupViewHolder holder;
    public final ChaineTVEntity channel;
    public final int kind;

    public ChannelInfoConsumer(ChannelDataOwner owner, GroupViewHolder holder, ChaineTVEntity channel, int kind) {
        this.owner = owner;
        this.holder = holder;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        View details = holder.detailsView;
        if (details == null) {
            return;
        }
        switch (kind) {
            case 0: {
                ChaineTVEntity source = (ChaineTVEntity) result;
                String name = source.getDisplayName();
                String group = source.groupName;
                if (details instanceof TextView) {
                    String text = name == null || name.isEmpty() ? group
                            : group == null || group.isEmpty() ? name : name + " \u2022 " + group;
                    ((TextView) details).setText(text);
                }
                details.setVisibility(View.VISIBLE);
                break;
            }
            default:
                android.util.Log.w("ChannelInfoConsumer", "Source lookup failed for channel " + channel.id, (Throwable) result);
                details.setVisibility(View.GONE);
                break;
        }
    }
}
