package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import app.dialog.AlertDialogBuilder;
import app.dialog.AppDialog;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.apollogroup.tvplayer.R;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's favourite channels list: a ListHost (screen, list view, rows adapter, load state)
 * that also loads the favourites of the session; playerBridge is the host itself, context the
 * player screen. adapter (ItemsAdapter) is the optional row-item adapter of the kind-0 paths;
 * the rows shown are ListHost's adapter (RowsAdapter).
 */
public class ChannelFavManager extends ListHost implements OnClearFavoritesClickListener {
    /** Session the favourites are read for, recorded by prepare(). */
    static volatile long userId = -1L;
    static volatile long playlistId = -1L;

    public final Context context;
    public final ListHost playerBridge;
    public final ItemsAdapter adapter;

    public ChannelFavManager(VideoPlayerActivity_TV activity, RecyclerView recyclerView, ItemsAdapter adapter) {
        super(activity, recyclerView);
        this.context = activity;
        this.playerBridge = this;
        this.adapter = adapter;
        super.adapter = new RowsAdapter(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(super.adapter);
        }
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

    /** The list's "clear all favourites" row: once confirmed, every favourite of the session goes (ChannelFavTask 0). */
    @Override
    public void onClearFavoritesClick() {
        AppDialog dialog = new AlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(R.string.favorites_clear_all)
                .setMessage(R.string.favorites_clear_all_message)
                .setNegativeButton(R.string.text_annuler, null)
                .setPositiveButton(R.string.btn_confirmer, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickDispatcher(this, dialog, 0));
    }

    /** Reloads the favourites in the background and shows them (in the row-item adapter when one is set). */
    public void refreshFavorites() {
        prepare();
        if (adapter == null) {
            reload();
            return;
        }
        executor.execute(() -> {
            ArrayList rows = loadFavorites(getDatabase());
            new Handler(Looper.getMainLooper()).post(() -> adapter.setItems(rows));
        });
    }

    /**
     * Rows of the favourites list: the "clear all favourites" row (view type 0) heads a non-empty
     * list, then one ChannelViewHolder2 per favourite channel.
     */
    public static final class RowsAdapter extends ListAdapter<FavoriteChannelItem, RecyclerView.ViewHolder> {
        private final ListHost host;

        public RowsAdapter(ListHost host) {
            super(new DiffUtil.ItemCallback<FavoriteChannelItem>() {
                @Override
                public boolean areItemsTheSame(FavoriteChannelItem a, FavoriteChannelItem b) {
                    return a.ch.id == b.ch.id;
                }

                @Override
                public boolean areContentsTheSame(FavoriteChannelItem a, FavoriteChannelItem b) {
                    return a.equals(b);
                }
            });
            this.host = host;
            setHasStableIds(true); // the rows keep the focus when the list is redrawn whole
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -2L : getItem(position - 1).ch.id;
        }

        @Override
        public int getItemCount() {
            int count = super.getItemCount();
            return count == 0 ? 0 : count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /** The differ's updates are list positions, one before the rows': the rows are redrawn whole. */
        @Override
        public void onCurrentListChanged(List<FavoriteChannelItem> previousList, List<FavoriteChannelItem> currentList) {
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                return new ClearFavoritesViewHolder(inflater.inflate(R.layout.item_clear_favorites, parent, false));
            }
            return new ChannelViewHolder2(inflater.inflate(R.layout.item_favorite_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ClearFavoritesViewHolder) {
                ((ClearFavoritesViewHolder) holder).bind((OnClearFavoritesClickListener) host);
                return;
            }
            ((ChannelViewHolder2) holder).bindProgram(getItem(position - 1), host, host.activity);
        }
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
