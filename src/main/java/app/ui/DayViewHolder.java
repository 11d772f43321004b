/*
 * Holds the day label of one row and the row's context, and makes the row unfocusable in both key
 * and touch modes so that focus passes over day rows.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * ViewHolder pour les jours.
 */
public final class DayViewHolder extends RecyclerView.ViewHolder {
    public final TextView dayText;
    public final Context context;

    public DayViewHolder(View itemView) {
        super(itemView);
        dayText = itemView.findViewById(R.id.dayTextView);
        context = itemView.getContext();
        // Les jours ne sont pas focusables
        itemView.setFocusable(false);
        itemView.setFocusableInTouchMode(false);
    }
}
