/*
 * Background job that loads the films or series list a FilmsActivity shows for one selection, then
 * hands the result to the UI thread. It reads the session's active user and the database, and
 * picks items by category: favorites, watch history, the group id -1000 for the whole catalogue of
 * a type, or a specific group. Along with the items it gathers a map of per-item timestamps.
 * Before posting, it asks the activity whether the request, identified by range start, range end
 * and query, is still current, so stale loads are dropped. Mode 0 and the other modes follow the
 * same steps but post different UI tasks and mode codes.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.auth.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Loads data in background and posts results on the main thread.
 */
public final class FavoritesLoader implements Runnable {
    public final FilmsActivity activity;
    /**
     * User id passed to every DAO query together with the session's active user id; a value of -1
     * stops the load before any query.
     */
    public final long selectedId;
    /**
     * Shut down only on the early exit for a missing user; the success and failure paths leave it
     * running.
     */
    public final ExecutorService executor;
    public final String category;
    /**
     * Content-type filter compared against "films" and "series"; for favorites and history, any
     * other value widens to a fallback type.
     */
    public final String filter_02;
    /**
     * -1000 selects the whole catalogue of the filtered type; any other value is looked up as a
     * GroupEntity.
     */
    public final long groupId;
    /**
     * rangeStart, rangeEnd and query together form the request key that is checked against the
     * activity before results are applied.
     */
    public final long rangeStart;
    public final long rangeEnd;
    public final String query;
    public final int mode;

