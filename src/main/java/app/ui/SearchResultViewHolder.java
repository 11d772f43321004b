/*
 * Holds the views of one global-search result card, found by id once in the constructor so binding
 * code can reuse them. It also carries public tag and position fields for that code to set. The
 * static dpToPx helper converts sizes to pixels, and setFavorite shows or hides the favorite star.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public final TextView group;
    public final LinearLayout ratingRow;
    public final View focusOverlay;
    public final ImageView favoriteIcon;
    public final ImageView thumbnail;
    public final TextView rating;
    public final TextView playlist;
    public final TextView schedule;
    public final TextView title;
    public String tag;
    public int position;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
        FrameLayout flGlobalSearchAllThumbnailContainer = itemView.findViewById(R.id.flGlobalSearchAllThumbnailContainer);
        thumbnail = itemView.findViewById(R.id.ivGlobalSearchAllThumbnail);
        title = itemView.findViewById(R.id.tvGlobalSearchAllTitle);
        group = itemView.findViewById(R.id.tvGlobalSearchAllGroup);
        playlist = itemView.findViewById(R.id.tvGlobalSearchAllPlaylist);
        schedule = itemView.findViewById(R.id.tvGlobalSearchAllSchedule);
        ratingRow = itemView.findViewById(R.id.llGlobalSearchAllRatingRow);
        rating = itemView.findViewById(R.id.tvGlobalSearchAllRating);
        favoriteIcon = itemView.findViewById(R.id.ivGlobalSearchAllFavoriteIcon);
        focusOverlay = itemView.findViewById(R.id.vGlobalSearchAllFocusOverlay);
        tag = "";
        position = 0;
    }

    // Converts dp to pixels using the view's display density.
    public static int dpToPx(int dp, View view) {
        // Math.round rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    public final void setFavorite(boolean isFavorite) {
        // 0 makes the icon visible and 8 makes it gone, so it also takes no layout space.
        int visibility = isFavorite ? 0 : 8;
        favoriteIcon.setVisibility(visibility);
        // The star image is set only when the icon is shown; a hidden icon keeps whatever image it
        // last had.
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_star_filled_yellow);
        }
    }
}
