package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.function.Consumer;

import app.history.FilmHistoryAdapter;
import app.history.FilmViewHolder;

/**
 * Answer of the favourite check of a watch history row (kind 2): the row's favourite icon shows
 * for a favourite, on the main thread and only if the row still shows the same item.
 */
public final class FavoriteCallback implements Consumer<Boolean> {
    public final FilmHistoryAdapter adapter;
    public final FilmViewHolder holder;
    public final int id;
    public final int kind;

    public FavoriteCallback(FilmHistoryAdapter adapter, FilmViewHolder holder, int id, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean favorite) {
        final int position = holder.getBindingAdapterPosition();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (holder.getBindingAdapterPosition() != position || holder.favoriteIcon == null) return;
            holder.favoriteIcon.setVisibility(favorite != null && favorite ? View.VISIBLE : View.GONE);
        });
    }
}
