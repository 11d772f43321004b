package app.ui;

import androidx.core.util.Pair;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Result of the films screen's count load (film counts and series counts per group, as a pair).
 * The shared cache takes the new counts, the side menu and the category list redraw the groups
 * whose count changed, and a reload asked for while the load ran is started now. The cached
 * positions are kept in the shared cache for the next screen.
 */
public final class CacheLoadCallback implements io.reactivex.rxjava3.functions.Consumer<Object> {
    public final FilmsActivity activity;
    public final HashMap previousFilms;
    public final HashMap previousSeries;
    public final int cachedPositions;
    public final int cachedFilmIndex;
    public final int cachedGroup;
    public final int cachedSerieIndex;
    public final int cachedCheck;
    public final int cachedInitial;

    public CacheLoadCallback(FilmsActivity activity, HashMap previousFilms, HashMap previousSeries,
                             int cachedPositions, int cachedFilmIndex, int cachedGroup,
                             int cachedSerieIndex, int cachedCheck, int cachedInitial) {
        this.activity = activity;
        this.previousFilms = previousFilms;
        this.previousSeries = previousSeries;
        this.cachedPositions = cachedPositions;
        this.cachedFilmIndex = cachedFilmIndex;
        this.cachedGroup = cachedGroup;
        this.cachedSerieIndex = cachedSerieIndex;
        this.cachedCheck = cachedCheck;
        this.cachedInitial = cachedInitial;
    }

    @Override
    public void accept(Object result) {
        Pair pair = (Pair) result;
        ConcurrentHashMap<Long, Integer> films = (ConcurrentHashMap<Long, Integer>) pair.first;
        ConcurrentHashMap<Long, Integer> series = (ConcurrentHashMap<Long, Integer>) pair.second;

        HashSet<Long> changed = new HashSet<>();
        changed.addAll(FilmsActivity.diffCounts(new HashMap<>(films), new ConcurrentHashMap<Long, Integer>(previousFilms)));
        changed.addAll(FilmsActivity.diffCounts(new HashMap<>(series), new ConcurrentHashMap<Long, Integer>(previousSeries)));

        synchronized (CacheConfig.class) {
            CacheConfig.primaryCache.clear();
            CacheConfig.primaryCache.putAll(films);
            CacheConfig.secondaryCache.clear();
            CacheConfig.secondaryCache.putAll(series);
            CacheConfig.cachedPositions = cachedPositions;
            CacheConfig.cachedFilmIndex = cachedFilmIndex;
            CacheConfig.cachedGroup = cachedGroup;
            CacheConfig.cachedSerieIndex = cachedSerieIndex;
            CacheConfig.cachedCheck = cachedCheck;
            CacheConfig.cachedInitial = cachedInitial;
            CacheConfig.loaded = true;
        }

        activity.isLoading2 = false;
        activity.isCancelled = false;
        if (activity.isFinishing() || activity.isDestroyed()) return;

        if (activity.groupAdapter2 != null) {
            activity.groupAdapter2.updateCounts(films, series);
        }
        if (!changed.isEmpty() && activity.contentRecycler != null
                && activity.contentRecycler.getAdapter() instanceof CategoryAdapter) {
            CategoryAdapter adapter = (CategoryAdapter) activity.contentRecycler.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (changed.contains(adapter.items.get(i).getId())) adapter.notifyItemChanged(i);
            }
        }
        // A reload asked for while this load ran starts now.
        if (activity.isDrawerOpen) {
            activity.isDrawerOpen = false;
            activity.loadFilmsData();
        }
    }
}
