package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the films group list. */
public final class FilmsGroupViewHolder extends RecyclerView.ViewHolder {
    public FilmsGroupViewHolder(View itemView) {
        super(itemView);
    }
}
