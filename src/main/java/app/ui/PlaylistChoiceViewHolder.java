package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the fallback playlist style. The adapter assigns the views after inflating the row.
 */
public final class PlaylistChoiceViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public ImageView indicatorView;

    public PlaylistChoiceViewHolder(View view) {
        super(view);
    }
}
