/*
 * Binds one row per entry of the fragment's groups list. The adapter reads that list directly for
 * both count and content, so any change to it needs a matching notify call. selectedPosition holds
 * the adapter position of the row in move mode. The click and key handlers compare it with the
 * row's current binding position. The fragment's isReordering flag decides whether a click ends
 * move mode and whether Up, Down and Back are handled. The actual move and the end of move mode go
 * to the fragment's moveGroup and finishReorder.
 */
package ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChannelGroupItem;
import app.ui.GroupViewHolder2;

import com.albevo.wave_iptv.GroupListFragment;
import com.apollogroup.tvplayer.R;

/**
 * Rows of the group ordering list (GroupListFragment.groups). A click puts the group into move
 * mode; in move mode up/down move it, and confirm or back leave move mode.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupViewHolder2> {
    public final GroupListFragment fragment;
    /**
     * This is an adapter position, not a group id; -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public GroupListAdapter(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    /** Marks the row as the selected (moving) one; -1 clears the selection. */
    public void selectPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The bounds checks skip the notify for -1 and for positions past the current size, such
        // as after the list shrank.
        if (old >= 0 && old < getItemCount()) notifyItemChanged(old);
        if (position >= 0 && position < getItemCount()) notifyItemChanged(position);
    }

    @NonNull
    @Override
    public GroupViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_order, parent, false);
        return new GroupViewHolder2(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder2 holder, int position) {
        ChannelGroupItem item = fragment.groups.get(position);
        boolean selected = position == selectedPosition;
        if (holder.tvGroupName != null) {
            holder.tvGroupName.setText(item.name != null ? item.name : "");
            holder.tvGroupName.setSelected(selected);
        }
        if (holder.tvItemCount != null) {
            // Shows the item's own position field plus one, as a 1-based number, rather than the
            // adapter index.
            holder.tvItemCount.setText(String.valueOf(item.position + 1));
        }
        if (holder.viewSelected != null) {
            holder.viewSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        // The activated state needs both selection and move mode, so a selected row outside move
        // mode stays unactivated.
        holder.itemView.setActivated(selected && fragment.isReordering);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, because rows
            // change places while reordering.
            int pos = holder.getBindingAdapterPosition();
            // Clicking the moving row again ends move mode with false. Any other click goes to
            // onItemClick.
            if (fragment.isReordering && pos == selectedPosition) {
                fragment.finishReorder(false);
            } else {
                fragment.onItemClick(pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            GroupListFragment.onItemLongClick(fragment, holder.getBindingAdapterPosition());
            return true;
        });
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Outside move mode, and for key-up events, the handler returns false so normal focus
            // navigation runs.
            if (!fragment.isReordering || event.getAction() != KeyEvent.ACTION_DOWN) return false;
            int pos = holder.getBindingAdapterPosition();
            // Only the row being moved reacts. Keys on any other row fall through to default
            // handling.
            if (pos == RecyclerView.NO_POSITION || pos != selectedPosition) return false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // At the first row, Up is still consumed without a move, so focus stays on the
                    // moving row; Down behaves the same at the last row.
                    if (pos > 0) GroupListFragment.moveGroup(fragment, pos, pos - 1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (pos < getItemCount() - 1) GroupListFragment.moveGroup(fragment, pos, pos + 1);
                    return true;
                // Back is consumed here, so it ends move mode with true instead of reaching the
                // screen.
                case KeyEvent.KEYCODE_BACK:
                    fragment.finishReorder(true);
                    return true;
                default:
                    return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return fragment.groups.size();
    }
}
