package app.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;

/**
 * Rows of the group visibility screen (GroupVisibilityListFragment): one card per group with its
 * name, item count, a padlock when it is locked and a switch showing whether the group is visible.
 * A click shows or hides the group; a long click goes through LongClickDispatcher (kind 7), which
 * locks or unlocks it when parental access allows it; focus styling goes through MultiFocusListener
 * (kind 6).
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
        // The padlock marks a group locked behind the parental PIN.
        holder.iconView.setImageResource(android.R.drawable.ic_lock_lock);
        holder.iconView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        // OK shows or hides the group (its help text); a long press locks or unlocks it.
        holder.itemView.setOnClickListener(v -> toggleVisibility(holder, v));
        holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, holder, 7));
        holder.itemView.setOnFocusChangeListener(new MultiFocusListener(this, holder, 6));
    }

    /**
     * OK on a row: the group's group_visibility row is stored with the other flag, and the screens
     * that list groups hear ACTION_GROUP_VISIBILITY_CHANGED.
     */
    private void toggleVisibility(ItemViewHolder4 holder, View v) {
        GroupVisibilityListFragment f = (GroupVisibilityListFragment) fragment;
        int position = holder.getBindingAdapterPosition();
        if (f.loading || position < 0 || position >= items.size()) return;
        StateHolder item = items.get(position);
        item.enabled = !item.enabled;
        notifyItemChanged(position);
        f.updateToggleButton();
        GroupVisibilityEntity row = new GroupVisibilityEntity(f.playlistId, item.timestamp, item.enabled);
        android.content.Context app = v.getContext().getApplicationContext();
        f.getExecutor().execute(() -> {
            f.groupVisibilityDao.insertVisibility(row);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
