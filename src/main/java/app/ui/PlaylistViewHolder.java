/*
 * RecyclerView holder for a playlist row. It looks up the name text and the selected-indicator
 * image once, when the holder is created, so each bind can reuse the two views without searching
 * again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final ImageView iconView;

    public PlaylistViewHolder(View view) {
        super(view);
        this.nameView = view.findViewById(R.id.tvPlaylistItemName);
        this.iconView = view.findViewById(R.id.ivPlaylistSelectedIndicator);
    }
}
