package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.function.Consumer;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.history.FilmHistoryAdapter;
import app.history.FilmViewHolder;

/**
 * Answer of the favourite check of a watch history row (kind 2): the row's favourite icon shows
 * for a favourite, on the main thread and only if the row still shows the item of that id.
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
        new Handler(Looper.getMainLooper()).post(() -> {
            Object item = adapter.getItem(holder.getBindingAdapterPosition() - (adapter.showClearButton ? 1 : 0));
            int shownId = item instanceof FilmEntity ? ((FilmEntity) item).localId : item instanceof SerieEntity ? ((SerieEntity) item).seriesId : -1;
            if (shownId != id || holder.favoriteIcon == null) return;
            holder.favoriteIcon.setVisibility(favorite != null && favorite ? View.VISIBLE : View.GONE);
        });
    }
}
