/*
 * Row holder whose titleView is not set by its constructor and stays null until it is assigned
 * elsewhere.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder exposant un TextView de titre.
 */
public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);
    }
}