    public FavoritesLoader(FilmsActivity activity, long selectedId, ExecutorService executor, String category, String filter_02, long groupId, long rangeStart, long rangeEnd, String query, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.selectedId = selectedId;
        this.executor = executor;
        this.category = category;
        this.filter_02 = filter_02;
        this.groupId = groupId;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.query = query;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                String category = this.category;
                String filter2 = this.filter_02;
                long userId = selectedId;
                long groupId = this.groupId;
                long rs = this.rangeStart;
                long re = this.rangeEnd;
                String q = this.query;
                FilmsActivity activity = this.activity;

                String fBase = filter2;
                ArrayList<Object> itemsF = new ArrayList<>();
                HashMap updatedTimes = new HashMap<>();
                long activeUserId = SessionManager.getInstance(activity).getActiveUserId();
                AppDatabase dbInstance = AppDatabase.getInstance(activity.getApplicationContext());
                // If either id is -1 there is no usable user. The UI is told through a task and
                // the executor is shut down, so no more work can be submitted to it.
                if (activeUserId == -1 || userId == -1) {
                    activity.runOnUiThread(new FilmsActivityTask(activity, 10));
                    executor.shutdown();
                    return;
                }
                try {
                    boolean favoritesView = false;
                    // Category names are matched exactly and case-sensitively, while type filters
                    // are matched with equalsIgnoreCase.
                    if ("Favoris".equals(category)) {
                        itemsF.clear();
                        // Only exact "films" or "series" keep the filter; any other value, null
                        // included, uses the activity's favoriteType. For example, with
                        // favoriteType "all", both lists are loaded, films first and then series.
                        String effective = ("films".equals(fBase) || "series".equals(fBase)) ? fBase : activity.favoriteType;
                        if ("films".equalsIgnoreCase(effective) || "all".equalsIgnoreCase(effective))
                            itemsF.addAll(dbInstance.getMovieFavoriteDao().getFavoriteItems(activeUserId, userId));
                        if ("series".equalsIgnoreCase(effective) || "all".equalsIgnoreCase(effective))
                            itemsF.addAll(dbInstance.getSerieFavoriteDao().getFavoriteItems(activeUserId, userId));
                        // Favorite timestamps are built by FilmsActivity's helper for the same
                        // effective type used for the lists.
                        updatedTimes.putAll(FilmsActivity.buildFavoriteUpdateTimes(dbInstance, activeUserId, userId, effective));
                        favoritesView = true;
                    } else if ("Historique de lecture".equals(category)) {
                        itemsF.clear();
                        // History has no stored preference, so any filter other than exact "films"
                        // or "series" loads both.
                        String effectiveFilter = ("films".equals(fBase) || "series".equals(fBase)) ? fBase : "all";
                        if ("films".equalsIgnoreCase(effectiveFilter) || "all".equalsIgnoreCase(effectiveFilter))
                            itemsF.addAll(dbInstance.getFilmDao().getHistory(activeUserId, userId));
                        if ("series".equalsIgnoreCase(effectiveFilter) || "all".equalsIgnoreCase(effectiveFilter))
                            itemsF.addAll(dbInstance.getSerieDao().getHistory(activeUserId, userId));
                        // History timestamps are built from the watch-history DAO's
                        // getRecent(5000, …) result, filtered by the same effective type as the
                        // item lists.
                        updatedTimes.putAll(FilmsActivity.buildHistoryUpdateTimes(effectiveFilter, dbInstance.getWatchHistoryDao().getRecent(5000, activeUserId, userId)));
                        favoritesView = false;
                    } else if (groupId == -1000L) {
                        favoritesView = false;
                        if ("films".equalsIgnoreCase(fBase))
                            itemsF.addAll(dbInstance.getFilmDao().getAll(activeUserId, userId));
                        else if ("series".equalsIgnoreCase(fBase))
                            itemsF.addAll(dbInstance.getSerieDao().getAll(activeUserId, userId));
                    } else {
                        favoritesView = false;
                        long selectedGroupIdForQuery = groupId;
                        // If the group is not found, nothing is loaded, but an empty list still
                        // goes through the currency check and is posted.
                        GroupEntity groupEntity = dbInstance.getGroupDao().getById(selectedGroupIdForQuery);
                        if (groupEntity != null) {
                            // Only custom groups add timestamps, taken from when each item was
                            // added to the group.
                            if (groupEntity.isCustom()) {
                                updatedTimes.putAll(FilmsActivity.buildCustomGroupAddedTimes(selectedGroupIdForQuery, activeUserId, dbInstance));
                            }
                            if ("films".equalsIgnoreCase(fBase)) {
                                // The group is fetched again here. Custom groups are queried with
                                // the active user only, while regular groups also pass the
                                // selected user id.
                                GroupEntity sel = dbInstance.getGroupDao().getById(selectedGroupIdForQuery);
                                if (sel != null && sel.isCustom())
                                    itemsF.addAll(dbInstance.getFilmDao().getByCustomGroup(activeUserId, selectedGroupIdForQuery));
                                else
                                    itemsF.addAll(dbInstance.getFilmDao().getByGroup(activeUserId, userId, selectedGroupIdForQuery));
                            } else if ("series".equalsIgnoreCase(fBase)) {
                                GroupEntity sel = dbInstance.getGroupDao().getById(selectedGroupIdForQuery);
                                if (sel != null && sel.isCustom())
                                    itemsF.addAll(dbInstance.getSerieDao().getByCustomGroup(activeUserId, selectedGroupIdForQuery));
                                else
                                    itemsF.addAll(dbInstance.getSerieDao().getByGroup(activeUserId, userId, selectedGroupIdForQuery));
                            } else if ("chaines".equalsIgnoreCase(fBase)) {
                            }
                        }
                    }
                    final String finalCategory = category;
                    // The UI task receives its own copy of the timestamp map.
                    HashMap finalUpdatedTimes = new HashMap<>(updatedTimes);
                    // If a newer request became current while the queries ran, nothing is posted,
                    // not even the failure task.
                    if (!activity.isCurrentRequest(rs, re, q))
                        return;
                    final boolean finalFavoritesView = favoritesView;
                    // The flag is set in its own UI-thread task that checks currency again, since
                    // another request may take over before it runs. Both tasks are queued from
                    // this worker in order, so the flag is set before FilmsLoadTask2 runs.
                    activity.runOnUiThread(() -> {
                        if (activity.isCurrentRequest(rs, re, q))
                            activity.isFavoritesView = finalFavoritesView;
                    });
                    activity.runOnUiThread(new FilmsLoadTask2(activity, rs, re, q, finalUpdatedTimes, itemsF, finalCategory, 0));
                } catch (Exception e) {

                    // Any exception from the queries posts FilmsLoadTask3 with the same request
                    // key in place of results.
                    activity.runOnUiThread(new FilmsLoadTask3(activity, rs, re, q, 0));
                }

                return;
            }
            // Same flow as mode 0, except that a missing user posts FocusFallbackTask, a missing
            // group is logged, and the posted tasks carry mode codes 1 and 2.
            default -> {
                String category = this.category;
                String filter2 = this.filter_02;
                long userId = selectedId;
                long groupId = this.groupId;
                long rs = this.rangeStart;
                long re = this.rangeEnd;
                String q = this.query;
                FilmsActivity activity = this.activity;

                String fBase02 = filter2;
                ArrayList<Object> itemsF02 = new ArrayList<>();
                HashMap updatedTimes02 = new HashMap<>();
                long activeUserId = SessionManager.getInstance(activity).getActiveUserId();
                AppDatabase dbInstance = AppDatabase.getInstance(activity.getApplicationContext());
                if (activeUserId == -1 || userId == -1) {
                    activity.runOnUiThread(new FocusFallbackTask(activity, 24));
                    executor.shutdown();
                    return;
                }
                try {
                    boolean favoritesView = false;
                    if ("Favoris".equals(category)) {
                        // Here the filter's own equals is called, so a null filter throws and ends
                        // in the catch block; the constant-first comparisons in mode 0 accept
                        // null.
                        String effective = (fBase02.equals("films") || fBase02.equals("series")) ? fBase02 : activity.favoriteType;
                        if ("films".equalsIgnoreCase(effective) || "all".equalsIgnoreCase(effective))
                            itemsF02.addAll(dbInstance.getMovieFavoriteDao().getFavoriteItems(activeUserId, userId));
                        if ("series".equalsIgnoreCase(effective) || "all".equalsIgnoreCase(effective))
                            itemsF02.addAll(dbInstance.getSerieFavoriteDao().getFavoriteItems(activeUserId, userId));
                        updatedTimes02.putAll(FilmsActivity.buildFavoriteUpdateTimes(dbInstance, activeUserId, userId, effective));
                        favoritesView = true;
                    } else if ("Historique de lecture".equals(category)) {
                        String effectiveFilter = (fBase02.equals("films") || fBase02.equals("series")) ? fBase02 : "all";
                        if ("films".equalsIgnoreCase(effectiveFilter) || "all".equalsIgnoreCase(effectiveFilter))
                            itemsF02.addAll(dbInstance.getFilmDao().getHistory(activeUserId, userId));
                        if ("series".equalsIgnoreCase(effectiveFilter) || "all".equalsIgnoreCase(effectiveFilter))
                            itemsF02.addAll(dbInstance.getSerieDao().getHistory(activeUserId, userId));
                        updatedTimes02.putAll(FilmsActivity.buildHistoryUpdateTimes(effectiveFilter, dbInstance.getWatchHistoryDao().getRecent(5000, activeUserId, userId)));
                        favoritesView = false;
                    } else if (groupId == -1000) {
                        favoritesView = false;
                        if ("films".equalsIgnoreCase(fBase02))
                            itemsF02.addAll(dbInstance.getFilmDao().getAll(activeUserId, userId));
                        else if ("series".equalsIgnoreCase(fBase02))
                            itemsF02.addAll(dbInstance.getSerieDao().getAll(activeUserId, userId));
                    } else {
                        favoritesView = false;
                        GroupEntity groupEntity = dbInstance.getGroupDao().getById(groupId);
                        if (groupEntity != null) {
                            if (groupEntity.isCustom()) {
                                updatedTimes02.putAll(FilmsActivity.buildCustomGroupAddedTimes(groupId, activeUserId, dbInstance));
                            }
                            if ("films".equalsIgnoreCase(fBase02)) {
                                GroupEntity sel = dbInstance.getGroupDao().getById(groupId);
                                if (sel != null && sel.isCustom())
                                    itemsF02.addAll(dbInstance.getFilmDao().getByCustomGroup(activeUserId, groupId));
                                else
                                    itemsF02.addAll(dbInstance.getFilmDao().getByGroup(activeUserId, userId, groupId));
                            } else if ("series".equalsIgnoreCase(fBase02)) {
                                GroupEntity sel = dbInstance.getGroupDao().getById(groupId);
                                if (sel != null && sel.isCustom())
                                    itemsF02.addAll(dbInstance.getSerieDao().getByCustomGroup(activeUserId, groupId));
                                else
                                    itemsF02.addAll(dbInstance.getSerieDao().getByGroup(activeUserId, userId, groupId));
                            }
                        } else {
                            // A missing group only logs a warning; the empty list still passes the
                            // currency check and is posted.
                            Log.w("FadeMove", "onGroupSelected: groupe " + groupId + " introuvable.");
                        }
                    }
                    final String finalCategory = category;
                    HashMap finalUpdatedTimes = new HashMap<>(updatedTimes02);
                    if (!activity.isCurrentRequest(rs, re, q))
                        return;
                    final boolean finalFavoritesView = favoritesView;
                    activity.runOnUiThread(() -> {
                        if (activity.isCurrentRequest(rs, re, q))
                            activity.isFavoritesView = finalFavoritesView;
                    });
                    // Results are posted with mode code 1 here, against 0 in the first branch; the
                    // failure task below uses 2.
                    activity.runOnUiThread(new FilmsLoadTask2(activity, rs, re, q, finalUpdatedTimes, itemsF02, finalCategory, 1));
                } catch (Exception e) {

                    activity.runOnUiThread(new FilmsLoadTask3(activity, rs, re, q, 2));
                }

                return;
            }
        }
    }
}
