package app.history;

import android.view.View;

import androidx.recyclerview.widget.x1_2;

import app.ui.FocusChangeListener;

public final class ClearKeywordsViewHolder extends x1_2 {

    public final RecentKeywordsAdapter adapter;

    public ClearKeywordsViewHolder(final RecentKeywordsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The focus listener is set once when the holder is created and stays across rebinds.
        View.OnFocusChangeListener listener = new FocusChangeListener(29);
        itemView.setOnFocusChangeListener(listener);
    }
}
