/*
 * RecyclerView row holder with logo, title and icon slots; the constructor binds none of them, so
 * they stay null until assigned.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// ViewHolder
public final class SourceLogoViewHolder extends RecyclerView.ViewHolder {
    public ImageView logoView;
    public TextView titleView;
    public ImageView iconView;

    public SourceLogoViewHolder(View itemView) {
        super(itemView);
    }
}
