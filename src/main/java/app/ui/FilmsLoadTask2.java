/*
 * Applies a finished films load to FilmsActivity. It carries the request's playlist, profile and
 * key so that isCurrentRequest can reject results of a request no longer current. Both variants
 * store the filter params, sort the items, copy them into allItems and hand them to updateFilms;
 * an empty list instead shows the empty message. Variant 0 decides on focus handling from the
 * activity's pending flags and then posts a FilmsGroupRunnable. Any other variant shows details
 * for the first item and, outside the favourites and history views, starts an RxJava call on the
 * io scheduler whose disposable joins the activity's disposables.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class FilmsLoadTask2 implements Runnable {

    public final int variant;

    public final FilmsActivity activity;
    public final long playlistId;
    public final long profileId;
    public final String requestKey;
    public final HashMap filterParams;
    public final ArrayList items;
    public final String emptyMessage;

    public FilmsLoadTask2(FilmsActivity filmsActivity, long playlistId, long profileId, String requestKey, HashMap filterParams, ArrayList items, String emptyMessage, int variant) {
        this.variant = variant;
        this.activity = filmsActivity;
        this.playlistId = playlistId;
        this.profileId = profileId;
        this.requestKey = requestKey;
        this.filterParams = filterParams;
        this.items = items;
        this.emptyMessage = emptyMessage;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int variant = this.variant;
        String emptyMessage = this.emptyMessage;
        ArrayList items = this.items;
        HashMap filterParams = this.filterParams;
        switch (variant) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                long profileId = this.profileId;
                String requestKey = this.requestKey;
                FilmsActivity filmsActivity = this.activity;
                // Everything below runs only when isCurrentRequest accepts this task's playlist,
                // profile and key; otherwise run() returns with the screen untouched.
                if (filmsActivity.isCurrentRequest(this.playlistId, profileId, requestKey)) {
                    filmsActivity.updateClearAllButton();
                    filmsActivity.setFilterParams(filterParams);
                    // An empty result shows the empty message, hides the list, gives the adapter a
                    // new empty list and zeroes both counters and the category indicator.
                    if (items.isEmpty()) {
                        filmsActivity.showEmptyState(emptyMessage);
                        filmsActivity.recyclerView.setVisibility(8);
                        filmsActivity.filmsAdapter.setItems(new ArrayList<>());
                        filmsActivity.loadedCount = 0;
                        filmsActivity.fetchedCount = 0;
                        filmsActivity.updateCategoryIndicator(0);
                        return;
                    }
                    filmsActivity.durationText.setVisibility(8);
                    filmsActivity.recyclerView.setVisibility(0);
                    filmsActivity.sortItemsByCurrentPreference(items, filterParams);
                    // allItems is cleared and refilled rather than replaced, so any other holder
                    // of that list sees the new content. fetchedCount then equals the list size:
                    // 120 items give 120.
                    ArrayList allItems = filmsActivity.allItems;
                    allItems.clear();
                    allItems.addAll(items);
                    filmsActivity.fetchedCount = items.size();
                    filmsActivity.filmsAdapter.getClass();
                    filmsActivity.filmsAdapter.getClass();
                    filmsActivity.updateClearAllButton();
                    // When focus is pending or groups changed, the list is updated with false and
                    // focus is cleared from it. With animations on, both flags are reset here;
                    // otherwise requestFocusOnContent takes over. With neither flag set, the list
                    // is updated with true.
                    if (filmsActivity.focusPending || filmsActivity.groupsChanged) {
                        filmsActivity.updateFilms(items, false);
                        filmsActivity.recyclerView.clearFocus();
                        if (filmsActivity.animationsEnabled) {
                            filmsActivity.groupsChanged = false;
                            filmsActivity.focusPending = false;
                        } else {
                            filmsActivity.requestFocusOnContent();
                        }
                    } else {
                        filmsActivity.updateFilms(items, true);
                    }
                    // The activity is set as the focus listener again after each update, so the
                    // adapter reports focus changes for the new items to it.
                    filmsActivity.filmsAdapter.setOnFocusChangeListener(filmsActivity);
                    // Posting defers FilmsGroupRunnable to a later turn of the UI message queue,
                    // after this run() has returned.
                    filmsActivity.recyclerView.post(new FilmsGroupRunnable(filmsActivity, items, 2));
                    return;
                }
                return;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                long profileId = this.profileId;
                String requestKey = this.requestKey;
                FilmsActivity filmsActivity = this.activity;
                if (filmsActivity.isCurrentRequest(this.playlistId, profileId, requestKey)) {
                    filmsActivity.updateClearAllButton();
                    filmsActivity.setFilterParams(filterParams);
                    if (items.isEmpty()) {
                        filmsActivity.showEmptyState(emptyMessage);
                        filmsActivity.recyclerView.setVisibility(8);
                        filmsActivity.filmsAdapter.setItems(new ArrayList<>());
                        // As History's empty list (FilmsListUpdater): no count left from the list shown before.
                        filmsActivity.loadedCount = 0;
                        filmsActivity.fetchedCount = 0;
                        filmsActivity.updateCategoryIndicator(0);
                        return;
                    }
                    filmsActivity.durationText.setVisibility(8);
                    filmsActivity.recyclerView.setVisibility(0);
                    filmsActivity.sortItemsByCurrentPreference(items, filterParams);
                    ArrayList allItems = filmsActivity.allItems;
                    allItems.clear();
                    allItems.addAll(items);
                    filmsActivity.fetchedCount = items.size();
                    filmsActivity.filmsAdapter.getClass();
                    filmsActivity.filmsAdapter.getClass();
                    filmsActivity.updateClearAllButton();
                    // This variant always passes false to updateFilms and does not consult
                    // focusPending or groupsChanged.
                    filmsActivity.updateFilms(items, false);
                    filmsActivity.filmsAdapter.setOnFocusChangeListener(filmsActivity);
                    if (items.isEmpty()) {
                        filmsActivity.clearDetails();
                    } else {
                        // The first item gets showItemDetails and prefetchItemData at position 0,
                        // so details are shown before the user moves focus.
                        filmsActivity.showItemDetails(items.get(0));
                        filmsActivity.prefetchItemData(0, items.get(0));
                    }
                    // In the favourites and history views, loadedCount takes the adapter's item
                    // count, or the allItems size when there is no adapter. dataLoadEnabled is
                    // switched off and no background call is made.
                    if (filmsActivity.isFavoritesView || filmsActivity.isHistoryView) {
                        FilmsAdapter filmsAdapter = filmsActivity.filmsAdapter;
                        filmsActivity.loadedCount = filmsAdapter != null ? filmsAdapter.items.size() : allItems.size();
                        filmsActivity.dataLoadEnabled = false;
                        filmsActivity.updateCategoryIndicator(0);
                        return;
                    }
                    // In other views, a callable runs on the io scheduler, and its result or error
                    // is delivered on the main thread to FilmsCallback modes 15 and 16.
                    b4.l_2 callable = new b4.l_2(filmsActivity, 5);
                    io.reactivex.rxjava3.core.Single flowable = io.reactivex.rxjava3.core.Single.fromCallable(callable).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
                    io.reactivex.rxjava3.core.Scheduler scheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
                    FilmsCallback resultCallback = new FilmsCallback(filmsActivity, 15);
                    FilmsCallback errorCallback = new FilmsCallback(filmsActivity, 16);
                    io.reactivex.rxjava3.disposables.Disposable callbackObserver;
                    // A NullPointerException from subscribe passes through unchanged. Any other
                    // throwable is reported to RxJavaPlugins and rethrown wrapped in a
                    // NullPointerException with it as the cause.
                    try {
                        callbackObserver = flowable.observeOn(scheduler).subscribe(resultCallback, errorCallback);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(e);
                        NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                        wrapped.initCause(e);
                        throw wrapped;
                    }
                    // The subscription is added to the activity's disposables so it can be
                    // disposed together with them.
                    filmsActivity.disposables.add(callbackObserver);
                    return;
                }
                return;
            }
        }
    }
}
