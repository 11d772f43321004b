package app.ui;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The player's favourite channels list: its screen, list view, adapter, the views shown while empty
 * or filled, and its load state. Loads run on the single executor.
 */
public class ListHost {
    public final VideoPlayerActivity_TV activity;
    public final RecyclerView recyclerView;
    public ListAdapter<FavoriteChannelItem, ?> adapter;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public View emptyView;
    public View contentView;
    public boolean loading;
    public boolean loaded;
    public boolean autoReload;

    public ListHost(VideoPlayerActivity_TV activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /** A modifiable copy of an adapter's current list (empty for null). */
    public static ArrayList copyList(List list) {
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    /** Same copy, for callers holding the list as items. */
    public static ArrayList copyItems(List list) {
        return copyList(list);
    }

    /** BACK on the favourites list: the player screen handles it as its own back press. */
    public void handleBack() {
        activity.onBackPressed();
    }

    /**
     * After a failed change, focus goes back to the row at position: at once when it is laid out,
     * else after scrolling to it (one more attempt once the list has laid it out).
     */
    public void retryAt(int position) {
        if (recyclerView == null || adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View child = layoutManager != null ? layoutManager.findViewByPosition(position) : null;
        if (child != null) {
            child.requestFocus();
            return;
        }
        recyclerView.scrollToPosition(position);
        recyclerView.post(new FocusRestoreTask(this, position, 2));
    }

    /** The favourite channel rows of an adapter list (other rows, such as a header, are left out). */
    public static ArrayList collectItems(List list) {
        ArrayList rows = new ArrayList();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof FavoriteChannelItem) {
                    rows.add(item);
                }
            }
        }
        return rows;
    }

    /**
     * Loads the favourite channels of the active session again in the background, each row with
     * the programme on air on its channel; the list is then shown by ChannelLoadTask (final list).
     */
    public void reload() {
        if (loading) {
            return;
        }
        loading = true;
        executor.execute(() -> {
            ArrayList<FavoriteChannelItem> rows = new ArrayList<>();
            try {
                app.auth.SessionManager session = app.auth.SessionManager.getInstance(activity.getApplicationContext());
                ArrayList<com.albevo.wave_iptv.ChaineTVEntity> channels = com.albevo.wave_iptv.AppDatabase.getInstance(activity)
                        .getChaineFavoriteDao().getFavoriteChannels(session.getActiveUserId(), session.getActivePlaylistId());
                if (channels != null) {
                    for (com.albevo.wave_iptv.ChaineTVEntity channel : channels) {
                        FavoriteChannelItem row = new FavoriteChannelItem();
                        row.ch = channel;
                        rows.add(row);
                    }
                }
                ArrayList<String> keys = new ArrayList<>();
                for (FavoriteChannelItem row : rows) {
                    if (row.ch.tvgId != null && !row.ch.tvgId.isEmpty()) {
                        keys.add(row.ch.tvgId);
                    }
                }
                java.util.HashMap programs = fetchLogos(keys);
                for (FavoriteChannelItem row : rows) {
                    row.bindEpg((com.albevo.wave_iptv.EPGEntity) programs.get(row.ch.tvgId));
                }
            } catch (Exception e) {
                android.util.Log.e("ChannelFavManager", "Favourites reload failed", e);
            }
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new ChannelLoadTask(this, rows, 3));
        });
    }

    /**
     * Programmes on air in the active playlist's guide for these guide channel keys (the channels'
     * tvg ids), by key. Runs on the calling (background) thread.
     */
    public java.util.HashMap fetchLogos(List keys) {
        java.util.HashMap<String, com.albevo.wave_iptv.EPGEntity> byKey = new java.util.HashMap<>();
        if (keys == null || keys.isEmpty()) {
            return byKey;
        }
        ArrayList programs = com.albevo.wave_iptv.AppDatabase.getInstance(activity).getEPGDao()
                .getProgramsForChannelIds(activity.getActivePlaylistId(), new ArrayList(keys), activity.toEpgTime(System.currentTimeMillis()));
        if (programs != null) {
            for (Object item : programs) {
                com.albevo.wave_iptv.EPGEntity program = (com.albevo.wave_iptv.EPGEntity) item;
                if (program.epgChannelId != null) {
                    byKey.putIfAbsent(program.epgChannelId, program);
                }
            }
        }
        return byKey;
    }

    /**
     * Takes a channel out of the favourites from its row at position (long-press delete tooltip):
     * its rows leave the list at once, then the favourite is deleted for the active session on the
     * executor, the change is pushed to the cloud and the guide reloads its groups. Focus goes to the row now at that position.
     */
    public void removeFavorite(com.albevo.wave_iptv.ChaineTVEntity channel, int position) {
        ArrayList rows = new ArrayList();
        for (Object item : copyList(adapter.getCurrentList())) {
            if (item instanceof FavoriteChannelItem && ((FavoriteChannelItem) item).ch != null
                    && ((FavoriteChannelItem) item).ch.id == channel.id) {
                continue;
            }
            rows.add(item);
        }
        if (rows.isEmpty()) {
            adapter.submitList(rows);
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            if (contentView != null) contentView.setVisibility(View.GONE);
        } else {
            int focusAt = Math.min(Math.max(position, 0), rows.size() - 1);
            adapter.submitList(rows, () -> retryAt(focusAt));
        }
        app.util.AppUtils.makeToast(activity, "'" + channel.getName() + "' supprim\u00e9 des favoris", android.widget.Toast.LENGTH_SHORT).show();
        executor.execute(() -> {
            try {
                app.auth.SessionManager session = app.auth.SessionManager.getInstance(activity.getApplicationContext());
                com.albevo.wave_iptv.AppDatabase.getInstance(activity).getChaineFavoriteDao()
                        .removeFavorite(channel.id, session.getActiveUserId(), session.getActivePlaylistId());
                // The last favourite gone: the saved -999 would reopen an empty Favourites, the next start opens a listed group.
                if (session.getLastLiveGroupId(session.getActivePlaylistId()) == -999L && com.albevo.wave_iptv.AppDatabase.getInstance(activity)
                        .getChaineFavoriteDao().countFavoriteChannels(session.getActiveUserId(), session.getActivePlaylistId()) == 0) {
                    session.saveLastLiveGroupId(session.getActivePlaylistId(), -1L);
                }
                app.sync.GroupDaoImpl.getInstance(activity).requestGeneralPush();
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new android.content.Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"));
            } catch (Exception e) {
                android.util.Log.e("ChannelFavManager", "Erreur lors de la suppression du favori " + channel.id, e);
            }
        });
    }
}
