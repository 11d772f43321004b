package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import java.util.List;

/**
 * Rows of a playlist choice dialog (item_dialog_playlist), chosen by kind. Kind 2: the playlists of
 * the profile picked on the profile screen (listener: ProfileDialogHolder); a click makes the
 * picked playlist active for that profile (the user id waits in the view model's playlists) and
 * closes the dialog. The clicked row becomes the selected position.
 */
public final class PlaylistSelectionAdapter extends RecyclerView.Adapter<PlaylistOptionViewHolder> {
    public final int kind;
    public final Object listener;
    public final List items;
    /** Click callback of the rows, when the dialog gives one instead of a listener. */
    public Object onItemClick;
    public int selectedPosition = -1;

    public PlaylistSelectionAdapter(int kind, Object listener, List items) {
        this.kind = kind;
        this.listener = listener;
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaylistOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_playlist, parent, false);
        return new PlaylistOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistOptionViewHolder holder, int position) {
        PlaylistEntity playlist = (PlaylistEntity) items.get(position);
        boolean selected = position == selectedPosition;
        holder.titleView.setText(playlist.getName());
        holder.itemView.setSelected(selected);
        holder.iconView.setImageResource(selected ? R.drawable.ic_radio_button_checked_wave : R.drawable.ic_radio_button_unchecked_wave);
        holder.itemView.setOnClickListener(v -> onPlaylistClicked(holder.getBindingAdapterPosition()));
    }

    public void onPlaylistClicked(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        selectedPosition = position;
        PlaylistEntity playlist = (PlaylistEntity) items.get(position);
        switch (kind) {
            default: {
                // kind 2
                ProfileDialogHolder holder = (ProfileDialogHolder) listener;
                ProfileSelectionViewModel viewModel = holder.activity.viewModel;
                Long userId = (Long) viewModel.getPlaylists().getValue();
                if (userId != null) {
                    viewModel.getExecutor().execute(() -> {
                        viewModel.updateSession(userId, playlist.getPlaylistId());
                        viewModel.getSelectedUser().postValue(true);
                    });
                }
                if (holder.dialogs[0] != null) holder.dialogs[0].dismiss();
                break;
            }
        }
    }
}
