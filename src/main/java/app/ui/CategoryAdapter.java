package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Category (group) list of the films screen. A click hands the group to the listener's activity
 * (ClickHandler kind 3); UP/DOWN go through the activity's vertical focus move (KeyEventHandler
 * kind 11). contentType is "VOD" or "SERIE" and picks which count is shown.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<GroupHeaderViewHolder2> {

    public final Context context;
    public List<GroupEntity> items;
    public final FilmsCallback listener;
    public String contentType;
    /** Position of the highlighted category, -1 for none. */
    public int selectedPosition = -1;

    public CategoryAdapter(Context context, List<GroupEntity> items, FilmsCallback listener, String contentType) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
        this.listener = listener;
        this.contentType = contentType;
    }

    public void setItems(List<GroupEntity> newItems) {
        items = newItems != null ? newItems : new ArrayList<>();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /** Drops the highlight of the selected category. */
    public void resetSelection() {
        int old = selectedPosition;
        selectedPosition = -1;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
    }

    @NonNull
    @Override
    public GroupHeaderViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_group_item_tv, parent, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return new GroupHeaderViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHeaderViewHolder2 holder, int position) {
        GroupEntity group = items.get(position);
        String title = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
        if (holder.groupName != null) {
            holder.groupName.setText(title);
        }
        if (holder.groupCount != null) {
            int count = "SERIE".equals(contentType)
                    ? SessionManager.getSerieCount(group.getId())
                    : SessionManager.getVodCount(group.getId());
            boolean ready = "SERIE".equals(contentType) ? SessionManager.serieCountsReady : SessionManager.vodCountsReady;
            holder.groupCount.setText(String.valueOf(count));
            holder.groupCount.setVisibility(ready ? View.VISIBLE : View.GONE);
        }
        if (holder.accent != null) {
            holder.accent.setVisibility(group.isCustom() ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new CategoryClick(this, holder));
        holder.itemView.setOnKeyListener(new KeyEventHandler(this, 11));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /** Marks the clicked row selected, then runs the group action (ClickHandler kind 3). */
    static final class CategoryClick implements View.OnClickListener {
        final CategoryAdapter adapter;
        final GroupHeaderViewHolder2 holder;

        CategoryClick(CategoryAdapter adapter, GroupHeaderViewHolder2 holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) return;
            int old = adapter.selectedPosition;
            adapter.selectedPosition = position;
            if (old >= 0 && old < adapter.getItemCount()) adapter.notifyItemChanged(old);
            adapter.notifyItemChanged(position);
            GroupEntity group = adapter.items.get(position);
            String title = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
            new ClickHandler(adapter, group, title, 3).onClick(view);
        }
    }
}
