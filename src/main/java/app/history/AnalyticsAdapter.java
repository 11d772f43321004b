package app.history;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The "clear history" row at the top of the watch history.
 */
public final class AnalyticsAdapter extends RecyclerView.ViewHolder {
    public final FilmHistoryAdapter adapter;

    public AnalyticsAdapter(FilmHistoryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
