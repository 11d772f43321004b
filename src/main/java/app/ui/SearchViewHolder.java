/*
 * Holds the views of one search result card, looked up once when the holder is made, so each bind
 * only fills them in.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/** A search result card: image, title, group name, EPG / detail line and favourite mark. */
public final class SearchViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView groupName;
    public final TextView detailView;
    public final View favoriteView;

    public SearchViewHolder(View itemView) {
        super(itemView);
        // findViewById gives null for an id the inflated card layout lacks, so any of these fields
        // may be null.
        this.imageView = itemView.findViewById(R.id.ivSearchResultImage);
        this.titleView = itemView.findViewById(R.id.tvSearchResultTitle);
        this.groupName = itemView.findViewById(R.id.tvSearchResultGroup);
        this.detailView = itemView.findViewById(R.id.tvSearchResultDetail);
        this.favoriteView = itemView.findViewById(R.id.ivSearchResultFavorite);
    }
}
