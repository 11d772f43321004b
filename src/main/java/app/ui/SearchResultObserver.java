/*
 * Reacts to observed updates on the global search screen. One kind replaces the search results
 * list. Another shows or hides the recent keywords list with slide animations. Three kinds push a
 * film, series or channel favourite change into both the results adapter and the actors adapter. A
 * null payload changes nothing, except in the keyword case, where null counts as empty history.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.GlobalSearchActivity;
import app.history.RecentKeywordsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer for GlobalSearchActivity.
 * kind: 0=search results, 1=keyword history, 2..4=favourite changes forwarded to both adapters.
 */
public final class SearchResultObserver implements androidx.lifecycle.Observer {

    public final int kind;
    public final GlobalSearchActivity activity;

    public SearchResultObserver(GlobalSearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object arg) {
        GlobalSearchActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                List savedSearchResults = (List) arg;
                // Updates are ignored while actorMode is set, and a null list also leaves the
                // current results untouched.
                if (!activity.actorMode && savedSearchResults != null) {
                    AppRepositories resultsAdapter = activity.resultsAdapter;
                    // The adapter's own list is cleared and refilled in place, and both caches are
                    // cleared so no stale position or item from the old list survives.
                    ArrayList results = resultsAdapter.items;
                    results.clear();
                    results.addAll(savedSearchResults);
                    resultsAdapter.positionCache.clear();
                    resultsAdapter.itemCache.clear();
                    activity.resultsAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 1: {
                List history = (List) arg;
                if (history != null && !history.isEmpty()) {
                    RecentKeywordsAdapter keywordAdapter = activity.keywordAdapter;
                    // A copy is stored, so later changes to the observed list do not reach the
                    // adapter.
                    keywordAdapter.keywords = new ArrayList<>(history);
                    keywordAdapter.notifyDataSetChanged();
                    // The slide-in animation and the layout update run only when the list goes
                    // from hidden to visible, not on every history change.
                    if (activity.keywordsRecycler.getVisibility() != View.VISIBLE) {
                        activity.keywordsRecycler.setVisibility(View.VISIBLE);
                        activity.keywordsRecycler.startAnimation(activity.slideInAnimation);
                        activity.updateResultsLayout();
                    }
                } else if (activity.keywordsRecycler.getVisibility() == View.VISIBLE) {
                    activity.keywordsRecycler.startAnimation(activity.slideOutAnimation);
                    // The view stays VISIBLE here, and the listener attached to slideOutAnimation
                    // is DismissAnimationListener with kind 2.
                    activity.slideOutAnimation.setAnimationListener(new DismissAnimationListener(activity, 2));
                } else {
                    // When the list is already hidden, it is set to GONE directly and the layout
                    // is refreshed without animating.
                    activity.keywordsRecycler.setVisibility(View.GONE);
                    activity.updateResultsLayout();
                }
                break;
            }
            case 2: {
                // Kinds 2, 3 and 4 all take a SeriesFavoriteEvent and differ only in which adapter
                // setters they call.
                SeriesFavoriteEvent e = (SeriesFavoriteEvent) arg;
                if (e != null) {
                    if (activity.resultsAdapter != null) {
                        // Each adapter is null-checked separately, so an event still reaches one
                        // adapter when the other has not been created.
                        activity.resultsAdapter.setFilmFavorite(e.id, e.favorite);
                    }
                    if (activity.actorsAdapter != null) {
                        activity.actorsAdapter.setFilmSelected(e.id, e.favorite);
                    }
                }
                break;
            }
            case 3: {
                SeriesFavoriteEvent e = (SeriesFavoriteEvent) arg;
                if (e != null) {
                    if (activity.resultsAdapter != null) {
                        activity.resultsAdapter.setSerieFavorite(e.id, e.favorite);
                    }
                    if (activity.actorsAdapter != null) {
                        activity.actorsAdapter.setSeriesSelected(e.id, e.favorite);
                    }
                }
                break;
            }
            // Every kind above 3 is treated as a channel favourite change.
            default: {
                SeriesFavoriteEvent e = (SeriesFavoriteEvent) arg;
                if (e != null) {
                    if (activity.resultsAdapter != null) {
                        activity.resultsAdapter.setChannelFavorite(e.id, e.favorite);
                    }
                    if (activity.actorsAdapter != null) {
                        activity.actorsAdapter.setChannelSelected(e.id, e.favorite);
                    }
                }
                break;
            }
        }
    }
}
