/*
 * Runnable that shows a loaded list in FilmsActivity after setting the filter params it was given.
 * Kind 0 feeds the list to updateFilms with the first item selected and prefetched; any other kind
 * makes sure the history adapter exists and is attached, then fills it. Both copy the list into
 * allItems, set loadedCount and fetchedCount to its size, turn dataLoadEnabled off, post a
 * follow-up FilmsActivityTask only when the list is non-empty, and finish by updating the
 * clear-all button.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.history.FilmHistoryAdapter;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class FilmsListUpdater implements Runnable {
    
    public final int kind;
    public final FilmsActivity activity;
    public final HashMap params;
    public final ArrayList list;

    public FilmsListUpdater(FilmsActivity activity, HashMap params, ArrayList list, int variant) {
        this.kind = variant;
        this.activity = activity;
        this.params = params;
        this.list = list;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: FilmsActivity acc2 = this.activity;
            HashMap params3 = this.params;
            ArrayList list2 = this.list;
            DecelerateInterpolator interp = FilmsActivity.decelerateInterpolator;
            acc2.setFilterParams(params3);
            if (list2.isEmpty()) {
                acc2.updateFavoritesEmptyText();
                // An empty result still clears allItems and zeroes both counters, so no items from
                // a previous load stay counted.
                acc2.allItems.clear();
                acc2.loadedCount = 0;
                acc2.fetchedCount = 0;
                acc2.dataLoadEnabled = false;
                acc2.updateCategoryIndicator(0);
            } else {
                // 8 is View.GONE and 0 is View.VISIBLE: the duration text hides and the list
                // shows.
                acc2.durationText.setVisibility(8);
                acc2.recyclerView.setVisibility(0);
                acc2.allItems.clear();
                acc2.allItems.addAll(list2);
                acc2.loadedCount = list2.size();
                acc2.fetchedCount = list2.size();
                acc2.dataLoadEnabled = false;
                // updateFilms gets its own list object, so later changes to allItems or the input
                // list do not reach it.
                acc2.updateFilms(new ArrayList<>(list2), true);
                if (!list2.isEmpty()) {
                    Object firstItem = list2.get(0);
                    acc2.setCurrentItem(firstItem);
                    acc2.prefetchItemData(0, firstItem);
                }
                acc2.updateCategoryIndicator(0);
                // Task 12 is posted to the RecyclerView's queue, so it runs on the main thread
                // after this runnable returns, once the list has its new items.
                acc2.recyclerView.post(new FilmsActivityTask(acc2, 12));
            }
            acc2.updateClearAllButton();
            break;
            default:
                FilmsActivity acc3 = this.activity;
                HashMap params4 = this.params;
                ArrayList list3 = this.list;
                DecelerateInterpolator interp2 = FilmsActivity.decelerateInterpolator;
                acc3.setFilterParams(params4);
                // The history adapter is created once; its click (task 6), clear-history (task 7),
                // loading and focus listeners are wired only at creation.
                if (acc3.historyAdapter == null) {
                    acc3.historyAdapter = new FilmHistoryAdapter(acc3);
                    acc3.historyAdapter.setOnItemClickListener(new FilmsHistoryListener(acc3, 6));
                    FilmHistoryAdapter newAdapter = acc3.historyAdapter;
                    newAdapter.loadingListener = acc3;
                    newAdapter.setOnClearHistoryClickListener(new FilmsHistoryListener(acc3, 7));
                    acc3.historyAdapter.setOnFocusChangeListener(acc3);
                    FilmHistoryAdapter badgeAdapter = acc3.historyAdapter;
                    boolean group = acc3.groupedExpanded;
                    // The watched badge follows groupedExpanded; notifyDataSetChanged runs only
                    // when the flag actually changes.
                    if (badgeAdapter.showWatchedBadge != group) {
                        badgeAdapter.showWatchedBadge = group;
                        badgeAdapter.notifyDataSetChanged();
                    }
                }
                RecyclerView.Adapter currentAdapter = acc3.recyclerView.getAdapter();
                FilmHistoryAdapter historyAdapter = acc3.historyAdapter;
                // setAdapter is called only when another adapter is attached, so repeated runs
                // keep the current adapter in place.
                if (currentAdapter != historyAdapter) {
                    acc3.recyclerView.setAdapter(historyAdapter);
                }
                if (list3.isEmpty()) {
                    acc3.showEmptyState("Historique de lecture");
                    acc3.recyclerView.setVisibility(8);
                    acc3.historyAdapter.setItems(new ArrayList<>());
                    FilmHistoryAdapter clearAdapter = acc3.historyAdapter;
                    // The adapter's clear button is turned off in both branches, with a rebind
                    // only if it was on.
                    if (clearAdapter.showClearButton) {
                        clearAdapter.showClearButton = false;
                        clearAdapter.notifyDataSetChanged();
                    }
                    acc3.allItems.clear();
                    acc3.loadedCount = 0;
                    acc3.fetchedCount = 0;
                    acc3.dataLoadEnabled = false;
                    acc3.updateCategoryIndicator(0);
                    acc3.historyRowRemoved = false; // no row to focus: case 13 does not run
                } else {
                    acc3.durationText.setVisibility(8);
                    acc3.recyclerView.setVisibility(0);
                    acc3.historyAdapter.setItems(list3);
                    FilmHistoryAdapter clearAdapter2 = acc3.historyAdapter;
                    if (clearAdapter2.showClearButton) {
                        clearAdapter2.showClearButton = false;
                        clearAdapter2.notifyDataSetChanged();
                    }
                    acc3.allItems.clear();
                    acc3.allItems.addAll(list3);
                    acc3.loadedCount = list3.size();
                    acc3.fetchedCount = list3.size();
                    acc3.dataLoadEnabled = false;
                    // Task 13 is posted only here, when there are rows to act on.
                    acc3.recyclerView.post(new FilmsActivityTask(acc3, 13));
                }
                acc3.updateClearAllButton();
                break;
        }
        }
}
