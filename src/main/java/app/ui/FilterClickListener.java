package app.ui;

import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.function.Consumer;

/**
 * Filter buttons of the global search, by kind: 0 all, 1 movies, 2 series, 3 channels,
 * 4 programmes, 5 actors. The clicked button is marked through the selection handler, the filter
 * is switched, and the current query is searched again under the new filter.
 */
public final class FilterClickListener implements View.OnClickListener {
    public static final String[] FILTER_KEYS = {"all", "movies", "series", "channels", "programs", "actors"};

    public final GlobalSearchActivity activity;
    public final Consumer<Object> selectionHandler;
    public final int kind;

    @SuppressWarnings("unchecked")
    public FilterClickListener(GlobalSearchActivity activity, Consumer selectionHandler, int kind) {
        this.activity = activity;
        this.selectionHandler = selectionHandler;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (selectionHandler != null) {
            selectionHandler.accept(view);
        }
        String key = FILTER_KEYS[Math.max(0, Math.min(kind, FILTER_KEYS.length - 1))];
        if (key.equals(activity.searchFilter)) {
            return;
        }
        activity.searchFilter = key;
        activity.updateFilterButtons();
        String query = activity.currentQuery;
        if (!TextUtils.isEmpty(query)) {
            activity.performSearch(query);
        }
    }
}
