package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * The favourite state of one search card arrived (kind 0 film, 1 series, 2 channel): it is
 * cached under the card's key and, on the main thread, shown on the card if the card still shows
 * the same bind (its bind counter equals token).
 */
public final class StateCallback implements Consumer<Boolean>, Runnable {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final SearchResultsAdapter adapter;
    public final String key;
    public final SearchResultViewHolder holder;
    public final int token;
    public final int kind;
    public boolean favorite;

    public StateCallback(SearchResultsAdapter adapter, String key, SearchResultViewHolder holder, int token, int kind) {
        this.adapter = adapter;
        this.key = key;
        this.holder = holder;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean isFavorite) {
        favorite = Boolean.TRUE.equals(isFavorite);
        MAIN.post(this);
    }

    @Override
    public void run() {
        adapter.checkedStates.put(key, favorite);
        if (holder.position == token) {
            holder.setFavorite(favorite);
        }
    }
}
