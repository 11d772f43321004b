/*
 * Bare RecyclerView holder whose title and icon fields stay null until some caller assigns them.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public TextView     titleView;
    public ImageView    iconView;

    public ItemViewHolder2(View itemView) {
        super(itemView);
    }
}
