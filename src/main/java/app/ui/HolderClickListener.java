package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Click on a row of the player's channel navigator. Kind 3: selects the row, plays its channel (in
 * multi-screen, in the tile whose menu opened the list) and closes the channel list.
 */
public final class HolderClickListener implements View.OnClickListener {
    private final ChannelNavigatorAdapter adapter;
    private final ChannelViewHolder holder;
    private final int kind;

    public HolderClickListener(ChannelNavigatorAdapter adapter, ChannelViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 3:
            default: {
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                ChaineTVEntity channel = adapter.getChannelAt(pos);
                if (channel == null) return;
                adapter.setSelectedPosition(pos, true);
                if (adapter.activity.isMultiScreen) {
                    // A tile's menu: the channel plays in that tile.
                    VideoPlayerActivity_TV player = adapter.activity;
                    new ActionClickListener(player, new PlaybackSettings(player.getScreenContext(player.activeScreenIndex), channel), 22).onClick(v);
                    player.hideChannelPanel(false);
                    player.updateTileSelection(true);
                    break;
                }
                adapter.activity.playChannel(channel);
                adapter.activity.hideChannelPanel(false);
                break;
            }
        }
    }
}
