package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * The "clear history" button at the start of the channel history row.
 */
public class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
    public final View background;
    public final TextView label;

    public ClearHistoryViewHolder(View itemView) {
        super(itemView);
        background = itemView.findViewById(R.id.clearHistoryBackground);
        label = itemView.findViewById(R.id.clearHistoryLabel);
    }
}
