package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row of a channel's programme list in the live player; the click handler reads its position. */
public class ChaineTVEntityHolder extends RecyclerView.ViewHolder {
    public ChaineTVEntityHolder(View itemView) {
        super(itemView);
    }
}
