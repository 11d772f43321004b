package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Chip naming one playlist that already uses an EPG source (edit source dialog). */
public final class PlaylistChipViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public PlaylistChipViewHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView;
    }
}
