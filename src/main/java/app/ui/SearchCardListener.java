package app.ui;

import android.view.View;

import app.history.ItemPredicate;

/**
 * Listeners of AppRepositories: with a holder it forwards clicks and long clicks of the card at
 * the holder's position; with a page number it is the posted "load more" request.
 */
public final class SearchCardListener implements View.OnClickListener, View.OnLongClickListener, Runnable {
    public final AppRepositories adapter;
    public final SearchViewHolder holder;
    public final int page;

    public SearchCardListener(AppRepositories adapter, SearchViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.page = -1;
    }

    public SearchCardListener(AppRepositories adapter, int page) {
        this.adapter = adapter;
        this.holder = null;
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (holder != null) adapter.onCardClicked(holder.getBindingAdapterPosition(), false);
    }

    @Override
    public boolean onLongClick(View view) {
        return holder != null && adapter.onCardClicked(holder.getBindingAdapterPosition(), true);
    }

    /** Asks the screen for the next page; nothing asked means no more pages. */
    @Override
    public void run() {
        ItemPredicate listener = adapter.loadMoreListener;
        if (listener == null || !listener.matches(page)) {
            adapter.loadingMore = false;
            adapter.endReached = true;
        }
    }
}
