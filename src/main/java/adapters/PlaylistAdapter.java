/*
 * Holds the playlist rows and binds each one to the management row layout. updatePlaylists copies
 * the new list, diffs it against a snapshot of the old rows, then swaps the contents before
 * dispatching the changes, so positions and stable ids (the playlist id) match what RecyclerView
 * animates. Each bind builds fresh click listeners that receive the activity, the row's entry, the
 * controlsEnabled value at that moment and a code saying which button was pressed.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistManagementActivity;

import app.data.PlaylistCacheEntry;
import app.playlist.ui.DialogActionClickListener;
import app.playlist.ui.PlaylistMoveClickListener;
import app.ui.ItemDiffCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the playlist management screen: name, owner, status line, active mark, and the
 * activate / edit / move up / move down / delete buttons. While controlsEnabled is false every
 * button ignores its clicks.
 */
public final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    public final PlaylistManagementActivity activity;
    /**
     * Current rows; updatePlaylists clears and refills this same list object rather than assigning
     * a new one.
     */
    public final List<PlaylistCacheEntry> items = new ArrayList<>();
    /**
     * Read only during binding: enabled states and listeners copy its value, so a change reaches
     * the rows only after they are bound again.
     */
    public boolean controlsEnabled = true;

    public PlaylistAdapter(PlaylistManagementActivity activity, PlaylistManagementActivity host) {
        this.activity = activity;
        // Ids come from getItemId (the playlist id), which lets RecyclerView keep a row's view
        // across reorders; playlist ids must therefore be unique within the list.
        setHasStableIds(true);
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView ownerView;
        public final TextView statusView;
        public final View activeLabel;
        public final View setActiveButton;
        public final View editButton;
        public final View moveUpButton;
        public final View moveDownButton;
        public final View deleteButton;

        public RowHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvPlaylistItemName);
            ownerView = view.findViewById(R.id.tvPlaylistRowOwner);
            statusView = view.findViewById(R.id.tvPlaylistRowStatus);
            activeLabel = view.findViewById(R.id.active_playlist_label);
            setActiveButton = view.findViewById(R.id.btnSetActive);
            editButton = view.findViewById(R.id.btnEditPlaylist);
            moveUpButton = view.findViewById(R.id.btnMoveUpPlaylist);
            moveDownButton = view.findViewById(R.id.btnMoveDownPlaylist);
            deleteButton = view.findViewById(R.id.btnDeletePlaylist);
        }
    }

    /** Replaces the rows, animating only what changed. */
    public void updatePlaylists(List<PlaylistCacheEntry> playlists) {
        // Both lists are copied so the diff compares a frozen snapshot of the old rows with the
        // new ones, unaffected by the clear below or by later changes to the caller's list.
        List<PlaylistCacheEntry> fresh = new ArrayList<>(playlists);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(1, new ArrayList<>(items), fresh));
        items.clear();
        items.addAll(fresh);
        // Dispatch comes after the swap, so the adapter already reports the new count and items
        // when RecyclerView applies the changes.
        diff.dispatchUpdatesTo(this);
        // Rows whose position changed decide their move buttons again (the payload keeps each row's view).
        notifyItemRangeChanged(0, items.size(), "position");
    }

    /** Adapter position of the playlist, or RecyclerView.NO_POSITION. */
    public int positionOf(long playlistId) {
        // Linear scan by playlist id where the first match wins; for example ids [7, 3, 9]
        // searched for 3 give 1.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).playlist.getPlaylistId() == playlistId) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).playlist.getPlaylistId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_management, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        PlaylistCacheEntry entry = items.get(position);
        boolean active = entry.playlist.isActive;
        holder.nameView.setText(entry.playlist.getName());
        // When the entry has no user, the owner line is set to GONE and takes no space.
        holder.ownerView.setText(entry.user != null ? entry.user.getName() : "");
        holder.ownerView.setVisibility(entry.user != null ? View.VISIBLE : View.GONE);
        // Visible entries show their group key, and the others show the formatted channel count.
        holder.statusView.setText(entry.visible ? entry.groupKey
                : activity.getString(R.string.playlist_management_channel_count, entry.count));
        // Exactly one of the active label and the set-active button is shown.
        holder.activeLabel.setVisibility(active ? View.VISIBLE : View.GONE);
        holder.setActiveButton.setVisibility(active ? View.GONE : View.VISIBLE);

        // With three rows, row 0 cannot move up and row 2 cannot move down; a single row can move
        // in neither direction.
        boolean canMoveUp = position > 0;
        boolean canMoveDown = position < items.size() - 1;
        holder.moveUpButton.setEnabled(controlsEnabled && canMoveUp);
        holder.moveDownButton.setEnabled(controlsEnabled && canMoveDown);
        holder.setActiveButton.setEnabled(controlsEnabled);
        holder.editButton.setEnabled(controlsEnabled);
        holder.deleteButton.setEnabled(controlsEnabled);

        // The set-active, up and down buttons pass codes 2, 0 and 1, each with a flag: the row's
        // active state for set-active, and whether the move is possible for up and down.
        holder.setActiveButton.setOnClickListener(new PlaylistMoveClickListener(controlsEnabled, active, activity, entry, 2));
        holder.moveUpButton.setOnClickListener(new PlaylistMoveClickListener(controlsEnabled, canMoveUp, activity, entry, 0));
        holder.moveDownButton.setOnClickListener(new PlaylistMoveClickListener(controlsEnabled, canMoveDown, activity, entry, 1));
        // Edit and delete both use the dialog listener, with codes 0 and 1.
        holder.editButton.setOnClickListener(new DialogActionClickListener(controlsEnabled, activity, entry, 0));
        holder.deleteButton.setOnClickListener(new DialogActionClickListener(controlsEnabled, activity, entry, 1));
    }
}
