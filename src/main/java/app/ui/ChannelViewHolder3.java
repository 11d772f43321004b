/*
 * RecyclerView holder with title, icon and subtitle fields that its constructor leaves null, so
 * whoever creates it must assign them before binding.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder3 extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView iconView;
    public TextView subtitleView;

    public ChannelViewHolder3(View itemView) {super(itemView);}

}
