/*
 * Binds one subtitle color choice and handles its click. The chosen color becomes the adapter's
 * selection, the old and new rows are redrawn, and the player UI state's caption style is updated
 * with that color.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * ViewHolder pour les couleurs de l'éditeur de style de sous-titres.
 * Contient : swatch coloré, label, checkmark.
 */
public final class SubtitleColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final OptionsAdapter adapter;
    public final View swatch;
    public final TextView label;
    public final ImageView checkmark;

    public SubtitleColorViewHolder(OptionsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        swatch = itemView.findViewById(R.id.subtitleColorSwatch);
        label = itemView.findViewById(R.id.subtitleColorLabel);
        checkmark = itemView.findViewById(R.id.subtitleColorCheckmark);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // NO_POSITION occurs while the item is being removed or is not yet bound, so such clicks
        // are ignored.
        int pos = getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        ArrayList items = adapter.items;
        ColorOption option = (ColorOption) items.get(pos);
        int newColor = option.color;
        // selectedPosition holds a color value that is compared with the option colors, not a list
        // index.
        int oldColor = adapter.selectedPosition;
        if (oldColor == newColor) return;
        int oldIndex = -1;
        // Example: with colors white and yellow, white selected and yellow clicked, the loops give
        // oldIndex 0 and newIndex 1, so both rows rebind.
        for (int i = 0; i < items.size(); i++) {
            if (((ColorOption) items.get(i)).color == oldColor) {
                oldIndex = i;
                break;
            }
        }
        adapter.selectedPosition = newColor;
        int newIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (((ColorOption) items.get(i)).color == newColor) {
                newIndex = i;
                break;
            }
        }
        // A color that is absent from items leaves its index at -1, and that row is not notified.
        if (oldIndex >= 0) {
            adapter.notifyItemChanged(oldIndex);
        }
        if (newIndex >= 0) {
            adapter.notifyItemChanged(newIndex);
        }
        // PlayerUiState: apply matching caption style
        PlayerUiState state = (PlayerUiState) adapter.clickHandler;
        if (state != null) {
            String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
            // The new color is written to counts[0] and applied together with the stored offset,
            // size and limit at index 0.
            state.counts[0] = newColor;
            int offset = state.offsets[0];
            int size = state.sizes[0];
            int limit = state.limits[0];
            VideoPlayerActivity.applyCaptionStyle(state.view, offset, size, newColor, limit);
        }
    }
}
