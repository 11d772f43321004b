package app.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Film or series row of the watch history; its views are set by the adapter that inflates it.
 */
public final class FilmViewHolder extends RecyclerView.ViewHolder {
    public ImageView posterView;
    public TextView titleView;
    public ImageView favoriteIcon;
    public View watchedBadge;

    public FilmViewHolder(View itemView) {
        super(itemView);
    }
}
