package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.history.FilmHistoryAdapter;
import app.history.FilmViewHolder;

/**
 * Focus of a list row; kind picks the list. Kind 2, search results: the title scrolls and the
 * focus overlay shows while focused. Kind 3, watch history: the title scrolls, the row grows a
 * little and the screen is told which row has the focus.
 */
public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final Object adapter;
    public final RecyclerView.ViewHolder holder;
    public final Object item;
    public final int kind;

    public ItemFocusListener(Object adapter, RecyclerView.ViewHolder holder, Object item, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (kind == 2) {
            SearchResultViewHolder row = (SearchResultViewHolder) holder;
            row.title.setSelected(hasFocus);
            row.focusOverlay.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            return;
        }
        FilmViewHolder row = (FilmViewHolder) holder;
        if (row.titleView != null) row.titleView.setSelected(hasFocus);
        view.animate().scaleX(hasFocus ? 1.05f : 1f).scaleY(hasFocus ? 1.05f : 1f).setDuration(120L).start();
        FilmHistoryAdapter history = (FilmHistoryAdapter) adapter;
        if (history.focusChangeListener != null) {
            history.focusChangeListener.onItemFocus(holder.getBindingAdapterPosition(), view, hasFocus);
        }
    }
}
