/*
 * RecyclerView holder for one playlist row, exposing title, logo, counts, status texts, a progress
 * bar and move, edit, delete and favorite buttons as fields that stay null until assigned, since
 * the constructor sets none.
 */
package app.playlist.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView logo;
    public TextView time;
    public TextView count;
    public TextView summary;
    public ImageButton moveUpButton;
    public ImageButton moveDownButton;
    public ProgressBar progress;
    public TextView subtitle;
    public TextView status;
    public TextView detail;
    public ImageButton editButton;
    public ImageButton deleteButton;
    public ImageButton favoriteButton;

    // Gives focus to the first visible, enabled and focusable view that accepts it
    public static void requestFirstFocus(View... viewArr) {
        // Argument order is priority: nulls and views with visibility other than VISIBLE (0) are
        // skipped, and the loop stops once a requestFocus call succeeds; with no taker, focus is
        // left unchanged.
        for (View view : viewArr) {
            if (view != null && view.getVisibility() == 0 && view.isEnabled() && view.isFocusable() && view.requestFocus()) {
                return;
            }
        }
    }

    public PlaylistItemViewHolder(View view) {
        super(view);
    }
}
