/*
 * Reacts to FilmsActivity LiveData changes, with kind picking the handler. Movie or series
 * favorite updates (IndexedFlag) either post an ItemPayloadTask carrying an isFavorite Bundle for
 * the matching adapter position or reload the favorites list. Playlist values set countText, and
 * history-change flags start background reloads on the activity executor. Id changes refresh
 * favorites, reset state or rebuild the screen for a new selection. Every handler reads and writes
 * FilmsActivity fields directly, so the outcome depends on the current group name, content type
 * and hasSelection flag when the value arrives.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

public final class FilmsLiveDataObserver implements Observer {

    // Selects which LiveData value this observer handles.
    public final int kind;

    /**
     * Activity whose adapter, flags, caches and executor the handlers read and change.
     */
    public final FilmsActivity activity;

    public FilmsLiveDataObserver(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        // Loop index shared by cases 0 and 1; after a match it holds the adapter position passed
        // to ItemPayloadTask.
        int itemIndex = 0;
        switch (this.kind) {
            case 0:
            // Null values are ignored in both favorite-flag cases.
            if (value != null) {
                IndexedFlag update = (IndexedFlag)value;
                final FilmsActivity activity = this.activity;
                // The favorites group is detected here by the exact, case-sensitive name
                // "Favoris". The default branch compares ignoring case and also checks
                // isFavoritesView.
                boolean isFavoriteGroup = "Favoris".equals(activity.currentGroupName);
                FilmsAdapter adapter = activity.filmsAdapter;
                boolean isFavorite = update.enabled;
                // An item unfavorited while the favorites group is shown must leave the list, so
                // the whole list is reloaded. Any other change patches only the matching row.
                if (adapter != null && adapter.items.size() != 0) {
                    boolean hasFound = false;
                    for (itemIndex = 0; itemIndex < activity.filmsAdapter.items.size(); ++itemIndex) {
                        Object obj = activity.filmsAdapter.getItem(itemIndex);
                        // Example: update index 12, enabled false, with a FilmEntity whose localId
                        // is 12 at position 3. In group "Favoris", refreshFavoritesList runs. In
                        // group "Action", a Bundle with isFavorite false is posted for position 3
                        // through ItemPayloadTask kind 1.
                        if (obj instanceof FilmEntity && ((FilmEntity) obj).localId == update.index) {
                            if (isFavoriteGroup && !isFavorite) {
                                activity.refreshFavoritesList();
                            } else {
                                Bundle extras = new Bundle();
                                extras.putBoolean("isFavorite", isFavorite);
                                activity.runOnUiThread(new ItemPayloadTask(activity, itemIndex, extras, 1));
                            }
                            hasFound = true;
                            break;
                        }
                    }
                    // An unfavorited item that is not in the adapter still triggers a reload in
                    // the favorites group. A newly added favorite that is not shown triggers
                    // nothing.
                    if (isFavoriteGroup && !isFavorite && !hasFound) {
                        activity.refreshFavoritesList();
                    }
                } else if (isFavoriteGroup && !isFavorite) {
                    activity.refreshFavoritesList();
                }
            }
            break;
            case 1:
            if (value != null) {
                IndexedFlag update = (IndexedFlag)value;
                final FilmsActivity activity = this.activity;
                boolean isFavoriteGroup = "Favoris".equals(activity.currentGroupName);
                FilmsAdapter adapter = activity.filmsAdapter;
                boolean isFavorite = update.enabled;
                if (adapter != null && adapter.items.size() != 0) {
                    boolean hasFound = false;
                    for (itemIndex = 0; itemIndex < activity.filmsAdapter.items.size(); ++itemIndex) {
                        Object obj = activity.filmsAdapter.getItem(itemIndex);
                        // Series are matched by seriesId and patched through ItemPayloadTask kind
                        // 0; otherwise the flow equals case 0.
                        if (obj instanceof SerieEntity && ((SerieEntity) obj).seriesId == update.index) {
                            if (isFavoriteGroup && !isFavorite) {
                                activity.refreshFavoritesList();
                            } else {
                                Bundle extras = new Bundle();
                                extras.putBoolean("isFavorite", isFavorite);
                                activity.runOnUiThread(new ItemPayloadTask(activity, itemIndex, extras, 0));
                            }
                            hasFound = true;
                            break;
                        }
                    }
                    if (isFavoriteGroup && !isFavorite && !hasFound) {
                        activity.refreshFavoritesList();
                    }
                } else if (isFavoriteGroup && !isFavorite) {
                    activity.refreshFavoritesList();
                }
            }
            break;
            case 2: {
            PlaylistEntity playlist = (PlaylistEntity)value;
            if (this.activity.countText != null) {
                // A null playlist clears the text instead of leaving the previous name.
                this.activity.countText.setText(playlist != null ? playlist.getName() : "");
            }
            }
            break;
            case 3: {
            Long updateToken = (Long)value;
            FilmsActivity activity = this.activity;
            // Favorites are refreshed and CacheConfig cleared before the cancel, preload and
            // drawer flags are reset and the sort preferences and playlist name reloaded.
            FavoritesManager.getInstance(activity).refresh();
            CacheConfig.clear();
            activity.isCancelled = false;
            activity.isPreloadRunning = false;
            activity.isDrawerOpen = false;
            activity.loadSortPreferences();
            activity.refreshPlaylistName();
            }
            break;
            case 4: {
            Boolean updatedFlag = (Boolean)value;
            FilmsActivity activity = this.activity;
            // Only a true flag counts; null or false does nothing.
            if (updatedFlag != null && updatedFlag) {
                String groupName = activity.currentGroupName;
                // The reload runs only while the history group, matched by its localized label, is
                // shown and the content type is "films" or "all". FilmsActivityTask 2 then runs
                // asynchronously on activity.executor.
                if (groupName != null && groupName.equals(activity.getString(R.string.text_historique_de_lecture))) {
                    if (activity.contentType.equals("films") || activity.contentType.equals("all")) {
                        CompletableFuture.runAsync(new FilmsActivityTask(activity, 2), activity.executor);
                    }
                }
            }
            }
            break;
            case 5: {
            Boolean changedFlag = (Boolean)value;
            FilmsActivity activity = this.activity;
            if (changedFlag != null && changedFlag) {
                String groupName = activity.currentGroupName;
                if (groupName != null && groupName.equals(activity.getString(R.string.text_historique_de_lecture))) {
                    // Series counterpart: content type "series" or "all" runs FilmsActivityTask 8.
                    if (activity.contentType.equals("series") || activity.contentType.equals("all")) {
                        CompletableFuture.runAsync(new FilmsActivityTask(activity, 8), activity.executor);
                    }
                }
            }
            }
            break;
            case 6: {
            Long initialId = (Long)value;
            final FilmsActivity activity = this.activity;
            FavoritesManager.getInstance(activity).refresh();
            // Null and -1 both count as no id; in either case gridMode ends true.
            if (initialId != null && initialId != -1L) {
                activity.scheduleRestore(initialId);
                // When a selection already exists, setDetailFragment(null) is called after the
                // restore is scheduled.
                if (activity.hasSelection) {
                    activity.setDetailFragment(null);
                }
            } else {
                activity.resetProfilePlaceholder();
            }
            activity.gridMode = true;
            }
            break;
            default: {
            Long activeId = (Long)value;
            final FilmsActivity activity = this.activity;
            // Search state is cleared before any check, so the redirect path drops it too.
            activity.clearSearchState();
            Long profileId = (Long)activity.profileSession.userIdLiveData.getValue();
            // Example: profile id 4 with active id -1 fails this test. With no prior selection,
            // the intro activity replaces the task and this activity finishes; with one, the
            // change is ignored.
            if (profileId == null || profileId == -1L || activeId == null || activeId == -1L) {
                if (!activity.hasSelection) {
                    Intent intent = new Intent(activity, AppIntroActivity.class);
                    // NEW_TASK | CLEAR_TOP | CLEAR_TASK
                    intent.addFlags(335577088);
                    activity.startActivity(intent);
                    activity.finish();
                }
                return;
            }
            activity.schedulePreloadCounts();
            // The first valid pair sets hasSelection and hands both ids to TaskRunnable2 kind 5 on
            // the executor; later pairs take the rebuild path below.
            if (!activity.hasSelection) {
                activity.hasSelection = true;
                activity.executor.execute(new TaskRunnable2(activity, activeId, profileId, 5));
            } else {
                String targetContentType = null;
                // targetContentType prefers pendingQuery over contentType. It stays null unless
                // toPrefContentType yields "films" or "series", ignoring case.
                if (!TextUtils.isEmpty(activity.pendingQuery)) {
                    String prefType = FilmsActivity.toPrefContentType(activity.pendingQuery);
                    if ("films".equalsIgnoreCase(prefType) || "series".equalsIgnoreCase(prefType)) {
                        targetContentType = prefType;
                    }
                }
                if (targetContentType == null && !TextUtils.isEmpty(activity.contentType)) {
                    String prefType = FilmsActivity.toPrefContentType(activity.contentType);
                    if ("films".equalsIgnoreCase(prefType) || "series".equalsIgnoreCase(prefType)) {
                        targetContentType = prefType;
                    }
                }
                // Everything the old selection filled is dropped before a new detail fragment is
                // chosen: caches, item lists, adapter data and the grouped position.
                activity.cache.clear();
                activity.cacheMap.clear();
                activity.cacheKey = null;
                activity.requestCounter.incrementAndGet();
                activity.allItems.clear();
                activity.pendingItems.clear();
                activity.contentAdapter = null;
                activity.groupedPosition = 0;
                if (activity.groupAdapter != null) {
                    activity.groupAdapter.notifyDataSetChanged();
                }
                if (activity.groupAdapter2 != null) {
                    activity.groupAdapter2.updateGroups(new ArrayList<>());
                    activity.groupAdapter2.updateCounts(null, null);
                }
                activity.clearDetails();
                String currentGroupName = activity.currentGroupName;
                String historyLabel = activity.getString(R.string.text_historique_de_lecture);
                // Favorites wins over history. E.g. group "Favoris" gives FilmsCommand kind 0
                // whatever the content type. Group "Action" with toPrefContentType giving "films"
                // gives FilmsStringRunnable(activity, "films", 2), and any other type gives
                // FilmsActivityTask 24.
                boolean wasFavorites = "Favoris".equalsIgnoreCase(currentGroupName) || activity.isFavoritesView;
                boolean wasHistory = historyLabel.equalsIgnoreCase(currentGroupName) || activity.isHistoryView;
                String prefContentType = FilmsActivity.toPrefContentType(activity.contentType);
                activity.setDetailFragment(wasFavorites
                    ? new FilmsCommand(activity, 0)
                    : wasHistory
                    ? new FilmsCommand(activity, 1)
                    : !"films".equalsIgnoreCase(prefContentType) && !"series".equalsIgnoreCase(prefContentType)
                    ? new FilmsActivityTask(activity, 24)
                    : new FilmsStringRunnable(activity, prefContentType, 2));
                // Content loads immediately only when animationsEnabled is set and a films or
                // series target was found.
                if (activity.animationsEnabled && !TextUtils.isEmpty(targetContentType)) {
                    activity.loadContent(targetContentType, 0L, false, null);
                }
            }
            }
            break;
        }
    }
}
