package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * Row of the subtitle size list: swatch, label and check mark. A click makes its size the
 * selected one (the adapter keeps the selected size, not an index).
 */
public final class SubtitleSizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final OptionsAdapter adapter;
    public final TextView labelView;
    public final View swatchView;
    public final View checkView;

    public SubtitleSizeViewHolder(OptionsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        labelView = itemView.findViewById(R.id.subtitleColorLabel);
        swatchView = itemView.findViewById(R.id.subtitleColorSwatch);
        checkView = itemView.findViewById(R.id.subtitleColorCheckmark);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        SubtitleSize size = (SubtitleSize) adapter.items.get(position);
        if (adapter.selectedPosition != size.sizePx) {
            adapter.selectedPosition = size.sizePx;
            adapter.notifyDataSetChanged();
        }
    }
}
