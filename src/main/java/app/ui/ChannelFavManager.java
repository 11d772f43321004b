package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The player's favourite channels: loads them from the database on its single executor and shows
 * them in its adapter; playerBridge is the list host bound to the player screen.
 */
public class ChannelFavManager {
    /** Session the favourites are read for, recorded by prepare(). */
    static volatile long userId = -1L;
    static volatile long playlistId = -1L;

    public final Context context;
    public final ListHost playerBridge;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final ItemsAdapter adapter;

    public ChannelFavManager(Context context, ListHost playerBridge, ItemsAdapter adapter) {
        this.context = context;
        this.playerBridge = playerBridge;
        this.adapter = adapter;
    }

    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(context);
    }

    /** Records the active user and playlist the favourites belong to. */
    public void prepare() {
        SessionManager session = SessionManager.getInstance(context.getApplicationContext());
        userId = session.getActiveUserId();
        playlistId = session.getActivePlaylistId();
    }

    /** The favourite channels of the recorded session, as list rows. */
    public static ArrayList loadFavorites(AppDatabase database) {
        ArrayList rows = new ArrayList();
        ArrayList<ChaineTVEntity> channels =
                database.getChaineFavoriteDao().getFavoriteChannels(userId, playlistId);
        if (channels != null) {
            for (ChaineTVEntity channel : channels) {
                rows.add(new FavoriteRow(channel));
            }
        }
        return rows;
    }

    /** A modifiable copy of a list (empty for null). */
    public static ArrayList toArrayList(List list) {
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    /** Reloads the favourites in the background and shows them. */
    public void refreshFavorites() {
        prepare();
        executor.execute(() -> {
            ArrayList rows = loadFavorites(getDatabase());
            new Handler(Looper.getMainLooper()).post(() -> adapter.setItems(rows));
        });
    }

    /** A channel row of the favourites list. */
    public static final class FavoriteRow extends ChannelListItem {
        public FavoriteRow(ChaineTVEntity channel) {
            this.channel = channel;
        }

        @Override
        public int getViewType() {
            return 1;
        }
    }

    /** Adapter of the favourites rows; its list goes through the differ. */
    public abstract static class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final AsyncListDiffer<ChannelListItem> differ = new AsyncListDiffer<>(this,
                new DiffUtil.ItemCallback<ChannelListItem>() {
                    @Override
                    public boolean areItemsTheSame(ChannelListItem a, ChannelListItem b) {
                        return a.channel != null && b.channel != null ? a.channel.id == b.channel.id : a == b;
                    }

                    @Override
                    public boolean areContentsTheSame(ChannelListItem a, ChannelListItem b) {
                        return a.equals(b);
                    }
                });

        public void setItems(List items) {
            differ.submitList(new ArrayList<ChannelListItem>(items));
        }

        @Override
        public int getItemCount() {
            return differ.getCurrentList().size();
        }

        @Override
        public int getItemViewType(int position) {
            return differ.getCurrentList().get(position).getViewType();
        }
    }
}
