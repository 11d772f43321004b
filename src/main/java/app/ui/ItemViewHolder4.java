/*
 * RecyclerView holder with public view slots for a card, title, subtitle, icon and switch; the
 * constructor only passes itemView to super, so whoever creates it must assign them before use.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder4 extends RecyclerView.ViewHolder {
    
    public CardView cardView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public SwitchCompat toggleSwitch;

    public ItemViewHolder4(View itemView) {
        super(itemView);
    }
}
