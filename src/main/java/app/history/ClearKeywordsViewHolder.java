/*
 * Holds the clear row of the recent-keywords list, keeping a reference to its adapter and
 * attaching a focus listener to the row view when the holder is created.
 */
package app.history;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.FocusChangeListener;

public final class ClearKeywordsViewHolder extends RecyclerView.ViewHolder {

    public final RecentKeywordsAdapter adapter;

    public ClearKeywordsViewHolder(final RecentKeywordsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        View.OnFocusChangeListener listener = new FocusChangeListener(29);
        itemView.setOnFocusChangeListener(listener);
    }
}
