package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of an episode list that knows its adapter (used to load the row's thumbnail later). */
public final class EpisodeItemHolder extends RecyclerView.ViewHolder {
    public final EpisodeAdapter adapter;

    public EpisodeItemHolder(EpisodeAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
