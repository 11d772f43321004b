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
}
