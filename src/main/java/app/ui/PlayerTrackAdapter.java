/*
 * Shows the aspect-ratio choices as radio-style CheckedTextView rows, checking the row at
 * selectedPosition. Each bound row gets a DispatchingClickListener holding this adapter and the
 * row's position, and that listener applies the choice. Rows are built in code, with no layout
 * file.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.List;

/**
 * Aspect ratio list of the film player (keep ratio, fill, fixed height, fixed width); a click
 * applies the resize mode (DispatchingClickListener default kind).
 */
public final class PlayerTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final VideoPlayerActivity owner;
    public final List<String> items;
    /**
     * Mutable and public; binding compares each position with it, so after changing it, rebind the
     * rows for the check mark to move.
     */
    public int selectedPosition;

    public PlayerTrackAdapter(VideoPlayerActivity owner, List<String> items, int selectedPosition) {
        this.owner = owner;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckedTextView row = new CheckedTextView(parent.getContext());
        row.setCheckMarkDrawable(android.R.drawable.btn_radio);
        row.setFocusable(true);
        // Raw pixels, not dp, so the spacing looks smaller on denser screens.
        row.setPadding(32, 20, 32, 20);
        return new PlayerOptionViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CheckedTextView row = (CheckedTextView) holder.itemView;
        row.setText(items.get(position));
        row.setChecked(position == selectedPosition);
        // The position is fixed when the row is bound. Kind 6 selects the listener's action, and
        // the adapter is passed so that action can reach its state.
        row.setOnClickListener(new DispatchingClickListener(this, null, position, 6));
    }
}
