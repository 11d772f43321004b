package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import java.util.ArrayList;

/**
 * Rows of the group visibility screen (GroupVisibilityListFragment): one card per group with its
 * name, item count and a switch showing whether the group is visible. Click and long click both
 * go through LongClickDispatcher (kind 7), which toggles the group when parental access allows it;
 * focus styling goes through MultiFocusListener (kind 6).
 */
public final class GroupVisibilityAdapter extends RecyclerView.Adapter<ItemViewHolder4> {
    /** The fragment's list of rows; set by the fragment. */
    public ArrayList<StateHolder> items = new ArrayList<>();
    /** The owning GroupVisibilityListFragment. */
    public Object fragment;

    public GroupVisibilityAdapter() {
    }

    @NonNull
    @Override
    public ItemViewHolder4 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_visibility, parent, false);
        ItemViewHolder4 holder = new ItemViewHolder4(view);
        holder.cardView = view.findViewById(R.id.groupVisibilityCard);
        holder.titleView = view.findViewById(R.id.groupVisibilityTitle);
        holder.subtitleView = view.findViewById(R.id.groupVisibilitySubtitle);
        holder.iconView = view.findViewById(R.id.groupVisibilityIcon);
        holder.toggleSwitch = view.findViewById(R.id.groupVisibilitySwitch);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder4 holder, int position) {
        StateHolder item = items.get(position);
        holder.titleView.setText(item.label != null ? item.label : "");
        holder.subtitleView.setText(String.valueOf(item.count));
        holder.toggleSwitch.setChecked(item.enabled);
        holder.itemView.setAlpha(item.enabled ? 1f : 0.6f);
        LongClickDispatcher toggle = new LongClickDispatcher(this, holder, 7);
        holder.itemView.setOnClickListener(v -> toggle.onLongClick(v));
        holder.itemView.setOnLongClickListener(toggle);
        holder.itemView.setOnFocusChangeListener(new MultiFocusListener(this, holder, 6));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
