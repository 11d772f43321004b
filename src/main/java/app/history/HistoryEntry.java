package app.history;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the watch history list; its adapter position tells which row to refresh after a change. */
public class HistoryEntry extends RecyclerView.ViewHolder {
    public HistoryEntry(View itemView) {
        super(itemView);
    }
}
