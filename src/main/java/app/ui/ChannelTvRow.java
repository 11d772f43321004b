/*
 * Looks up the label, second-line text and check-mark views of an inflated chooser row once, when
 * the holder is built, so each bind only sets their text and visibility.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/** A chooser row of ChannelTvHolder: label, second line and check mark. */
public final class ChannelTvRow extends RecyclerView.ViewHolder {
    public final TextView label;
    public final TextView subtitle;
    public final ImageView check;

    /**
     * The ids must exist in the inflated layout; a missing one leaves its field null.
     */
    public ChannelTvRow(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.subtitleDialogOptionLabel);
        subtitle = itemView.findViewById(R.id.subtitleDialogOptionSubtitle);
        check = itemView.findViewById(R.id.subtitleDialogOptionCheckmark);
    }
}
