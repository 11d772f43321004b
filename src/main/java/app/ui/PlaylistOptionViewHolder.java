package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * Title and selection indicator of one playlist row, looked up once at construction.
 */
public final class PlaylistOptionViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView iconView;

    public PlaylistOptionViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.tvPlaylistItemName);
        this.iconView = view.findViewById(R.id.ivPlaylistSelectedIndicator);
    }
}
