/*
 * Holds the three views of an item_more_info_entry card. They are looked up once, when the holder
 * is built, so MoreInfoItemAdapter's binding only sets text and images.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/** A card of the "more info" screen: image, title and subtitle. */
public final class MoreInfoItemHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;

    public MoreInfoItemHolder(View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.ivMoreInfoItemImage);
        this.titleView = itemView.findViewById(R.id.tvMoreInfoItemTitle);
        this.subtitleView = itemView.findViewById(R.id.tvMoreInfoItemSubtitle);
    }
}
