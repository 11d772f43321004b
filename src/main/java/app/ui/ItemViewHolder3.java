package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder with a title, an icon and a nested list.
 */
public final class ItemViewHolder3 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    /**
     * The constructor leaves these views null; whoever creates the holder assigns them.
     */
    public ImageView icon;
    public TextView  title;
    public RecyclerView list;

    public ItemViewHolder3(View itemView) { super(itemView); }
}
