package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.apollogroup.tvplayer.R;

import java.util.List;

/**
 * Channel list of the player's selected category (VideoPlayerActivity_TV.categoryAdapter2).
 * selectedPosition -1 means no selection. updatingList is set by the caller before a list is
 * submitted and cleared once that list is committed.
 */
public final class PlayerCategoryAdapter extends ListAdapter<Object, PlayerCategoryAdapter.RowHolder> {

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.group_name);
        }
    }

    public final VideoPlayerActivity_TV activity;
    public RecyclerView recyclerView;
    public int selectedPosition = -1;
    /** A submitted list is not committed yet; positions may still move. */
    public boolean updatingList;

    public PlayerCategoryAdapter(VideoPlayerActivity_TV activity) {
        super(new DiffCallback(1));
        this.activity = activity;
    }

    /** Marks the row as selected; the old and the new row are redrawn. */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        if (previous == position) {
            return;
        }
        selectedPosition = position;
        if (previous >= 0 && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /** Selects a row of the list (positions outside it are ignored) and brings it into view. */
    public void selectPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        setSelectedPosition(position);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onCurrentListChanged(@NonNull List<Object> previousList, @NonNull List<Object> currentList) {
        updatingList = false;
        if (selectedPosition >= currentList.size()) {
            selectedPosition = currentList.isEmpty() ? -1 : currentList.size() - 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        recyclerView = null;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_group_navigator, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Object item = getItem(position);
        holder.name.setText(item instanceof ChaineTVEntity ? VideoPlayerActivity_TV.getChannelTitle((ChaineTVEntity) item) : String.valueOf(item));
        boolean selected = position == selectedPosition;
        holder.itemView.setActivated(selected);
        holder.name.setSelected(selected);
    }
}
