package app.history;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.KeyEventHandler;

/**
 * A row of the watch history list; UP and DOWN on it move between the rows of the films screen
 * (KeyEventHandler kind 20).
 */
public class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final FilmHistoryAdapter adapter;

    public HistoryViewHolder(View itemView, FilmHistoryAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnKeyListener(new KeyEventHandler(this, 20));
    }
}
