package com.albevo.wave_iptv;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.media3.exoplayer.audio.g_2;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.lookup.SortKeyExtractor;
import app.ui.DataSource;
import app.ui.FilmsAdapter;
import app.ui.FilmsActivityTask;
import app.ui.FilmsFilterDialogListener;
import app.ui.FilmsGroupsAdapter;
import app.ui.FilmsListener;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;

import app.history.FilmHistoryAdapter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import app.auth.SessionManager;
import app.util.MultiTypeHandler;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {

    public DataSource secondaryDataSource;
    public h_2 backgroundManager;
    public ShapeableImageView posterImage;
    public GroupDao groupDao;
    public GridLayoutManager gridLayoutManager;
    public TextView countText;
    public GroupVisibilityDao groupVisibilityDao;
    public WeakReference activityRef;
    public LinearLayout contentLayout;
    public String contentFilter;
    public int expandedMenuWidth;
    public TextView subtitleText;
    public int collapsedMenuWidth;
    public DrawerLayout drawerLayout;
    public float menuTranslationOffset;
    public RecyclerView contentRecycler;
    public String contentType;
    public String cacheKey;
    public ImageButton menuButton;
    public View sideMenuView;
    public RecyclerView groupRecycler;
    public View detailPanel;
    public TextView countLabel;
    public View filterView;
    public FilmsGroupsAdapter groupAdapter2;
    public ExecutorService executor;
    public Handler uiHandler;
    public DataSource dataSource;
    public FilmsAdapter filmsAdapter;
    public RecyclerView recyclerView;
    public String currentGroupName;
    public ImageView posterView;
    public FilmHistoryAdapter historyAdapter;
    public TextView durationText;
    public BroadcastReceiver networkReceiver;
    public TextView titleText;
    public TextView yearText;
    public TextView seasonText;
    public RatingBar ratingBar;
    public boolean contentLoaded2;
    public final Handler backgroundHandler;
    public View focusedView;
    public long currentGroupId;
    public boolean isFiltered;
    public boolean gridMode;
    public long lastLoadTime;
    public long autoScrollDeadline;
    public volatile boolean cancelled;
    public final AtomicLong requestCounter;
    public boolean focusRestored;
    public final Handler cancelHandler;
    public final ArrayList allItems;
    public int loadedCount;
    public boolean isEnabled;
    public boolean groupedLoaded;
    public boolean isFavoritesView;
    public String favoriteType;
    public boolean isCustomOrder;
    public String activeFilter;
    /**
     * Reads that copy a cached list synchronize on this map as well as using its own thread
     * safety.
     */
    public final ConcurrentHashMap groupCache2;
    public boolean filterActive;
    public boolean isDrawerOpen;
    public boolean isHistoryView;
    public boolean isLoading2;
    public boolean animationsEnabled;
    public long lastItemId;
    public final AtomicLong requestCounter2;
    public boolean isVisibleToUser;

    // Items without a positive sort value always go last, whatever the order.
    public static int compareSortValues(Object first, Object second, boolean ascending) {
        int firstValue = extractSortValue(first);
        int secondValue = extractSortValue(second);
        boolean firstMissing = firstValue <= 0;
        boolean secondMissing = secondValue <= 0;
        if (firstMissing && secondMissing) {
            return 0;
        }
        if (firstMissing) {
            return 1;
        }
        if (secondMissing) {
            return -1;
        }
        int compare = Integer.compare(firstValue, secondValue);
        // Descending order flips only values that are present, so missing ones still sort last.
        // Example: 3 vs 7 is negative ascending and positive descending.
        return !ascending ? -compare : compare;
    }

    // Index in the next grid row at the same column, clamped to the last item; -1 when there is no next row.
    public static int nextGridIndex(int i, int i2, int i3) {
        // A negative index, an index past the item count, or a non-positive column count gives -1.
        if (i < 0 || i >= i3 || i2 <= 0) {
            return -1;
        }
        // Example with 3 columns and 10 items: index 4 is in row 1, the next row starts at 6 and
        // the result is 7. Index 8 targets 11, which is clamped to the last item, 9.
        int i4 = (i / i2) + 1;

        int i5 = i4 * i2;
        // The next row would start past the end, so the index is already in the last row.
        if (i5 >= i3) {
            return -1;
        }
        return Math.min(i3 - 1, (i5 + i2) - 1) < i5 + (i % i2) ? Math.min(i3 - 1, (i5 + i2) - 1) : i5 + (i % i2);
    }

    /**
     * Group id -1000 is treated as the all-groups selection. Compare ids through this helper.
     */
    public static boolean isAllGroups(long j) {
        return j == -1000;
    }

    /**
     * Null, blank and unknown fields fall back to "date_ajout". Locale.ROOT keeps lowercasing the
     * same on every device locale; for example " Nom " becomes "nom".
     */
    public static String normalizeSortField(String sortField) {
        if (sortField == null) {
            return "date_ajout";
        }
        String normalized = sortField.trim().toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "nom":
            case "note":
            case "type":
            case "date_ajout":
            case "ordre_playlist":
            case "date_sortie":
                return normalized;
            default:
                return "date_ajout";
        }
    }

    // Retries up to 5 times with a growing delay while the database is locked.
    public static void runWithDbRetry(Runnable runnable) {
        long delayMs = 50L;
        int attempt = 1;
        // The runnable may run up to five times, so it must tolerate being repeated after a
        // partial run. Only a locked database is retried; any other exception leaves at once.
        while (attempt <= 5) {
            try {
                runnable.run();
                return;
            } catch (SQLiteDatabaseLockedException e) {
                if (attempt == 5) {
                    throw e;
                }
                m_2.m(attempt, "Database locked (attempt ", "/5)", "FilmsActivity");
                SystemClock.sleep(delayMs);
                // Sleeps are 50, 100, 200 and 400 ms, about 750 ms in all before the fifth
                // attempt. The 1000 ms cap is never reached within five attempts. The sleep blocks
                // the calling thread.
                delayMs = Math.min(delayMs * 2L, 1000L);
                attempt++;
            }
        }
    }

    /**
     * Null, "films" and any other value map to "VOD".
     */
    public static String toDbContentType(String type) {
        if ("series".equalsIgnoreCase(type)) {
            return "SERIE";
        }
        if ("live".equalsIgnoreCase(type)) {
            return "LIVE";
        }
        return "VOD";
    }

    public static String toSectionName(String type) {
        if (type == null) {
            return "films";
        }
        if ("VOD".equalsIgnoreCase(type)) {
            return "films";
        }
        if ("SERIE".equalsIgnoreCase(type)) {
            return "series";
        }
        if ("LIVE".equalsIgnoreCase(type)) {
            return "chaines";
        }
        // Unknown types are lowercased with the default locale, unlike toPrefContentType, which
        // uses Locale.US.
        return type.toLowerCase();
    }

    // First unwatched episode after the given one; falls back to the first episode of the first season.
    public static EpisodeEntity findNextEpisode(AppDatabase database, long playlistId, long profileId, int seriesId, int season, int episode) {
        ArrayList seasons = database.episodeDao().getSeasonNumbers(String.valueOf(seriesId));
        Collections.sort(seasons);
        boolean startFound = season == 0 && episode == 0;
        for (Integer seasonNumber : (ArrayList<Integer>) seasons) {
            int seasonValue = seasonNumber;
            if (seasonValue < season) {
                continue;
            }
            ArrayList episodes = database.episodeDao().getEpisodes(seasonValue, String.valueOf(seriesId));
            Collections.sort(episodes, Comparator.comparingInt(new SortKeyExtractor(10)));
            for (EpisodeEntity candidate : (ArrayList<EpisodeEntity>) episodes) {
                if (startFound) {
                    EpisodeProgressEntity progress = database.episodeProgressDao().getProgress(playlistId, profileId, candidate.id);
                    if (progress != null && progress.isWatched()) {
                        continue;
                    }
                    return candidate;
                }
                if (seasonValue == season && candidate.episodeNumber == episode) {
                    // The start flag is set after the watched check, so the match itself is
                    // skipped and the search begins at the next episode, possibly in a later
                    // season.
                    startFound = true;
                }
            }
        }
        // This fallback also covers a starting episode that was never found and a series whose
        // later episodes are all watched. It ignores watched state and returns null when there are
        // no seasons or the first season has no episodes.
        if (!seasons.isEmpty()) {
            EpisodeDao dao = database.episodeDao();
            String seriesKey = String.valueOf(seriesId);
            ArrayList episodes = dao.getEpisodes((Integer) seasons.get(0), seriesKey);
            if (!episodes.isEmpty()) {
                Collections.sort(episodes, Comparator.comparingInt(new SortKeyExtractor(10)));
                return (EpisodeEntity) episodes.get(0);
            }
        }
        return null;
    }

    public static String toPrefContentType(String contentType2) {
        if ("VOD".equalsIgnoreCase(contentType2)) {

            return "films";
        }
        // Both the singular and plural spellings map to "series".
        if ("SERIE".equalsIgnoreCase(contentType2) || "SERIES".equalsIgnoreCase(contentType2)) {
            return "series";
        }
        if ("LIVE".equalsIgnoreCase(contentType2)) {
            return "live";
        }
        if (contentType2 != null) {
            return contentType2.toLowerCase(Locale.US);
        }
        // Null maps to "films".
        return "films";
    }

    public static int countCurrentItems(FilmsActivity activity) {
        AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
        long playlistId = SessionManager.getInstance(activity).getPlaylistId();
        long profileId = SessionManager.getInstance(activity).getProfileId();
        int count = 0;
        // A playlist or profile id of -1 gives 0. This method queries the database on the calling
        // thread.
        if (playlistId != -1L && profileId != -1L) {
            ArrayList items = activity.allItems;
            if (activity.isFavoritesView) {
                FilmsAdapter adapter = activity.filmsAdapter;
                count = adapter != null ? adapter.items.size() : items.size();
            } else if (activity.isHistoryView) {
                FilmHistoryAdapter history = activity.historyAdapter;
                if (history != null) {
                    count = history.getEntryCount();
                } else {
                    FilmsAdapter adapter = activity.filmsAdapter;
                    count = adapter != null ? adapter.items.size() : items.size();
                }
            } else if (activity.contentType != null && activity.currentGroupName != null) {
                // For all groups, only "films" and "series" are counted. Any other content type
                // stays 0.
                if (isAllGroups(activity.currentGroupId)) {
                    if (activity.contentType.equals("films")) {
                        count = database.filmDao().countAll(playlistId, profileId);
                    } else if (activity.contentType.equals("series")) {
                        count = database.seriesDao().countAll(playlistId, profileId);
                    }
                } else {
                    GroupEntity group = database.groupDao().getById(activity.currentGroupId);
                    if (activity.contentType.equals("films")) {
                        // Custom groups are counted by playlist alone, other groups by playlist
                        // and profile.
                        count = group != null && group.isCustom()
                                ? database.filmDao().countInCustomGroup(playlistId, activity.currentGroupId)
                                : database.filmDao().countInGroup(playlistId, profileId, activity.currentGroupId);
                    } else if (activity.contentType.equals("series")) {
                        count = group != null && group.isCustom()
                                ? database.seriesDao().countInCustomGroup(playlistId, activity.currentGroupId)
                                : database.seriesDao().countInGroup(playlistId, profileId, activity.currentGroupId);
                    }
                }
            }
        }
        return count;
    }

    public static void updateMenuWidth(FilmsActivity activity) {
        View menuView = activity.findViewById(com.apollogroup.tvplayer.R.id.static_menu);
        if (menuView != null) {
            boolean isFocused = activity.isMenuFocused();
            ViewGroup.LayoutParams layoutParams = menuView.getLayoutParams();
            // The expanded state shifts the drawer by the menu width plus menuTranslationOffset.
            // The collapsed state shifts it by the menu width alone, which is 0 while the menu is
            // hidden.
            if (isFocused) {
                layoutParams.width = activity.expandedMenuWidth;
                menuView.setLayoutParams(layoutParams);
                activity.showMenuLabels();
                if (activity.drawerLayout != null) {
                    activity.drawerLayout.setTranslationX(activity.getSideMenuWidth() + activity.menuTranslationOffset);
                }
            } else {

                layoutParams.width = activity.collapsedMenuWidth;
                menuView.setLayoutParams(layoutParams);
                activity.hideMenuLabels();
                if (activity.drawerLayout != null) {
                    activity.drawerLayout.setTranslationX(activity.getSideMenuWidth());
                }
            }

        }
    }

    // Copies the slice [offset, offset + limit) of the list; a limit of 0 or less takes the rest of it.
    public static ArrayList slicePage(int limit, int offset, List list) {
        // Example: limit 20 and offset 40 on 50 items copies items 40 to 49. An offset at or past
        // the end gives an empty list. The result is a copy, not a view, so the caller may change
        // it.
        if (!list.isEmpty() && offset < list.size()) {
            int size = list.size();
            int end = limit > 0 ? Math.min(list.size(), limit + offset) : size;
            return new ArrayList<>(list.subList(offset, end));
        }
        return new ArrayList<>();
    }

    public final List getCachedGroup(String key) {
        ArrayList copy;
        // The read and the copy happen under the cache lock, so callers iterate outside it without
        // seeing later changes.
        synchronized (groupCache2) {
            List cached = (List) groupCache2.get(key);
            if (cached == null || cached.isEmpty()) {
                // This empty list is immutable, so callers must not add to what is returned.
                return Collections.emptyList();
            }
            copy = new ArrayList<>(cached);
        }
        return copy;
    }

    public final void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.apollogroup.tvplayer.R.style.AlertDialogTheme);
        View dialogView = getLayoutInflater().inflate(com.apollogroup.tvplayer.R.layout.favorites_filter_dialog, (ViewGroup) null);
        builder.setView(dialogView);

        TextView titleView2 = (TextView) dialogView.findViewById(com.apollogroup.tvplayer.R.id.filterDialogTitle);
        if (titleView2 != null) {
            titleView2.setText(com.apollogroup.tvplayer.R.string.dialog_filtrer_lhistorique);
        }
        View filterAll = dialogView.findViewById(com.apollogroup.tvplayer.R.id.filterAll);
        View filterMovies = dialogView.findViewById(com.apollogroup.tvplayer.R.id.filterMovies);
        View filterSeries = dialogView.findViewById(com.apollogroup.tvplayer.R.id.filterSeries);

        java.util.ArrayList arrayList = new java.util.ArrayList();
        arrayList.add(filterAll);
        arrayList.add(filterMovies);
        arrayList.add(filterSeries);
        linkFocusChain(arrayList);

        final ImageView checkAll = (ImageView) dialogView.findViewById(com.apollogroup.tvplayer.R.id.checkAll);
        final ImageView checkMovies = (ImageView) dialogView.findViewById(com.apollogroup.tvplayer.R.id.checkMovies);
        final ImageView checkSeries = (ImageView) dialogView.findViewById(com.apollogroup.tvplayer.R.id.checkSeries);

        // activeFilter must not be null. The listener indices 0, 1 and 2 follow the all, films,
        // series order used for the focus chain.
        showFilterCheck(checkAll, checkMovies, checkSeries, activeFilter);
        final AlertDialog dialog = builder.create();
        filterAll.setBackgroundResource(activeFilter.equals("all") ? com.apollogroup.tvplayer.R.drawable.dialog_item_selected_background : com.apollogroup.tvplayer.R.drawable.static_menu_item_selector);
        filterMovies.setBackgroundResource(activeFilter.equals("films") ? com.apollogroup.tvplayer.R.drawable.dialog_item_selected_background : com.apollogroup.tvplayer.R.drawable.static_menu_item_selector);
        filterSeries.setBackgroundResource(activeFilter.equals("series") ? com.apollogroup.tvplayer.R.drawable.dialog_item_selected_background : com.apollogroup.tvplayer.R.drawable.static_menu_item_selector);
        filterAll.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 0));
        filterMovies.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 1));
        filterSeries.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 2));
        dialog.show();
        if (dialog.getWindow() != null) {
            // A ColorDrawable of 0 makes the window background transparent, leaving only the
            // dialog layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        if (activeFilter.equals("all")) {
            filterAll.requestFocus();
        } else if (activeFilter.equals("films")) {
            filterMovies.requestFocus();
        } else if (activeFilter.equals("series")) {
            filterSeries.requestFocus();
        } else {
            filterAll.requestFocus();
        }
    }

    // Results of an outdated database request are dropped without running the callback.
    public final void updateGroupAdapter(final ArrayList groups, final String type, boolean isFromDb, final long currentRequestId, Runnable onComplete) {
        int groupsCount;
        String resourceName;
        // Only database results are checked against the request counter. Results from other
        // sources are always applied.
        if (isFromDb && this.requestCounter2.get() != currentRequestId) {
            return;
        }
        if (this.groupRecycler != null && !isFinishing() && !isDestroyed()) {
            preloadMediaGroupCounts();
            if (this.groupAdapter2 == null) {
                this.groupAdapter2 = new FilmsGroupsAdapter(this, this, groups, new MultiTypeHandler(this, 14));
                this.groupRecycler.setAdapter(this.groupAdapter2);
            } else if (!groupListsEqual(this.groupAdapter2.groups, groups)) {
                this.groupAdapter2.updateGroups(new ArrayList<>(groups));
            }

            this.groupAdapter2.notifyDataSetChanged();

            // The selection task is queued only when these groups match the content type on
            // screen.
            if (this.currentGroupName != null && this.contentType != null && this.contentType.equals(type)) {
                if (this.executor != null && !this.executor.isShutdown()) {
                    this.executor.execute(new FilmsActivityTask(this, 1));
                } else {
                    Log.w("FadeMove", "setupIntegratedMenuAdapter: executor unavailable, skip selection");
                }
            }
        }
        // The count label and the callback run even when the activity is finishing or has no group
        // list.
        groupsCount = groups.size();
        if (this.countLabel != null) {
            if (type.equals("films")) {
                resourceName = "groupes_films";
            } else {
                resourceName = "groupes_series";
            }
            String groupsText = getString(getResources().getIdentifier(resourceName, "string", getPackageName()));
            this.countLabel.setText(groupsText + " (" + groupsCount + ")");
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }

    public final float getSideMenuWidth() {
        View sideMenu = this.sideMenuView;
        if (sideMenu == null) {
            return 0.0f;
        }
        if (sideMenu.getVisibility() != View.VISIBLE) {
            return 0.0f;
        }
        // An explicit layout width wins over the measured one. MATCH_PARENT and WRAP_CONTENT are
        // negative, so they fall through to the measured width, which is 0 before layout.
        ViewGroup.LayoutParams layoutParams = this.sideMenuView.getLayoutParams();
        if (layoutParams != null) {
            int width = layoutParams.width;
            if (width > 0) {
                return width;
            }
        }
        int width = this.sideMenuView.getWidth();
        if (width > 0) {
            return width;
        }
        return 0.0f;
    }

    public final void saveLastGroupSelection(String groupName, String prefContentType) {
        // A null group or type saves nothing.
        if (groupName == null || prefContentType == null) {
            return;
        }
        String normalizedType2 = toPrefContentType(prefContentType);
        try {
            // This uses the "WaveIPTVPrefs" file, while the last screen and the metadata-panel
            // setting live in "IPTVPrefs".
            SharedPreferences.Editor editor2 = getSharedPreferences("WaveIPTVPrefs", 0).edit();
            replaceStringPreference(editor2, "lastGroup", groupName);

            replaceStringPreference(editor2, "lastContentType", normalizedType2);

            // Per-type keys are written only for films and series. Other types update just the
            // generic keys.
            if ("films".equalsIgnoreCase(normalizedType2)) {

                replaceStringPreference(editor2, "lastGroup_films", groupName);
            } else if ("series".equalsIgnoreCase(normalizedType2)) {

                replaceStringPreference(editor2, "lastGroup_series", groupName);
            }
            editor2.apply();
            Log.d("FilmsActivity", "persistLastGroupSelection: saved group='" + groupName + "' type=" + normalizedType2);
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistLastGroupSelection: unable to persist selection", e);
        }
    }

    public final void showLockedGroup(GroupEntity group) {
        String name = getGroupLabel(group);
        // The list is hidden and details are cleared, so only the locked placeholder stays
        // visible.
        this.contentLoaded2 = true;
        if (this.durationText != null) {
            this.durationText.setText(getString(com.apollogroup.tvplayer.R.string.text_group_locked_placeholder, name));
            this.durationText.setVisibility(View.VISIBLE);
        }
        if (this.recyclerView != null) {
            this.recyclerView.setVisibility(View.GONE);
        }
        clearDetails();
    }

    public final String getGroupDisplayName(GroupEntity group) {
        if (group == null) {
            return getString(com.apollogroup.tvplayer.R.string.custom_groups_header_title);
        }
        String custom = group.getCustomName();
        // A blank custom name falls back to the original name, and a blank original name falls
        // back to the header title.
        if (custom == null || custom.trim().isEmpty()) {
            custom = group.getOriginalName();
        }
        if (custom == null || custom.trim().isEmpty()) {
            return getString(com.apollogroup.tvplayer.R.string.custom_groups_header_title);
        }
        return custom;
    }

    // Best effort: a failure to save the last screen is ignored.
    public final void saveLastScreen(String screen) {
        try {
            getSharedPreferences("IPTVPrefs", 0).edit().putString("last_screen", screen).apply();

        } catch (Exception e) {
        }
    }

    public final void updateDrawerState(boolean open) {
        // Nothing happens while custom ordering is active.
        if (isCustomOrder) {
            return;
        }
        g_2 action = new g_2(6, this, open);
        if (this.drawerLayout != null && this.drawerLayout.isOpen()) {
            this.drawerLayout.close();
        }
        if (this.animationsEnabled) {
            hideThen(action);
        } else {
            action.run();
        }
    }

    public final void updateMetadataVisibility() {
        View view = findViewById(com.apollogroup.tvplayer.R.id.rlSelectedFilmDetails);
        if (view == null) {
            return;
        }
        // The panel hides only for a filtered all-groups view with the preference on; 8 is GONE
        // and 0 is VISIBLE.
        boolean hidePanel = this.isFiltered && isAllGroups(this.currentGroupId) && getSharedPreferences("IPTVPrefs", 0).getBoolean("vod_hide_metadata_panel", false);
        int targetVisibility = hidePanel ? 8 : 0;

        // Visibility is set only on a change, so a repeated call does not request a new layout.
        if (view.getVisibility() != targetVisibility) {
            view.setVisibility(targetVisibility);
        }
    }

    public final com.bumptech.glide.request.RequestOptions buildPosterRequestOptions() {
        int placeholderWidth = getResources().getDimensionPixelSize(com.apollogroup.tvplayer.R.dimen.vod_grid_poster_inner_width);
        int placeholderHeight = getResources().getDimensionPixelSize(com.apollogroup.tvplayer.R.dimen.vod_grid_poster_height);

        // Measured poster sizes replace the dimension defaults only once the view has been laid
        // out.
        if (this.posterView != null) {
            if (this.posterView.getWidth() > 0) {
                placeholderWidth = this.posterView.getWidth();
            }
            if (this.posterView.getHeight() > 0) {
                placeholderHeight = this.posterView.getHeight();
            }
        }

        com.bumptech.glide.request.BaseRequestOptions options = (com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        com.bumptech.glide.load.DecodeFormat decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565;
        com.bumptech.glide.request.BaseRequestOptions formatOptions = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) options.set(com.bumptech.glide.load.resource.bitmap.Downsampler.DECODE_FORMAT, decodeFormat).set(com.bumptech.glide.load.resource.gif.GifOptions.DECODE_FORMAT, decodeFormat)).skipMemoryCache(false);
        return (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) formatOptions.set(com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.TIMEOUT, 30000)).override(placeholderWidth, placeholderHeight)).centerCrop();
    }

    public final void saveSortOrder(boolean z) {
        try {
            // The value goes under the profile-scoped key, and the old unscoped key is removed in
            // the same edit.
            getSharedPreferences("WaveIPTVPrefs", 0).edit().putBoolean(scopeKeyToProfile("vod_sort_ascending"), z).remove("vod_sort_ascending").apply();

        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortOrderPreference: unable to persist sort order", e);
        }
    }

    public final void showMenuLabels() {
        int[] arr = {com.apollogroup.tvplayer.R.id.tvMenuProfileName, com.apollogroup.tvplayer.R.id.tvMenuFilmsText,
                com.apollogroup.tvplayer.R.id.tvMenuSeriesText, com.apollogroup.tvplayer.R.id.tvMenuMyWaveText,
                com.apollogroup.tvplayer.R.id.tvMenuChainesText, com.apollogroup.tvplayer.R.id.tvMenuFavorisText,
                com.apollogroup.tvplayer.R.id.tvMenuHistoryText, com.apollogroup.tvplayer.R.id.tvMenuSearchText,
                com.apollogroup.tvplayer.R.id.tvMenuSettingsText};
        for (int i : arr) {
            TextView textView = (TextView) findViewById(i);
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                // Alpha is reset along with visibility, so labels come back fully opaque whatever
                // alpha they had.
                textView.setAlpha(1.0f);
            }
        }
    }
}
