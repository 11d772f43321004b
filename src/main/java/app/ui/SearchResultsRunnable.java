package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread step of GlobalSearchActivity with a list loaded in the background; kind picks it.
 * Kind 0: the user's playlists (id is the user id) for the playlist switcher. Kind 1: results
 * found in one playlist (id is the playlist id), shown as the search results.
 */
public final class SearchResultsRunnable implements Runnable {
    public final GlobalSearchActivity activity;
    public final long id;
    public final List results;
    public final int kind;

    public SearchResultsRunnable(GlobalSearchActivity activity, long id, List results, int kind) {
        this.activity = activity;
        this.id = id;
        this.results = results;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 0:
                activity.loadPlaylists(id, results != null ? results : new ArrayList());
                break;
            default:
                activity.setLoadingVisible(false);
                if (results == null || results.isEmpty()) {
                    activity.showEmptyState(activity.getEmptyMessage());
                    return;
                }
                activity.searchResults.setValue(new ArrayList<Object>(results));
                activity.resultsRecycler.setVisibility(android.view.View.VISIBLE);
                activity.emptyStateContainer.setVisibility(android.view.View.GONE);
                break;
        }
    }
}
