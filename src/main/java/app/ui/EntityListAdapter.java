/*
 * Binds one section row per GroupData: its header texts plus a horizontal list backed by a
 * per-group FilmsAdapter. That adapter is created on the first bind and reused afterwards. The
 * expanded flag decides whether a row gets every item or only the first page. The watched-badge
 * flag is pushed into each row adapter. A focus request made through updateSelection is stored as
 * a pending group id and index. The next bind of that group consumes it by scrolling its row and
 * focusing the item.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grouped view of the films screen: one row per group section (GroupData), with the group's name
 * and total (read by StickyHeaderDecoration from the top row) above a horizontal row of its
 * films or series. Collapsed, a row shows its first page only. Each section keeps its own grid
 * adapter, and selectionControllers holds the selection controller a section row registered.
 */
public final class EntityListAdapter extends RecyclerView.Adapter<EntityListAdapter.SectionHolder> {
    /** Items shown per row while the view is collapsed. */
    private static final int COLLAPSED_ITEMS = 20;

    public final FilmsActivity activity;
    public final List items;
    public final Object contentProvider;
    public final HashMap selectionControllers = new HashMap();
    /**
     * Keyed by group id and never cleared, so each group keeps one row adapter across rebinds and
     * recycled holders.
     */
    private final HashMap<Long, FilmsAdapter> rowAdapters = new HashMap<>();
    public RecyclerView listView;
    /**
     * -1 and -1 mean no focus request is pending.
     */
    public long pendingFocusId = -1L;
    public int pendingFocusIndex = -1;
    public boolean expanded;
    public boolean showWatchedBadge;

    public EntityListAdapter(FilmsActivity activity, List items, Object contentProvider) {
        this.activity = activity;
        this.items = items != null ? items : new ArrayList();
        this.contentProvider = contentProvider;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // A full rebind is needed because every collapsed row's slice may change.
        notifyDataSetChanged();
    }

    public void setShowWatchedBadge(boolean show) {
        showWatchedBadge = show;
        // Rows that are not created yet read the flag when they are bound.
        for (FilmsAdapter row : rowAdapters.values()) {
            row.showWatchedBadge = show;
            row.notifyDataSetChanged();
        }
    }

    /** Brings the section of groupId into view and asks for its item at index to take the focus. */
    public void updateSelection(int index, long groupId) {
        pendingFocusId = groupId;
        pendingFocusIndex = index;
        int position = positionOf(groupId);
        // An unknown group leaves the request pending, so a later bind of that group still applies
        // it.
        if (position < 0) return;
        if (listView != null) listView.scrollToPosition(position);
        // Rebinding the section is what triggers the pending-focus handling in onBindViewHolder.
        notifyItemChanged(position);
    }

    private int positionOf(long groupId) {
        for (int i = 0; i < items.size(); i++) {
            Object section = items.get(i);
            if (section instanceof GroupData && ((GroupData) section).groupId == groupId) return i;
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Until attachment, listView is null and updateSelection only rebinds without scrolling.
        listView = recyclerView;
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grouped_section, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        // Every entry in items must be a GroupData, or this cast throws.
        GroupData section = (GroupData) items.get(position);
        holder.name.setText(section.name);
        // Shows the larger of the declared total and the loaded count; for example, a total of 0
        // with 35 loaded shows 35.
        holder.count.setText(String.valueOf(Math.max(section.totalCount, section.items.size())));
        // When collapsed, a section of 35 items shows subList(0, 20); sections of 20 or fewer
        // always show in full.
        List shown = expanded || section.items.size() <= COLLAPSED_ITEMS
                ? section.items : section.items.subList(0, COLLAPSED_ITEMS);
        FilmsAdapter row = rowAdapters.get(section.groupId);
        if (row == null) {
            // The first bind copies the slice; later binds pass it to setItems.
            row = new FilmsAdapter(activity, activity, new ArrayList(shown), 1);
            row.setOnFocusChangeListener(activity);
            rowAdapters.put(section.groupId, row);
        } else {
            row.setItems(shown);
        }
        row.showWatchedBadge = showWatchedBadge;
        // setAdapter runs only when the adapter changes, so rebinding the same group doesn't reset
        // its row.
        if (holder.row.getAdapter() != row) holder.row.setAdapter(row);
        if (pendingFocusId == section.groupId && pendingFocusIndex >= 0) {
            // The index is clamped to the shown range: 30 with 20 shown becomes 19, and an empty
            // row gives 0.
            final int target = Math.min(pendingFocusIndex, Math.max(0, shown.size() - 1));
            // Cleared before posting, so only this one bind acts on the request.
            pendingFocusId = -1L;
            pendingFocusIndex = -1;
            holder.row.scrollToPosition(target);
            // Posted because the item view exists only after the row lays out at the new position;
            // if it is still missing, focus is not moved.
            holder.row.post(() -> {
                RecyclerView.ViewHolder item = holder.row.findViewHolderForAdapterPosition(target);
                if (item != null) item.itemView.requestFocus();
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A section row: header texts and its horizontal item row. */
    public static final class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView count;
        public final RecyclerView row;

        public SectionHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvSectionGroupName);
            count = view.findViewById(R.id.tvSectionGroupCount);
            row = view.findViewById(R.id.rvSectionItems);
            row.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }
}
