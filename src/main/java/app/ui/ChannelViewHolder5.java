package app.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holder d'une ligne avec plusieurs textes et une barre de progression.
 */
public final class ChannelViewHolder5 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView numberView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView detailView;
    public ProgressBar progressBar;
    public TextView ratingView;
    public TextView badgeView;

    /**
     * The constructor assigns no view; every field stays null until it is set from outside.
     */
    public ChannelViewHolder5(View itemView) {
        super(itemView);
    }

    /** Percentage text beside the progress bar (e.g. "42%"). */
    public TextView progressText;
}
