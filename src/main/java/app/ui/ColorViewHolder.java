package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.apollogroup.tvplayer.R;

/**
 * Row of the subtitle text colour list: label and check mark. A click makes its colour the
 * selected one (the adapter keeps the selected colour, not an index) and the style editor's text
 * colour (its PlayerUiState).
 */
public final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final OptionsAdapter adapter;
    public final TextView labelView;
    public final View checkView;

    public ColorViewHolder(OptionsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        labelView = itemView.findViewById(R.id.subtitleTextLabel);
        checkView = itemView.findViewById(R.id.subtitleTextCheckmark);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        SubtitleTextColor color = (SubtitleTextColor) adapter.items.get(position);
        if (adapter.selectedPosition != color.colorInt) {
            adapter.selectedPosition = color.colorInt;
            adapter.notifyDataSetChanged();
            // The style editor's text colour slot takes it and its preview follows.
            PlayerUiState state = (PlayerUiState) adapter.clickHandler;
            state.counts[0] = color.colorInt;
            VideoPlayerActivity.applyCaptionStyle(state.view, state.offsets[0], color.colorInt, state.sizes[0], state.limits[0]);
        }
    }
}
