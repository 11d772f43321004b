package com.albevo.wave_iptv;

import app.dao.SerieDaoImpl;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o1_2;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import app.ui.FilmsListener;
import app.ui.FilmsAdapter;
import app.ui.ViewUpdateTask;
import app.ui.CacheConfig;
import app.ui.GridController;
import app.ui.DataSource;
import app.ui.FilmsGroupsAdapter;
import app.ui.ChannelHistoryManager;
import app.ui.GroupData;
import app.ui.ThreadPriorityRunnable;
import app.ui.EntityListAdapter;
import app.ui.BackgroundTaskRunnable;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;

import app.tmdb.ApiClient;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.auth.ActiveUserResolver;
import app.auth.SessionManager;

import app.filter.FilmFilter;
import app.history.FilmHistoryAdapter;
import app.util.ValueHolder;

/**
 * Screen listing films and series. The static helpers below build the "movie:"/"serie:" keys, load
 * per-key timestamps from favorites, history and custom groups, sort items by those timestamps,
 * and wire D-pad focus between views.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public AnimatorSet animatorSet;
    public DataSource hideRunnable;
    public h_2 scrollListener;
    public ShapeableImageView posterImage;
    public GroupDao groupDao;
    public ViewUpdateTask viewUpdateTask;
    public GridLayoutManager gridLayoutManager;
    public TextView countText;
    public GroupVisibilityDao groupVisibilityDao;
    public WeakReference activityRef;
    public LinearLayout contentLayout;
    public String currentTitle;
    public View staticMenuView;
    public String cacheKey;
    public TextView[] menuTextViews;
    public AlertDialog alertDialog;
    public SearchView searchView;
    public AnimatorSet focusAnimatorSet;
    public UpdateViewModel updateViewModel;
    public View menuView;
    public int expandedMenuWidth;
    public TextView historyIndicator;
    public int collapsedMenuWidth;
    public DrawerLayout drawerLayout;
    public float menuTranslationOffset;
    public RecyclerView groupRecycler;
    public String currentGroupName;
    public String previousCategory;
    public ImageButton menuButton;
    public View drawerToggleButton;
    public ImageButton backButton;
    public View filterView;
    public View headerView;
    public EntityListAdapter groupAdapter1;
    public View leftPanel;
    public RecyclerView secondaryRecycler;
    public View detailPanel;
    public TextView countLabel;
    public View bottomBar;
    public View drawerMenuButton;
    public FrameLayout container;
    public View activeFocusView;
    public TextView filmsMenuLabel;
    public TextView chainesMenuLabel;
    public GroupData contentAdapter;
    public ApiClient currentDetailItem;
    public View emptyView;
    public FilmsGroupsAdapter groupAdapter2;
    public ExecutorService executor;
    public Handler delayHandler;
    public Handler loadHandler;
    public DataSource listAdapter;
    public int lastTouchX;
    public int lastTouchY;
    public AppDatabase database;
    public int lastVisiblePosition;
    public SerieDaoImpl dataObserver;
    public int dirtyCount;
    public FilmsAdapter filmsAdapter;
    public boolean exitPending;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public String categoryId;
    public String categoryName;
    public ValueAnimator fadeAnimator;
    public View loadingView;
    public AnimatorSet fadeAnimatorSet;
    public ImageView posterView;
    public View errorView;
    public FilmHistoryAdapter historyAdapter;
    public TextView titleText;
    public GridController connectivityReceiver;
    public TextView yearText;
    public TextView favoritesIndicator;
    public TextView genreText;
    public BroadcastReceiver networkReceiver;
    public BackgroundTaskRunnable backgroundTask;
    public TextView castText;
    public TextView directorText;
    public ThreadPriorityRunnable contentSource;
    public h_2 groupScrollListener;
    public TextView ageText;
    public View overlayView;
    public TextView durationText;
    public i_2 audioSink;
    public TextView countryText;
    public SessionManager profileSession;
    public TextView subtitleText;
    public ActiveUserResolver profileSwitcher;
    public UserDao userDao;
    public RatingBar ratingBar;
    public final HashMap cache;
    public boolean isDrawerOpen;
    public final Handler uiHandler;
    public View focusedView;
    public long currentGroupId;
    public boolean isFiltered;
    public boolean groupedExpanded;
    public final ArrayList allItems;
    public boolean isHistoryView;
    public long lastItemId;
    public long autoScrollDeadline;
    public final Set activeKeys;
    public volatile boolean isLoading;
    public final AtomicLong requestCounter;
    public final ChannelHistoryManager filmsLoader;
    public int animationStartValue;
    public boolean isSelected;
    public boolean animationsEnabled;
    public String sortType;
    public int lastPosition;
    public final Handler backgroundHandler;
    public final Handler mainHandler;
    public final ArrayList pendingItems;
    public boolean isConnected;
    public int lastScrollPosition;
    public boolean isFavoritesView;
    public boolean groupsLoading;
    public int loadedPage;
    public int pageSize;
    public boolean groupsChanged;
    public boolean confirmShown;
    public boolean focusLocked;
    public int focusedGroupIndex;
    public boolean hasSelection;
    public int focusedPosition;
    public long lastClickTime;
    public int retryCount;
    public final HashMap positionMap;
    public boolean hasPendingEmptyState;
    public int currentPage;
    public int focusedIndex;
    public boolean isSchedulingLoad;
    public boolean exitConfirmed;
    public String activeFilter;
    public boolean groupedLoaded;
    public String favoriteType;
    public final ConcurrentHashMap itemCounts;
    public final ValueHolder loadState;
    public final ConcurrentHashMap groupCounts;
    public final ExecutorService serialExecutor;
    public final ArrayList scheduledTasks;
    public boolean menuOpening;
    public boolean menuClosing;
    public boolean searchActive;
    public boolean sortDialogShown;
    public boolean restoringFocus;
    public boolean scrollPending;
    public boolean refreshPending;
    public boolean gridMode;
    public boolean menuExpanded;
    public boolean focusPending;
    public boolean detailShown;
    public boolean initialized;
    public volatile boolean isDestroyed;
    public volatile boolean reloadRequested;
    public final o1_2 recyclerCallback;
    public boolean historyLoaded;
    public boolean favoritesLoaded;
    public ArrayList pendingGroups;
    public long lastSelectedId;
    public int pendingCount;
    public boolean autoScrollEnabled;
    public long lastMenuClickTime;
    public long lastScrollTime;
    public long lastBackTime;
    public long lastLoadTime;
    public int lastItemCount;
    public final Handler autoHideHandler;
    public String pendingQuery;
    public final Handler cancelHandler;
    public final AtomicLong syncCounter;
    public volatile boolean syncRunning;
    public final Handler focusHandler;
    public boolean focusRestored;
    public boolean keyboardShown;
    public boolean userSwitched;
    public final Handler scrollHandler;
    public boolean firstResume;
    public long lastSyncTime;
    public final GridController firstGridTask;
    public final GridController secondGridTask;
    public final GridController thirdGridTask;
    public final ValueHolder scrollState;

    /**
     * Defaults: sort by "date_ajout", filters "all", ids -1L and positions -1. The no-argument
     * Handlers bind to the looper of the constructing thread, which is the main thread for an
     * activity.
     */
    public FilmsActivity() {
        new ArrayList<>();
        cache = new HashMap<>();
        isDrawerOpen = false;
        uiHandler = new Handler(Looper.getMainLooper());
        focusedView = null;
        currentGroupId = -1L;
        isFiltered = false;
        groupedExpanded = false;
        allItems = new ArrayList<>();
        isHistoryView = false;
        lastItemId = -1L;
        autoScrollDeadline = 0L;
        activeKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
        isLoading = false;
        requestCounter = new AtomicLong();
        filmsLoader = new ChannelHistoryManager(this, 11);
        animationStartValue = 0;
        isSelected = false;
        animationsEnabled = false;
        sortType = "date_ajout";
        lastPosition = -1;
        backgroundHandler = new Handler();
        mainHandler = new Handler();
        pendingItems = new ArrayList<>();
        isConnected = true;
        lastScrollPosition = 0;
        isFavoritesView = false;
        groupsLoading = false;
        loadedPage = 0;
        pageSize = 0;
        groupsChanged = false;
        confirmShown = false;
        focusLocked = false;
        focusedGroupIndex = 0;
        hasSelection = false;
        focusedPosition = -1;
        lastClickTime = 0L;
        retryCount = 0;
        positionMap = new HashMap<>();
        hasPendingEmptyState = false;
        currentPage = 0;
        focusedIndex = -1;
        isSchedulingLoad = false;
        exitConfirmed = false;
        activeFilter = "all";
        groupedLoaded = false;
        favoriteType = "all";
        itemCounts = new ConcurrentHashMap<>();
        loadState = new ValueHolder(0);
        groupCounts = new ConcurrentHashMap<>();
        serialExecutor = Executors.newSingleThreadExecutor();
        scheduledTasks = new ArrayList<>();
        menuOpening = false;
        menuClosing = false;
        searchActive = false;
        sortDialogShown = false;
        restoringFocus = false;
        scrollPending = false;
        refreshPending = false;
        gridMode = false;
        menuExpanded = true;
        focusPending = true;
        detailShown = false;
        initialized = false;
        isDestroyed = false;
        reloadRequested = false;
        recyclerCallback = new o1_2(this, 2);
        historyLoaded = false;
        favoritesLoaded = false;
        pendingGroups = new ArrayList<>();
        lastSelectedId = -1L;
        pendingCount = 0;
        autoScrollEnabled = false;
        lastMenuClickTime = 0L;
        lastScrollTime = Long.MIN_VALUE;
        lastBackTime = 0L;
        lastLoadTime = 0L;
        lastItemCount = 0;
        autoHideHandler = new Handler(Looper.getMainLooper());
        pendingQuery = "";
        cancelHandler = new Handler(Looper.getMainLooper());
        syncCounter = new AtomicLong(0L);
        syncRunning = false;
        focusHandler = new Handler(Looper.getMainLooper());
        focusRestored = false;
        keyboardShown = false;
        userSwitched = false;
        scrollHandler = new Handler(Looper.getMainLooper());
        firstResume = true;
        lastSyncTime = 0L;
        firstGridTask = new GridController(this, 5);
        secondGridTask = new GridController(this, 0);
        thirdGridTask = new GridController(this, 1);
        scrollState = new ValueHolder(0);
    }

    /**
     * Only TextView leaves change alpha; other leaf views such as images keep theirs. Any running
     * animation is cancelled first so an earlier fade cannot finish after this call and override
     * the new value.
     */
    public static void setAlphaRecursive(View view, float v, long duration, boolean animate) {
        if (view == null) return;

        if (view instanceof TextView) {
            view.animate().cancel();
            if (animate) {
                view.animate().alpha(v).setDuration(duration).setInterpolator(new LinearInterpolator()).start();
            } else {
                view.setAlpha(v);
            }
        } else if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++)

                setAlphaRecursive(group.getChildAt(i), v, duration, animate);
        }
    }

    /**
     * Null, empty or unparsable text gives 0f, e.g. "4.5" gives 4.5f and "n/a" gives 0f. The
     * caller cannot tell a real 0 from bad input.
     */
    public static float parseFloatOrZero(String value) {
        if (value == null || value.isEmpty()) return 0f;

        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The filter must not be null, and its hiddenKeys must be a HashSet or the cast throws. Hidden
     * views become GONE, so they take no layout space.
     */
    public static void setVisibilityByHiddenSet(View view, FilmFilter filter, String key) {
        if (view == null) return;
        boolean hidden = ((HashSet) filter.hiddenKeys).contains(key);
        boolean isHidden = hidden;

        view.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Only visible, focusable views with an id are chained, so skipped views never receive focus
     * from their neighbours. The first view points up to itself and the last points down to
     * itself, so focus stops at the ends. Example: [A, gone B, C] gives A down to C and C up to A.
     */
    public static void linkFocusChain(ArrayList<View> items) {
        if (items.isEmpty()) return;

        ArrayList<View> visible = new ArrayList<>();
        for (View v : items) {
            if (v == null || v.getVisibility() != View.VISIBLE || !v.isFocusable()) continue;
            if (v.getId() == View.NO_ID) continue;
            visible.add(v);
        }
        if (visible.isEmpty()) return;

        for (int i = 0; i < visible.size(); i++) {
            View current = visible.get(i);
            View prev = i > 0 ? visible.get(i - 1) : current;
            View next = i < visible.size() - 1 ? visible.get(i + 1) : current;
            current.setNextFocusUpId(prev.getId());
            current.setNextFocusDownId(next.getId());
        }
    }

    /**
     * Order-sensitive: lists match only if each position has the same id, display name (custom
     * name when set, else original) and order value. The same groups in another order count as
     * different.
     */
    public static boolean groupListsEqual(ArrayList<GroupEntity> a, ArrayList<GroupEntity> b) {
        if (a == b) return true;
        if (a == null || a.size() != b.size()) return false;

        for (int i = 0; i < a.size(); i++) {
            GroupEntity ga = a.get(i);
            GroupEntity gb = b.get(i);
            if (ga == gb) continue;
            if (ga == null || gb == null) return false;

            // ✅ Comparer par ID
            if (ga.getId() != gb.getId()) return false;

            // ✅ Comparer par NOM (custom ou original)
            String aName = ga.getCustomName() != null ? ga.getCustomName() : ga.getOriginalName();
            String bName = gb.getCustomName() != null ? gb.getCustomName() : gb.getOriginalName();
            if (!Objects.equals(aName, bName)) return false;

            // ✅ Comparer par ORDRE
            if (ga.getOrder() != gb.getOrder()) return false;
        }
        return true;
    }

    /**
     * Both flags must be set; an enabled cache that has not loaded yet counts as inactive.
     */
    public static boolean isCacheActive() {
        return CacheConfig.enabled && CacheConfig.loaded;
    }

    /** Maps each entry of a custom group to the time it was added, keyed by movie/serie key. */
    public static HashMap<String, Long> loadCustomGroupTimestamps(long groupId, long userId, AppDatabase database) {
        HashMap<String, Long> map = new HashMap<>();
        ArrayList<CustomGroupEntryEntity> entries = database.customGroupEntryDao().getEntriesForGroup(groupId);
        if (entries.isEmpty()) return map;

        for (CustomGroupEntryEntity entry : entries) {
            // Entries of other users are skipped, because the entry list is fetched by group only.
            if (entry == null || entry.userId != userId) continue;

            String contentType = entry.contentType;
            long playlistId = entry.playlistId;
            long contentId = entry.contentId;
            String key = null;
            // Only VOD, MOVIE and SERIE entries with a playlist id other than -1 and a positive
            // content id get a key. VOD and MOVIE share the movie key. If several entries give the
            // same key, the last one wins.
            if (contentType != null && playlistId != -1L && contentId > 0L) {
                if ("VOD".equalsIgnoreCase(contentType) || "MOVIE".equalsIgnoreCase(contentType)) {
                    key = movieKey(playlistId, contentId);
                } else if ("SERIE".equalsIgnoreCase(contentType)) {
                    key = serieKey(playlistId, contentId);
                }
            }
            if (key == null) continue;

            Date addedAt = entry.addedAt;
            long time = addedAt != null ? addedAt.getTime() : 0L;
            // Sans date valide, l'id sert d'ordre d'ajout
            if (time <= 0L) {
                time = entry.id;
            }
            map.put(key, time);
        }
        return map;
    }

    /** Maps favorite films and/or series (according to the filter) to their last update time. */
    public static HashMap<String, Long> loadFavoriteTimestamps(AppDatabase database, long playlistId, long userId, String filter) {
        HashMap<String, Long> map = new HashMap<>();
        // Null or "all" includes both kinds. Any other value except "films" or "series" includes
        // neither and returns an empty map.
        boolean includeFilms = filter == null || "all".equalsIgnoreCase(filter) || "films".equalsIgnoreCase(filter);
        boolean includeSeries = filter == null || "all".equalsIgnoreCase(filter) || "series".equalsIgnoreCase(filter);

        if (includeFilms) {
            for (MovieFavoriteEntity favorite : (ArrayList<MovieFavoriteEntity>) database.movieFavoriteDao().getFavorites(playlistId, userId)) {
                if (favorite == null || favorite.isDeleted) continue;
                String key = movieKey(favorite.getPlaylistId(), favorite.getMovieId());
                long updatedAt = favorite.updatedAt;
                // If both updatedAt and addedDate are missing, the stored 0 counts as "no
                // timestamp" when sorting.
                if (updatedAt <= 0L) {
                    Date addedDate = favorite.addedDate;
                    updatedAt = addedDate != null ? addedDate.getTime() : 0L;
                }
                map.put(key, updatedAt);
            }
        }
        if (includeSeries) {
            for (SerieFavoriteEntity favorite : (ArrayList<SerieFavoriteEntity>) database.serieFavoriteDao().getFavorites(playlistId, userId)) {
                if (favorite == null || favorite.isDeleted) continue;
                String key = serieKey(favorite.getPlaylistId(), favorite.getSerieId());
                long updatedAt = favorite.updatedAt;
                if (updatedAt <= 0L) {
                    Date addedDate = favorite.addedDate;
                    updatedAt = addedDate != null ? addedDate.getTime() : 0L;
                }
                map.put(key, updatedAt);
            }
        }
        return map;
    }

    /**
     * Returns true even when focus is only scheduled, so true does not mean focus has moved. A
     * child that exists but is not focusable takes the deferred path. The retry runs after the
     * current message, and does nothing if there is still no view at pos.
     */
    public static boolean requestFocusAt(GridLayoutManager lm, RecyclerView rv, int pos) {

        if (pos == RecyclerView.NO_POSITION) return false;

        View child = lm.findViewByPosition(pos);

        if (child != null && child.isFocusable()) {
            child.requestFocus();
            return true;
        }

        lm.scrollToPosition(pos);
        rv.post(() -> {

            View target = lm.findViewByPosition(pos);
            if (target != null) {
                target.requestFocus();
            }

        });

        return true;
    }

    public static boolean hasContentForGroup(AppDatabase database, GroupEntity group, long playlistId, long userId, String contentType) {
        if (group == null) return false;

        long groupId = group.getId();
        // Group id -1000 always counts as having content and skips the query.
        if (groupId == -1000L) return true;

        // Custom groups are counted without the user id. An unknown content type, or a failed
        // query, falls through to true, so the group stays listed rather than being hidden by
        // mistake.
        try {
            if ("VOD".equalsIgnoreCase(contentType)) {
                if (group.isCustom()) {
                    return database.filmDao().countForCustomGroup(playlistId, groupId) > 0;
                }
                return database.filmDao().countForGroup(playlistId, userId, groupId) > 0;
            }
            if ("SERIE".equalsIgnoreCase(contentType)) {
                if (group.isCustom()) {
                    return database.serieDao().countForCustomGroup(playlistId, groupId) > 0;
                }
                return database.serieDao().countForGroup(playlistId, userId, groupId) > 0;
            }
        } catch (Exception e) {
            Log.w("FilmsActivity", "hasContentForGroup: unable to determine count for groupId=" + groupId, e);
        }
        return true;
    }

    /** Maps watched films and/or series (according to the filter) to their last watch time; the first entry per key wins. */
    public static HashMap<String, Long> buildHistoryTimestamps(String filter, List<WatchHistoryEntity> history) {
        HashMap<String, Long> map = new HashMap<>();
        if (history == null || history.isEmpty()) return map;

        boolean includeFilms = filter == null || "all".equalsIgnoreCase(filter) || "films".equalsIgnoreCase(filter);
        boolean includeSeries = filter == null || "all".equalsIgnoreCase(filter) || "series".equalsIgnoreCase(filter);

        for (WatchHistoryEntity entry : history) {
            if (entry == null || entry.isDeleted) continue;

            String contentType = entry.getContentType();
            if (contentType == null) continue;

            // Content ids are trimmed and must parse as non-negative ints, e.g. " 17 " gives 17.
            // Blank, negative, non-numeric or out-of-int-range ids are skipped.
            String rawId = entry.getContentId();
            Integer contentId = null;
            if (rawId != null && !rawId.trim().isEmpty()) {
                try {
                    int parsed = Integer.parseInt(rawId.trim());
                    if (parsed >= 0) {
                        contentId = parsed;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            if (contentId == null) continue;

            // Same fallback as for favorites: with no updatedAt and no watchedAt the time is 0,
            // which counts as missing when sorting.
            long updatedAt = entry.updatedAt;
            if (updatedAt <= 0L) {
                Date watchedAt = entry.getWatchedAt();
                updatedAt = watchedAt != null ? watchedAt.getTime() : 0L;
            }

            // Only MOVIE and SERIE are recognised here. putIfAbsent keeps the time from the
            // earliest entry in list order, so the list order decides which watch time is kept.
            if ("MOVIE".equalsIgnoreCase(contentType) && includeFilms) {
                map.putIfAbsent(movieKey(entry.getPlaylistId(), contentId.intValue()), updatedAt);
                continue;
            }
            if ("SERIE".equalsIgnoreCase(contentType) && includeSeries) {
                map.putIfAbsent(serieKey(entry.getPlaylistId(), contentId.intValue()), updatedAt);
            }
        }
        return map;
    }

    /**
     * Must build the same string as the other timestamp maps use. Example: movieKey(3, 120) gives
     * "movie:3:120".
     */
    public static String movieKey(long playlistId, long movieId) {
        return "movie:" + playlistId + ":" + movieId;
    }

    /**
     * The group id comes before the page, although the parameter order differs. Example: ("films",
     * 3, 2, 15) gives "films_3_15_2".
     */
    public static String buildCacheKey(String prefix, long playlistId, int page, long groupId) {
        return prefix + "_" + playlistId + "_" + groupId + "_" + page;
    }

    /**
     * Anything other than a film or serie gets 0, which getSortTimestamp treats as missing.
     */
    public static int getItemSortIndex(Object item) {
        if (item instanceof FilmEntity) return ((FilmEntity) item).sortIndex;
        if (item instanceof SerieEntity) return ((SerieEntity) item).sortIndex;
        return 0;
    }

    public static String serieKey(long playlistId, long seriesId) {
        return "serie:" + playlistId + ":" + seriesId;
    }

    /** Returns the ids whose count differs between the two maps (a missing id counts as 0). */
    public static HashSet<Long> diffCounts(HashMap<Long, Integer> counts, ConcurrentHashMap<Long, Integer> previousCounts) {
        HashSet<Long> changed = new HashSet<>();
        HashSet<Long> ids = new HashSet<>(counts.keySet());
        if (previousCounts != null) {
            ids.addAll(previousCounts.keySet());
        }
        for (Long id : ids) {
            if (id == null) continue;
            int previous = 0;
            int current = counts.getOrDefault(id, 0);
            if (previousCounts != null) {
                previous = previousCounts.getOrDefault(id, 0);
            }
            if (current != previous) {
                changed.add(id);
            }
        }
        return changed;
    }

    public static boolean isFocusableVisible(View v) {
        // isShown also requires every ancestor to be visible and the view to be attached, so a
        // visible child of a GONE parent fails.
        return v != null && v.getVisibility() == View.VISIBLE && v.isShown() && v.isFocusable();
    }

    public static long getSortTimestamp(Map<String, Long> sortMap, Object item) {
        Long mapped = null;
        String key = null;
        if (item instanceof FilmEntity) {

            FilmEntity movieItem = (FilmEntity) item;
            key = movieKey(movieItem.durationMs, movieItem.localId);
        } else if (item instanceof SerieEntity) {
            SerieEntity serieItem = (SerieEntity) item;
            key = serieKey(serieItem.addedAt, serieItem.seriesId);
        }
        // A mapped time counts only if it is > 0; zero or negative falls back to the item's
        // sortIndex.
        if (key != null && sortMap != null) {
            mapped = sortMap.get(key);
            if (mapped != null && mapped > 0L) {
                return mapped;
            }
        }
        // The fallback scales sortIndex by 1000, e.g. 7 gives 7000 ms. A sortIndex of 0 or less
        // gives 0, meaning missing.
        int itemIndex = getItemSortIndex(item);
        return itemIndex > 0 ? itemIndex * 1000L : 0L;
    }

    /** Items without a timestamp are always sorted last. */
    public static int compareByTimestamp(Object file1, Object file2, boolean ascending, Map<String, Long> sortMap) {
        long firstMs = getSortTimestamp(sortMap, file1);
        long secondMs = getSortTimestamp(sortMap, file2);
        // Missing is decided before the direction is applied, so missing items go last in both
        // ascending and descending order. Two missing items compare equal, so a stable sort keeps
        // their order.
        boolean firstMissing = firstMs <= 0L;
        boolean secondMissing = secondMs <= 0L;
        if (firstMissing && secondMissing) return 0;
        if (firstMissing) return 1;
        if (secondMissing) return -1;
        int cmp = Long.compare(firstMs, secondMs);
        // Descending just negates the comparison. Example: 5000 and 9000 in descending order put
        // 9000 first.
        return ascending ? cmp : -cmp;
    }
}
