package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The constructor sets none of the views. They stay null until a caller assigns them.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public View secondaryView;

    public ItemViewHolder(View view) {
        super(view);
    }

    /** Marker of the row that is the item currently playing or shown. */
    public View indicator;
}
