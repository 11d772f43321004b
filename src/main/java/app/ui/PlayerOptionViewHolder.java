package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row of an option list (player chooser, item lists); the adapter binds its views. */
public final class PlayerOptionViewHolder extends RecyclerView.ViewHolder {
    public PlayerOptionViewHolder(View itemView) {
        super(itemView);
    }
}
