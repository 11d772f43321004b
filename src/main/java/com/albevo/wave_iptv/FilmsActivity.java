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
import androidx.leanback.app.MultiTypeScrollListener;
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

import app.prefs.FilmFilter;
import app.history.FilmHistoryAdapter;
import app.util.ValueHolder;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import androidx.media3.exoplayer.audio.g_2;
import androidx.media3.exoplayer.audio.m_2;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import app.lookup.SortKeyExtractor;
import app.ui.FilmsActivityTask;
import app.ui.FilmsFilterDialogListener;
import java.util.Comparator;
import java.util.Locale;
import app.util.MultiTypeHandler;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import androidx.appcompat.widget.SwitchCompat;
import com.apollogroup.tvplayer.R;
import app.ui.FilmSortComparator;
import app.ui.FilmSortComparator2;
import app.ui.FilmsGroupRunnable;
import ui.FilmsPresenter;
import app.ui.FilterPredicate;
import app.ui.GroupActionTask;
import app.ui.GroupComparator;
import app.ui.GroupVisibilityFilter;
import app.ui.SortAnimationListener;
import app.ui.WidthAnimatorListener2;
import media.MediaRepository;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;
import app.util.SettingsProvider;
import content.ContentFilter;
import app.data.dao.FadeOutListener;
import android.content.Context;
import android.content.IntentFilter;
import android.view.KeyEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import app.ui.CacheLoadCallback;
import app.ui.CategoryAdapter;
import components.ContentHelper;
import components.DetailsHelper;
import app.ui.EntityDetailsTask;
import app.ui.FilmsCallback;
import app.ui.FilmsCommand;
import app.ui.FilmsFocusTask;
import components.FocusHelper;
import components.LayoutFocusTask;
import components.MenuAdapter;
import components.MenuFocusTask;
import app.ui.QueryTask;
import app.ui.Selectable;
import app.ui.SerieDetailsTask3;
import app.ui.SerieLoadTask;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;
import app.util.DateFormatter;
import app.anim.MenuLabelUpdateListener;
import app.data.dao.AnimatorEndListener;
import app.ui.FilmEntityTask;
import app.ui.FilmsHelper;
import app.ui.FilmsLoadCallback;
import app.ui.FocusFallbackTask;
import app.ui.GroupLoadTask;
import app.ui.PlaylistNameTask;
import app.ui.UiTaskRunnable;
import android.view.animation.AccelerateDecelerateInterpolator;
import androidx.leanback.widget.k1_2;
import app.ui.FallbackFocusRunnable;
import app.ui.FilmsController;
import app.ui.FilmsScrollFocusRunnable;
import app.ui.FilmsWidthAnimator;
import app.ui.PanelCollapseRunnable;
import app.ui.PanelExpandRunnable;
import app.ui.PlaylistLookupSupplier;
import java.util.concurrent.CompletableFuture;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.activity.MultiActionRunnable;
import com.albevo.wave_iptv.entity.UserEntity;
import app.auth.EpisodeDaoImpl;
import app.core.TaskRegistry;
import app.lookup.ActionTask;
import app.sync.StringUtils;
import app.ui.BoolCallback;
import app.ui.FilmDetailsRunnable;
import app.ui.FilmsFilmRunnable;
import app.ui.FilmsBatchRunnable;
import app.ui.FilmsLoadRunnable;
import app.ui.FilmsLoadTask4;
import app.ui.FilmsSerieRunnable;
import app.ui.FilmsStringRunnable;
import app.ui.FocusRequestTask2;
import app.ui.ItemFetchFunction;
import app.ui.MapRemoveConsumer;
import app.ui.UiTask;
import app.ui.ViewActionRunnable;
import app.util.AppUtils;
import java.lang.ref.Reference;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import androidx.media3.exoplayer.video.k_2;
import com.bumptech.glide.d_2;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import ui.DetailController;
import ui.GroupContentProvider;
import ui.GroupedLoader;
import app.ui.ResumeCallback;
import app.ui.StickyHeaderDecoration;
import core.ActivityComponent;
import java.util.concurrent.Executor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import app.ui.DrawerStateListener;
import app.ui.ActionFocusListener;
import app.ui.FilmsKeyListener;
import app.ui.FocusTintListener;
import app.ui.FilmsFocusListener;
import app.ui.FilmsLiveDataObserver;
import app.ui.ClickHandler3;
import app.ui.FavoritesManager;
import app.ui.FilmsClickListener;
import app.ui.FutureHolder;
import kotlinx.coroutines.flow.StateFlow;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import sync.SyncState;
import sync.SyncStatus;
import android.app.Dialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cache.MemoryCache;
import com.bumptech.glide.Glide;
import history.HistoryController;
import app.ui.ChannelSelectTask;
import app.ui.FilmsLoadTask3;
import ui.FilmsReceiver;
import ui.FilmsRunnable;
import ui.GroupScrollTask;
import app.ui.GroupSelection;
import android.content.res.Resources;
import android.widget.Button;
import app.bridge.DelegateHandler;
import app.lookup.PlaybackTask;
import app.ui.CategoryLoadTask;
import app.ui.DialogDismissListener;
import app.ui.FavoritesLoader;
import app.ui.FilmGroupSelectedCallback;
import app.ui.FilmsAdapterRunnable;
import app.ui.FilmsFocusRunnable;
import app.ui.FilmsUiTask;
import ui.GroupListAdapter;
import app.ui.GroupPickerDismissListener;
import app.ui.HistoryAdapterRunnable;
import app.ui.SortHelper;
import app.ui2.GroupPickerPopup;
import app.util.MultiHelper;
import app.util.TextSize;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import androidx.recyclerview.widget.y_2;
import app.ui.TaskRunnable2;
import app.ui.DismissListener2;
import app.ui.FavoriteToggleTask;
import androidx.lifecycle.MutableLiveData;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Screen listing films and series. The static helpers below build the "movie:"/"serie:" keys, load
 * per-key timestamps from favorites, history and custom groups, sort items by those timestamps,
 * and wire D-pad focus between views.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public AnimatorSet animatorSet;

    public PanelCollapseRunnable hideRunnable;
    public MultiTypeScrollListener scrollListener;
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
    public FilmsReceiver connectivityReceiver;
    public TextView yearText;
    public TextView favoritesIndicator;
    public TextView genreText;
    public BroadcastReceiver networkReceiver;
    public BackgroundTaskRunnable backgroundTask;
    public TextView castText;
    public TextView directorText;
    public ThreadPriorityRunnable contentSource;
    public MultiTypeScrollListener groupScrollListener;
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
    /** A row was just taken out of the History shown (h_2 kind 2): its reload moves the focus (FilmsActivityTask case 13). */
    public boolean historyRowRemoved;
    public long lastItemId;
    public long autoScrollDeadline;
    public final Set activeKeys;
    public volatile boolean isLoading;
    public final AtomicLong requestCounter;
    public final GroupContentProvider filmsLoader;
    public int animationStartValue;
    public boolean isSelected;
    public boolean animationsEnabled;
    public String sortType;
    public int lastPosition;
    public final Handler backgroundHandler;
    public Handler mainHandler;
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

    public DataSource secondaryDataSource;
    public MultiTypeScrollListener backgroundManager; // Pour les animations de fade du panneau de détail
    public String contentFilter;
    public RecyclerView contentRecycler;
    public String contentType;
    public View sideMenuView;
    public DataSource dataSource;
    public TextView seasonText;
    public boolean contentLoaded2;
    public volatile boolean cancelled;
    public int loadedCount;
    public boolean isEnabled;
    public boolean isCustomOrder;
    /**
     * Reads that copy a cached list synchronize on this map as well as using its own thread
     * safety.
     */
    public final ConcurrentHashMap groupCache2;
    public boolean filterActive;
    public boolean isLoading2;
    public final AtomicLong requestCounter2;
    /**
     * The sort methods read and write this as the sort direction flag.
     */
    public boolean isVisibleToUser;
    /**
     * Menu expand and collapse timings in milliseconds.
     */
    private static final long ANIMATION_DURATION_MS = 150;
    private static final long LABEL_FADE_OUT_DURATION_MS = 80;
    private static final long LABEL_FADE_IN_DURATION_MS = 100;
    private static final long ANIMATION_START_DELAY_MS = 30;

    public MultiTypeScrollListener leanbackHelper;
    public FilmsController controller;
    public EntityListAdapter groupAdapter;
    public MediaRepository mediaRepository;
    public FilmsPresenter presenter;
    public boolean watchedBadgeEnabled;
    public final ArrayList pendingTasks;
    public boolean lastLoadedDirectFilms;
    public boolean explicitSortPref; // Type de favori sélectionné ("all", "films", "series")
    public final ContentFilter cacheManager;
    public final ExecutorService backgroundExecutor;
    public boolean isSearchActive;
    public long pendingDetailsRequestId;
    public boolean isFocusLocked;
    public long lastUpdateTime;
    public String currentItemKey;
    public TextView groupText;
    public ContentHelper contentHelper;
    public RecyclerView menuRecycler;
    public View menuPrimaryButton;
    public View menuSecondaryButton;
    public TextView drawerTitleText;
    public View menuTopButton;
    public MenuAdapter menuAdapter;
    public TextView detailText;
    public GridController receiverGroupsUpdated;
    public DetailsHelper detailsHelper;
    public TextView castText2;
    public boolean detailsVisible;
    public final FocusHelper focusHelper;
    public final Handler mainHandler2;
    public boolean focusRestoreRequested;
    public final HashMap filterParams;
    public final ConcurrentHashMap cacheMap;
    public boolean isScrolling;
    public boolean confirmPending;
    public volatile boolean isCancelled;
    public volatile boolean isPreloadRunning;
    public boolean contentLoaded;
    public final Object cacheLock;
    public View topPanel;
    public View menuPanel;
    public View contentPanel;
    public Handler handler;
    public FilmsHelper helper;
    public AnimatorSet fadeAnimator2;
    public TextView releaseDateText;
    public TextView episodeDurationText;
    public TextView directorNameText;
    public View lastFocusedView;
    public int groupedPosition;
    public int firstVisiblePosition2;
    public boolean isFocused;
    public final RecyclerView.AdapterDataObserver adapterObserver;
    public final io.reactivex.rxjava3.disposables.CompositeDisposable disposables;
    public ImageButton viewModeButton;
    public TextView panelTitle;
    public FrameLayout contentFrame;
    public View panelHeader;
    public TextView panelSubtitle;
    public TextView panelCount;
    public FilmsRunnable scheduledTask;
    public View detailView;
    public PanelExpandRunnable delayedRunnable;
    public boolean pendingRefresh;
    public boolean dataReady;
    public String lastQuery;
    public boolean initialLoadDone;
    public long lastLoadTime2;
    public int animationStep;
    public final Handler animationHandler;
    public volatile boolean isCancelled2;
    public ViewUpdateTask filterHolder;
    public int savedPosition;
    public View filterPanel;
    public int animationDuration;
    public int lastRestoreDelay;
    public View detailsContainer;
    public View pendingFocusView;
    public TextView movieTitle;
    public TextView movieInfo;
    public TextView movieDescription;
    public volatile boolean lookupEnabled;
    public int pendingFocusId;
    public boolean useStepAnimation;
    public boolean waitingForAdapter;
    public final TaskRegistry taskRegistry;
    public int firstVisiblePosition;
    public long requestStartTime;
    public boolean menuShown;
    public MultiTypeScrollListener secondaryScrollListener;
    public ImageButton actionButton;
    public View anchorView;
    public GroupedLoader groupedLoader;
    public DetailController detailController;
    public int savedPaddingLeft;
    public int savedPaddingTop;
    public int savedPaddingRight;
    public ActivityComponent component;
    public int savedPaddingBottom;
    public boolean savedClipToPadding;
    public AnimatorSet menuAnimatorSet;
    public TextView groupedStatusText;
    public TextView emptyText;
    public TextView infoText;
    public SessionManager sessionManager;
    public boolean groupedMode;
    public final ArrayList groupedItems;
    public final GroupContentProvider groupContentProvider;
    public boolean paddingSaved;
    public boolean sortAscending;
    public final Handler refreshHandler;
    public boolean countsLoading;
    public boolean countsEnabled;
    public boolean returnedFromResult;
    public boolean explicitSort;
    public boolean favoritesView;
    public final GridController groupCache;
    public final ConcurrentHashMap countCache;
    public boolean historyView;
    public boolean panelFocusPending;
    public boolean panelFocusRequested;
    public boolean sidePanelOpen;
    public boolean sidePanelDetailOpen;
    public long lastRefreshTime;
    public boolean menuAnimating;
    public long lastBackPressTime;
    public final GridController gridController;
    public View defaultContentView;
    public FrameLayout myWaveContainer;
    public AppDatabase db;
    public ValueAnimator animator;
    public View placeholderView;
    public TextView countLabel2;
    public long focusTime;
    public boolean groupPanelOpen;
    public boolean pendingReload;
    public int panelWidth;
    public String panelContentType;
    public volatile boolean isAnimating;
    public final GridController favoritesCache;
    public final GridController groupVisibilityReceiver;
    public FilmsRunnable pendingFocusTask;
    public ViewUpdateTask pendingUpdateTask;
    public WeakReference pendingViewRef;
    public String pendingTitle;
    public float drawerOffset;
    public RecyclerView groupsRecyclerView;
    public EntityListAdapter searchResultsAdapter;
    public View drawerButton;
    public View drawerButtonSecondary;
    public TextView drawerButtonLabel;
    public TextView drawerButtonSecondaryLabel;
    public GroupData selectedSearchGroup;
    public FilmsGroupsAdapter groupsAdapter;
    public String currentGroup;
    public HistoryController historyController;
    public TextView headerTitle;
    public BroadcastReceiver groupNameReceiver;
    public ThreadPriorityRunnable priorityTask;
    public final HashMap lookupMap;
    public final Handler pendingHandler;
    public View focusBeforeDrawer;
    public boolean isSearchMode;
    public final ArrayList searchGroups;
    public volatile boolean isActivityResumed;
    public int searchItemIndex;
    public int selectedIndex;
    public final Handler statusHandler;
    public boolean layoutReady;
    public boolean restoreFocusOnResume;
    public boolean menuExitedRight;
    public long lastUpdateFinishedAt;
    public final MemoryCache memoryCache;
    public final ConcurrentHashMap loadingTasks;
    public boolean connectivityRegistered;
    public boolean receiversRegistered;
    public boolean menuVisible;
    public boolean groupsLoaded;
    public volatile boolean isLoadingMore;
    public boolean isInitialized;
    public boolean hasContent;
    public ArrayList groupsList;
    public long selectedGroupId;
    public long lastKeyTime;
    public String pendingContentId;
    public final Handler filterHandler;
    public boolean reorderChanged;
    public boolean reorderPending;
    public boolean isReorderMode;
    public final FilmsReceiver groupsUpdatedReceiver;
    public final FilmsReceiver contentWatchedReceiver;
    public final MemoryCache thumbnailCache;
    public FavoritesLoader favoritesLoader;
    public boolean uiReady;
    public SortHelper sortHelper;
    public MultiTypeScrollListener setRecyclerBottomGradient;
    public i_2 player;
    public boolean needsReset;
    public final ArrayList displayedItems;
    public boolean firstFocusDone;
    public boolean endReached;
    public boolean loadingMore;
    public int currentOffset;
    public boolean menuOpen;
    public boolean pendingGroupFocus;
    public long lastFocusTime;
    public int focusRetryCount;
    public AnimatorSet panelAnimatorSet;
    public TextView statusText;
    public View contentView;
    public boolean isScrolling2;
    public int pendingPosition;
    public boolean firstLoad;
    public final ConcurrentHashMap itemCache;
    public boolean dataLoaded;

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
        filmsLoader = new GroupContentProvider(this);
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
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                checkEmptyState();
            }
        };
        animationHandler = new Handler(Looper.getMainLooper());
        backgroundExecutor = Executors.newSingleThreadExecutor();
        cacheLock = new Object();
        cacheManager = new ContentFilter(0);
        cacheMap = new ConcurrentHashMap();
        contentWatchedReceiver = new FilmsReceiver(this, 1);
        countCache = new ConcurrentHashMap();
        displayedItems = new ArrayList();
        disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        favoritesCache = new GridController(this, 0);
        filterHandler = new Handler(Looper.getMainLooper());
        filterParams = new HashMap();
        focusHelper = new FocusHelper();
        gridController = new GridController(this, 2);
        groupCache = new GridController(this, 1);
        groupCache2 = new ConcurrentHashMap();
        groupContentProvider = new GroupContentProvider(this);
        groupVisibilityReceiver = new GridController(this, 0);
        groupedItems = new ArrayList();
        groupsUpdatedReceiver = new FilmsReceiver(this, 0);
        itemCache = new ConcurrentHashMap();
        loadingTasks = new ConcurrentHashMap();
        lookupMap = new HashMap();
        mainHandler2 = new Handler(Looper.getMainLooper());
        memoryCache = new MemoryCache(200);
        pendingHandler = new Handler(Looper.getMainLooper());
        pendingTasks = new ArrayList();
        refreshHandler = new Handler(Looper.getMainLooper());
        requestCounter2 = new AtomicLong();
        searchGroups = new ArrayList();
        statusHandler = new Handler(Looper.getMainLooper());
        taskRegistry = new TaskRegistry();
        thumbnailCache = new MemoryCache(400);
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
     * The filter must not be null, and its hiddenIds must be a HashSet or the cast throws. Hidden
     * views become GONE, so they take no layout space.
     */
    public static void setVisibilityByHiddenSet(View view, FilmFilter filter, String key) {
        if (view == null) return;
        boolean hidden = ((HashSet) filter.hiddenIds).contains(key);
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
                    return database.filmDao().countInCustomGroup(playlistId, groupId) > 0;
                }
                return database.filmDao().countByGroupAndPlaylist(playlistId, userId, groupId) > 0;
            }
            if ("SERIE".equalsIgnoreCase(contentType)) {
                if (group.isCustom()) {
                    return database.customGroupEntryDao().countEntries(groupId) > 0;
                }
                return database.serieDao().getCountForContentType(userId, playlistId, groupId) > 0;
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
                updatedAt = Math.max(0L, entry.watchedAt);
            }

            // Only MOVIE and SERIE are recognised here. putIfAbsent keeps the time from the
            // earliest entry in list order, so the list order decides which watch time is kept.
            if ("MOVIE".equalsIgnoreCase(contentType) && includeFilms) {
                map.putIfAbsent(movieKey(entry.playlistId, contentId.intValue()), updatedAt);
                continue;
            }
            if ("SERIE".equalsIgnoreCase(contentType) && includeSeries) {
                map.putIfAbsent(serieKey(entry.playlistId, contentId.intValue()), updatedAt);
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
        if (item instanceof FilmEntity) return ((FilmEntity) item).position;
        if (item instanceof SerieEntity) return ((SerieEntity) item).sortOrder;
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

    // Items without a positive sort value always go last, whatever the order.
    public static int compareSortValues(Object first, Object second, boolean ascending) {
        int firstValue = getItemSortIndex(first);
        int secondValue = getItemSortIndex(second);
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
            ArrayList episodes = database.episodeDao().listBySeason(seasonValue, String.valueOf(seriesId));
            Collections.sort(episodes, Comparator.comparingInt(new SortKeyExtractor(10)));
            for (EpisodeEntity candidate : (ArrayList<EpisodeEntity>) episodes) {
                if (startFound) {
                    EpisodeProgressEntity progress = database.episodeProgressDao().getProgress(playlistId, profileId, candidate.id);
                    if (progress != null && progress.isWatched()) {
                        continue;
                    }
                    return candidate;
                }
                if (seasonValue == season && candidate.episodeNum == episode) {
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
            ArrayList episodes = dao.listBySeason((Integer) seasons.get(0), seriesKey);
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
                        count = database.filmDao().countByPlaylist(playlistId, profileId);
                    } else if (activity.contentType.equals("series")) {
                        count = database.seriesDao().countSeries(profileId, playlistId);
                    }
                } else {
                    GroupEntity group = database.groupDao().getById(activity.currentGroupId);
                    if (activity.contentType.equals("films")) {
                        // Custom groups are counted by playlist alone, other groups by playlist
                        // and profile.
                        count = group != null && group.isCustom()
                                ? database.filmDao().countInCustomGroup(playlistId, activity.currentGroupId)
                                : database.filmDao().countByGroupAndPlaylist(playlistId, profileId, activity.currentGroupId);
                    } else if (activity.contentType.equals("series")) {
                        count = group != null && group.isCustom()
                                ? database.customGroupEntryDao().countEntries(activity.currentGroupId)
                                : database.seriesDao().getCountForContentType(profileId, playlistId, activity.currentGroupId);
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
        updateTypeIcons(checkAll, checkMovies, checkSeries, activeFilter);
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
        String name = getGroupDisplayName(group);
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

    /*
     * Films screen with a side menu ordered from saved settings, groups loaded per profile and
     * playlist, and a sortable item list. Helper classes in app.ui receive this activity and read its
     * public fields.
     */

    /**
     * Applies the saved visibility and order of the side menu entries, then rewires left-focus
     * from the content to the default entry.
     */
    public final void arrangeSideMenu() {
        View rawMenu = findViewById(R.id.static_menu);
        if (!(rawMenu instanceof ViewGroup)) {
            return;
        }

        ViewGroup sideMenu = (ViewGroup) rawMenu;
        FilmFilter sideMenuOrderManager = SettingsProvider.getMenuSettings(this);

        View profileItem = sideMenu.findViewById(R.id.menuProfileClickable);
        boolean profileHidden = ((HashSet) sideMenuOrderManager.hiddenIds).contains("profile");
        boolean profileVisible = !profileHidden;
        if (profileItem != null) {
            // Un profil masqué garde sa place mais ne reçoit plus le focus
            int visibility = profileHidden ? View.INVISIBLE : View.VISIBLE;
            profileItem.setVisibility(visibility);
            profileItem.setFocusable(profileVisible);
            profileItem.setClickable(profileVisible);
        }

        View chainesItem = sideMenu.findViewById(R.id.menuChainesContainer);
        View filmsItem = sideMenu.findViewById(R.id.menuFilmsContainer);
        View seriesItem = sideMenu.findViewById(R.id.menuSeriesContainer);
        View myWaveItem = sideMenu.findViewById(R.id.menuMyWaveContainer);
        View favorisItem = sideMenu.findViewById(R.id.menuFavorisContainer);
        View historyItem = sideMenu.findViewById(R.id.menuHistoryContainer);
        View searchItem = sideMenu.findViewById(R.id.menuSearchContainer);
        View settingsItem = sideMenu.findViewById(R.id.menuSettingsContainer);

        // Gérer la visibilité selon les préférences sauvegardées
        setVisibilityByHiddenSet(chainesItem, sideMenuOrderManager, "tv");
        setVisibilityByHiddenSet(filmsItem, sideMenuOrderManager, "films");
        setVisibilityByHiddenSet(seriesItem, sideMenuOrderManager, "series");
        setVisibilityByHiddenSet(myWaveItem, sideMenuOrderManager, "mywave");
        setVisibilityByHiddenSet(favorisItem, sideMenuOrderManager, "favorites");
        setVisibilityByHiddenSet(historyItem, sideMenuOrderManager, "history");
        setVisibilityByHiddenSet(searchItem, sideMenuOrderManager, "search");
        setVisibilityByHiddenSet(settingsItem, sideMenuOrderManager, "settings");

        // Réorganiser selon l'ordre sauvegardé
        ArrayList<String> savedOrder = sideMenuOrderManager.getSections();
        ArrayList<View> reorderedItems = new ArrayList<>();

        // Each id must appear at most once. A repeated id adds the same view twice, and addView
        // throws for a view that already has a parent. Ids missing from the saved order keep their
        // current position.
        for (String itemId : savedOrder) {
            if ("tv".equals(itemId) && chainesItem != null) {
                reorderedItems.add(chainesItem);
            } else if ("films".equals(itemId) && filmsItem != null) {
                reorderedItems.add(filmsItem);
            } else if ("series".equals(itemId) && seriesItem != null) {
                reorderedItems.add(seriesItem);
            } else if ("mywave".equals(itemId) && myWaveItem != null) {
                reorderedItems.add(myWaveItem);
            } else if ("favorites".equals(itemId) && favorisItem != null) {
                reorderedItems.add(favorisItem);
            } else if ("history".equals(itemId) && historyItem != null) {
                reorderedItems.add(historyItem);
            } else if ("search".equals(itemId) && searchItem != null) {
                reorderedItems.add(searchItem);
            } else if ("settings".equals(itemId) && settingsItem != null) {
                reorderedItems.add(settingsItem);
            }
        }

        // All items are detached first so re-adding never hits a view that still has a parent.
        for (View entry : reorderedItems) {
            ViewParent parent = entry.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView((View) entry);
            }
        }

        int insertIndex = 0;
        // Items go right after the profile entry. If the profile is not a direct child of
        // sideMenu, they go to the top.
        if (profileItem != null) {
            insertIndex = sideMenu.indexOfChild(profileItem);
            if (insertIndex >= 0) {
                insertIndex++;
            } else {
                insertIndex = 0;
            }
        }

        for (int i = 0; i < reorderedItems.size(); i++) {
            // The index is clamped because items can come from another parent, which would leave
            // sideMenu with fewer children than insertIndex + i.
            int index = Math.min(insertIndex + i, sideMenu.getChildCount());
            sideMenu.addView((View) reorderedItems.get(i), index);
        }

        // The focus chain is rebuilt before picking the default target so it matches the new child
        // order.
        setMenuFocusChain();

        View firstVisibleFocusable = findDefaultFocusView();
        int focusTarget = firstVisibleFocusable != null ? firstVisibleFocusable.getId() : View.NO_ID;

        // Pressing left from the search field, the list or the MyWave buttons lands on this
        // screen's menu entry. If there is no target, the earlier focus ids stay.
        if (focusTarget != View.NO_ID) {
            View searchView = this.searchView;
            if (searchView != null) {
                searchView.setNextFocusLeftId(focusTarget);
            }
            if (recyclerView != null) {
                recyclerView.setNextFocusLeftId(focusTarget);
            }

            View myWaveSearchButton = findViewById(R.id.btnMyWaveSearch);
            if (myWaveSearchButton != null) {
                myWaveSearchButton.setNextFocusLeftId(focusTarget);
            }

            View myWaveWatchButton = findViewById(R.id.btnMyWaveHeroWatch);
            if (myWaveWatchButton != null) {
                myWaveWatchButton.setNextFocusLeftId(focusTarget);
            }
        }
    }

    public final String scopeKeyToProfile(String key) {
        if (this.profileSession == null) {
            this.profileSession = SessionManager.getInstance(this);
        }

        long userId = this.profileSession != null ? this.profileSession.getActiveUserId() : -1;
        long playlistId = this.profileSession != null ? this.profileSession.getActivePlaylistId() : -1;
        if (userId == -1 || playlistId == -1) {
            return key;
        }

        // For example, key "vod_sort_type_explicit" with user 3 and playlist 7 gives
        // "vod_sort_type_explicit_u3_p7". If either id is -1, the bare key is returned unchanged.
        return key + "_u" + userId + "_p" + playlistId;
    }

    public final void persistSortTypeExplicitFlag(boolean value) {
        try {
            SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String vodSortTypeExplicitKey = scopeKeyToProfile("vod_sort_type_explicit");
            // Editor applies all removals before any puts, whatever the call order. So when no
            // profile is active and the scoped key equals the bare key, the put still survives the
            // remove.
            editor.putBoolean(vodSortTypeExplicitKey, value);

            // Supprimer l'ancienne préférence avec le nom global si elle existe
            editor.remove("vod_sort_type_explicit");

            editor.apply();
            // The field changes only after apply() succeeds. On an exception it keeps the old
            // value.
            explicitSortPref = value;
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortTypeExplicitPreference: unable to persist flag", e);
        }
    }

    public final void sortItemsByCurrentPreference(ArrayList items, HashMap state) {
        String sortKey = resolveSortKey(sortType);
        // Only the date and playlist branches pass this flag to a comparator; the date branch
        // applies it by reversing the sorted list.
        boolean ascending = isVisibleToUser;

        if ("date_ajout".equals(sortKey)) {
            try {
                Collections.sort(items, new FilmSortComparator2(this, state, 0));
            } catch (Exception e) {
                Log.w("FilmsActivity", "sortItemsByDateAddedDescending: unable to sort list", e);
            }
            // The reverse runs even when the sort above failed, so a failed sort still flips the
            // current order.
            if (ascending) {
                Collections.reverse(items);
            }
            return;
        }

        if ("ordre_playlist".equals(sortKey)) {
            try {
                Collections.sort(items, new GroupComparator(this, ascending));
            } catch (Exception e) {
                Log.w("FilmsActivity", "sortItemsByCurrentPreference: unable to sort playlist order", e);
            }
            return;
        }

        try {
            Collections.sort(items, new FilmSortComparator(this, sortKey, ascending, 1));
        } catch (Exception e) {
            Log.w("FilmsActivity", "sortItemsByCurrentPreference: unable to sort list", e);
        }
    }


    public final View findDefaultFocusView() {
        String resolvedContentType = this.contentType;
        // When contentType is null, the type is inferred from the first adapter item. An empty
        // adapter leaves it null.
        if (resolvedContentType == null && filmsAdapter != null && filmsAdapter.items.size() > 0) {
            Object item = filmsAdapter.getItem(0);
            if (item instanceof FilmEntity) {
                resolvedContentType = "films";
            } else if (item instanceof SerieEntity) {
                resolvedContentType = "series";
            }
        }

        View targetView = null;
        // Priority order is MyWave, then series, films, favorites, history, then films as the
        // default. Favorites and history count only when the type is neither series nor films.
        if (isCustomOrder) {
            targetView = findViewById(R.id.menuMyWaveClickable);
        } else if ("series".equals(resolvedContentType)) {
            targetView = findViewById(R.id.menuSeriesClickable);
        } else if ("films".equals(resolvedContentType)) {
            targetView = findViewById(R.id.menuFilmsClickable);
        } else if (isFavoritesView) {
            targetView = findViewById(R.id.menuFavorisClickable);
        } else if (isHistoryView) {
            targetView = findViewById(R.id.menuHistoryClickable);
        } else {
            targetView = findViewById(R.id.menuFilmsClickable);
        }

        // DÉTECTION DU BUG: Log lorsque le menu_profile est sélectionné
        if (targetView != null && targetView.getId() == R.id.menuProfileClickable) {
            Log.e("FilmsActivity", "🚨 Paramètres: contentType='" + resolvedContentType + "', isShowingFavorites=" + isFavoritesView +
                  ", isShowingHistory=" + isHistoryView);
        }

        if (!isFocusableVisible(targetView)) {
            // Sinon: premier élément visible selon l'ordre sauvegardé du menu
            FilmFilter sideMenuOrderManager = SettingsProvider.getMenuSettings(this);
            View catchUpItem = findViewById(R.id.menuChainesClickable);
            View filmsItem = findViewById(R.id.menuFilmsClickable);
            View seriesItem = findViewById(R.id.menuSeriesClickable);
            View myWaveItem = findViewById(R.id.menuMyWaveClickable);
            View favorisItem = findViewById(R.id.menuFavorisClickable);
            View historyItem = findViewById(R.id.menuHistoryClickable);
            View searchItem = findViewById(R.id.menuSearchClickable);
            View settingsItem = findViewById(R.id.menuSettingsClickable);

            View firstVisibleItem = null;
            ArrayList<String> savedOrder = sideMenuOrderManager.getSections();
            for (String itemId : savedOrder) {
                if ("tv".equals(itemId) && isFocusableVisible(catchUpItem)) {
                    firstVisibleItem = catchUpItem;
                    break;
                }
                if ("films".equals(itemId) && isFocusableVisible(filmsItem)) {
                    firstVisibleItem = filmsItem;
                    break;
                }
                if ("series".equals(itemId) && isFocusableVisible(seriesItem)) {
                    firstVisibleItem = seriesItem;
                    break;
                }
                if ("mywave".equals(itemId) && isFocusableVisible(myWaveItem)) {
                    firstVisibleItem = myWaveItem;
                    break;
                }
                if ("favorites".equals(itemId) && isFocusableVisible(favorisItem)) {
                    firstVisibleItem = favorisItem;
                    break;
                }
                if ("history".equals(itemId) && isFocusableVisible(historyItem)) {
                    firstVisibleItem = historyItem;
                    break;
                }
                if ("search".equals(itemId) && isFocusableVisible(searchItem)) {
                    firstVisibleItem = searchItem;
                    break;
                }
                if ("settings".equals(itemId) && isFocusableVisible(settingsItem)) {
                    firstVisibleItem = settingsItem;
                    break;
                }
            }
            // If no entry in the saved order is focusable and visible, the original target is
            // returned even though it is hidden, and it may be null.
            if (firstVisibleItem != null) {
                return firstVisibleItem;
            }
        }

        return targetView;
    }

    public final void persistSortType(String sortKey) {
        try {
            SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The key is normalized before storage so later reads compare against one spelling.
            String normalizedSortType = normalizeSortField(sortKey);
            replaceStringPreference(editor, "vod_sort_type", normalizedSortType);
            editor.apply();
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortTypePreference: unable to persist sort type", e);
        }
    }

    public final void applySortOrder(View sheetView, String source) {
        boolean shouldSortByDateDesc = isVisibleToUser;
        boolean sortOrder = false;
        if (sheetView != null) {
            SwitchCompat switchSortOrder = sheetView.findViewById(R.id.switchSortOrder);
            // With a sheet but no switch view, the order falls back to false.
            shouldSortByDateDesc = switchSortOrder != null && switchSortOrder.isChecked();
        }

        String finalSortType;
        // An empty source resets to date_ajout with order false, ignoring the switch. A null
        // source throws here.
        if (source.isEmpty()) {
            // Aucun tri choisi : tri par date d'ajout avec l'ordre par défaut
            finalSortType = "date_ajout";
        } else {
            finalSortType = source;
            sortOrder = shouldSortByDateDesc;
        }
        finalSortType = normalizeSortField(finalSortType);
        sortType = finalSortType;
        isVisibleToUser = sortOrder;

        // Sauvegarder le choix de l'utilisateur
        persistSortType(finalSortType);

        saveSortOrder(sortOrder);
        persistSortTypeExplicitFlag(true);

        updateSortIcons(sheetView);

        Log.d("FilmsActivity", "Début du tri - allMediaItems contient: " +
              (allItems != null ? allItems.size() : "null") + " éléments");

        if (allItems != null && !allItems.isEmpty()) {
            // A copy is sorted so allItems keeps its load order. The sorted copy is handed to the
            // UI thread.
            ArrayList itemsToSort = new ArrayList<>(allItems);

            if (!isFavoritesView) {
                String groupName = currentGroupName;
                if (groupName != null) {
                    groupName.equals(getString(R.string.text_historique_de_lecture));
                }
            }

            try {
                // Every key here goes through FilmSortComparator, including date_ajout and
                // ordre_playlist, unlike sortItemsByCurrentPreference.
                Collections.sort(itemsToSort, new FilmSortComparator(this, finalSortType, sortOrder, 0));
                runOnUiThread(new FilmsGroupRunnable(this, itemsToSort, 0));
            } catch (Exception ce) {
            }
        }
    }

    /**
     * Relit la préférence du badge "déjà vu" et l'applique aux adapters affichés
     */
public final void refreshWatchedBadge() {
    // The badge flag lives in "IPTVPrefs", not in "WaveIPTVPrefs" used by the sort preferences. It
    // defaults to off.
    SharedPreferences prefs = getApplicationContext()
            .getSharedPreferences("IPTVPrefs", MODE_PRIVATE);

    boolean badgeEnabled = prefs.getBoolean(
            "watched_movies_badge_enabled",
            false
    );

    this.watchedBadgeEnabled = badgeEnabled;

    // Rebinding happens only when the flag actually changed, to avoid a full list refresh.
    if (filmsAdapter != null && filmsAdapter.showWatchedBadge != badgeEnabled) {
        filmsAdapter.showWatchedBadge = badgeEnabled;
        filmsAdapter.notifyDataSetChanged();
    }

    if (groupAdapter != null) {
        groupAdapter.setShowWatchedBadge(badgeEnabled);
    }

    if (historyAdapter != null && historyAdapter.showWatchedBadge != badgeEnabled) {
        historyAdapter.showWatchedBadge = badgeEnabled;
        historyAdapter.notifyDataSetChanged();
    }
}

    public final List loadGroups(AppDatabase db, String type) {
        try {
            long playlistId = SessionManager.getInstance(this).getActivePlaylistId();
            long userId = SessionManager.getInstance(this).getActiveUserId();
            // Without an active playlist and user there are no groups to show.
            if (playlistId == -1 || userId == -1) return new ArrayList<>();

            String preferredType = toPrefContentType(type);
            String contentType = toDbContentType(preferredType);

            // Récupérer les groupes de la playlist
            List<GroupEntity> groupsByName = groupDao.getGroupsByName(playlistId, contentType);
            // Groups by name come first. Groups found only by category are appended once per id
            // and forced visible.
            List<GroupEntity> nonHiddenGroups = new ArrayList<>(groupsByName);
            List<GroupEntity> groupsByCategory = groupDao.getGroupsByCategory(
                    userId,
                    playlistId,
                    contentType
            );
            HashSet<Long> existingGroupIds = new HashSet<>();
            for (GroupEntity groupEntity : nonHiddenGroups) {
                if (groupEntity != null) {
                    existingGroupIds.add(groupEntity.getId());
                }
            }
            for (GroupEntity groupEntity : groupsByCategory) {
                if (groupEntity == null || existingGroupIds.contains(groupEntity.getId())) {
                    continue;
                }
                groupEntity.setVisible(true);
                nonHiddenGroups.add(groupEntity);
                existingGroupIds.add(groupEntity.getId());
            }

            if (nonHiddenGroups.isEmpty()) {
                return new ArrayList<>();
            }
            LinkedHashMap visibilityMap = groupVisibilityDao.getVisibilityMap(userId);

            // Sorted by groupOrder, with ties broken by name ignoring case.
            Comparator<GroupEntity> sortComparator = Comparator
                    .comparingInt(GroupEntity::getGroupOrder)
                    .thenComparing(GroupEntity::getName, String.CASE_INSENSITIVE_ORDER);

           // An "all" group is offered only for films and series, and only when enabled in
           // preferences.
           boolean isGroupLevelVod = "films".equalsIgnoreCase(preferredType) || "series".equalsIgnoreCase(preferredType);
           boolean showAllGroup = isGroupLevelVod && getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                   .getBoolean("vod_all_group_enabled", false);

            List<GroupEntity> filteredGroups = (List<GroupEntity>) nonHiddenGroups.stream()
                    .filter(new GroupVisibilityFilter(visibilityMap, showAllGroup))
                    .sorted(sortComparator)
                    .collect(Collectors.toList());

            // The synthetic "all" group is added only when the list has no matching group. The
            // list is then re-sorted so it takes its groupOrder position.
            if (showAllGroup && !filteredGroups.stream().anyMatch(new FilterPredicate(3))) {
                filteredGroups.add(createAllGroup(playlistId, userId, contentType));
                filteredGroups.sort(sortComparator);
            }

            // FILTRE: Exclure les groupes sans contenu (uniquement pour VOD et SERIE)
            // LIVE (Chaînes) : Afficher TOUS les groupes
            if ("VOD".equalsIgnoreCase(contentType) || "SERIE".equalsIgnoreCase(contentType)) {
                List<GroupEntity> groupsWithContent = new ArrayList<>();
                for (GroupEntity group : filteredGroups) {
                    if (hasContentForGroup(db, group, playlistId, userId, contentType)) {
                        groupsWithContent.add(group);
                    }
                }
                return groupsWithContent;
            } else {
                return filteredGroups;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public final void animateSideMenu(boolean expand, TextView[] labels, GroupActionTask callback) {
        float baseX = getSideMenuWidth();

        if (staticMenuView == null) {
            staticMenuView = findViewById(R.id.static_menu);
        }
        if (staticMenuView == null || drawerLayout == null) {
            if (expand) {
                showMenuLabels();
            } else {
                hideMenuLabels();
            }
            // Sans menu à animer : placer directement le contenu à sa position finale
            if (drawerLayout != null) {
                float newTargetX = baseX + (expand ? menuTranslationOffset : 0f);
                drawerLayout.setTranslationX(newTargetX);
            }
            if (callback != null) {
                callback.run();
            }
            // In this path the callback runs before menuExpanded changes, so it still sees the
            // previous state. The at-target path below sets the flag first.
            this.menuExpanded = expand;
            return;
        }

        if (labels == null) {
            labels = menuTextViews;
        }

        final TextView[] labelsToAnimate = labels;

        // STABILITÉ: Annuler l'animation précédente si elle existe
        if (focusAnimatorSet != null) {
            focusAnimatorSet.cancel();
            focusAnimatorSet = null;
        }

        ViewGroup.LayoutParams lp = staticMenuView.getLayoutParams();
        // Layout params hold the width last requested, which can differ from getWidth() until the
        // next layout pass. Reading them lets a cancelled run resume from where it stopped.
        int startWidth = lp != null ? lp.width : staticMenuView.getWidth();
        int targetWidth = expand ? expandedMenuWidth : collapsedMenuWidth;

        float startX = drawerLayout.getTranslationX();
        // Expanded X is the menu width plus the offset, collapsed X is the width alone. For
        // example, width 80 and offset 120 give 200 and 80.
        float targetX = baseX + (expand ? menuTranslationOffset : 0f);

        boolean translationNearTarget = Math.abs(startX - targetX) < 0.5f;
        // Widths are ints, so below 1 means exactly equal. Translation gets a 0.5 px tolerance
        // instead.
        boolean widthNearTarget = Math.abs(startWidth - targetWidth) < 1;

        // STABILITÉ: Si le menu est déjà à la cible, appliquer l'état final sans animation
        if (widthNearTarget && translationNearTarget) {
            if (expand) {
                showMenuLabels();
                for (TextView tv : labelsToAnimate != null ? labelsToAnimate : new TextView[0]) {
                    if (tv != null) {
                        tv.setAlpha(1f);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                hideMenuLabels();
            }
            drawerLayout.setTranslationX(targetX);
            this.menuExpanded = expand;
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // The flag is set before the animators start so calls made during the animation see the
        // new state.
        this.menuExpanded = expand;

        ValueAnimator widthAnim = ValueAnimator.ofInt(startWidth, targetWidth);
        widthAnim.setDuration(ANIMATION_DURATION_MS);
        widthAnim.setInterpolator(expand ? new DecelerateInterpolator(1.5f) : new AccelerateInterpolator(1.5f));
        final int[] widthHolder = new int[]{startWidth};
        widthAnim.addUpdateListener(new WidthAnimatorListener2(staticMenuView, 0, widthHolder));

        // STABILITÉ: Petit délai uniquement pour la fermeture
        if (!expand) {
            widthAnim.setStartDelay(ANIMATION_START_DELAY_MS);
        }

        ObjectAnimator translation = ObjectAnimator.ofFloat(
                drawerLayout,
                "translationX",
                startX,
                targetX
        );
        translation.setDuration(ANIMATION_DURATION_MS);
        translation.setInterpolator(expand ? new DecelerateInterpolator(1.5f) : new AccelerateInterpolator(1.5f));

        // STABILITÉ: Appliquer le même délai à la translation
        if (!expand) {
            translation.setStartDelay(ANIMATION_START_DELAY_MS);
        }

        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(widthAnim);
        animators.add(translation);

        if (labelsToAnimate != null) {
            if (expand) {
                for (TextView tv : labelsToAnimate) {
                    if (tv != null) {
                        // Labels are shown before their fade-in starts, 50 ms in and running 100
                        // ms, so they come in while the menu widens.
                        tv.setVisibility(View.VISIBLE);
                        // A label already at full alpha gets no animator.
                        if (tv.getAlpha() < 1f) {
                            ObjectAnimator fade = ObjectAnimator.ofFloat(tv, "alpha", tv.getAlpha(), 1f);
                            fade.setDuration(LABEL_FADE_IN_DURATION_MS);
                            fade.setStartDelay(50);
                            fade.setInterpolator(new LinearInterpolator());
                            animators.add(fade);
                        } else {
                            tv.setAlpha(1f);
                        }
                    }
                }
            } else {
                for (TextView tv : labelsToAnimate) {
                    if (tv != null) {
                        ObjectAnimator fade = ObjectAnimator.ofFloat(tv, "alpha", tv.getAlpha(), 0f);
                        fade.setDuration(LABEL_FADE_OUT_DURATION_MS);
                        fade.setInterpolator(new LinearInterpolator());
                        fade.addListener(new FadeOutListener(tv, 9));
                        animators.add(fade);
                    }
                }
            }
        }

        focusAnimatorSet = new AnimatorSet();
        focusAnimatorSet.playTogether(animators);
        focusAnimatorSet.addListener(new SortAnimationListener(this, expand, callback, 0));
        focusAnimatorSet.start();
    }

    /*
     * Screen listing films and series by group. It holds a group menu, a content grid and a detail
     * panel, and loads both kinds of content for the active user and playlist.
     */

    public final void openItemDetails(final Object item) {
        // The key is set before the animation starts, so the posted task sees the key of this
        // item.
        currentItemKey = buildItemKey(item);
        if (item instanceof FilmEntity) {
            final FilmEntity film = (FilmEntity) item;
            animateFadeThen(new EntityDetailsTask(this, film, 1));
        } else if (item instanceof SerieEntity) {
            final SerieEntity serie = (SerieEntity) item;
            animateFadeThen(new SerieDetailsTask3(this, serie, 1));
        }
    }

    public final void setDetailText(String text) {
        if (detailText == null) {
            return;
        }

        // Line breaks are flattened to spaces so the description stays on one line. Null, or text
        // that is blank after trimming, hides the view instead of showing an empty line.
        String safeText = text == null
                ? ""
                : text.replace('\n', ' ')
                .replace('\r', ' ')
                .trim();

        boolean hasText = !safeText.isEmpty();

        detailText.setSelected(false);
        detailText.setText(safeText);
        detailText.setVisibility(hasText ? android.view.View.VISIBLE : android.view.View.GONE);
        if (!hasText) {
            return;
        }
        // Posted so the task runs on the view's queue, after the new text and visibility are
        // applied.
        detailText.post(new FilmsActivityTask(this, 9));
    }

    public final boolean handleKeyEvent(int keyCode) {
        // With animations disabled nothing is consumed, and the caller handles the key.
        if (!animationsEnabled) {
            return false;
        }
        // In this mode every key is consumed, including keys with no case below.
        if (contentLoaded) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    shiftSelectedGroup(-1);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    shiftSelectedGroup(1);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    loadGroupsInBackground();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    finishSelection(true);
                    break;
            }
            return true;
        }
        // Keys are swallowed during an animation, so no second transition starts on top of the
        // running one.
        if (isAnimating()) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Pending confirm state is cleared before hiding, so restoreFocusIfNeeded does not
                // act on it afterwards.
                confirmPending = false;
                confirmShown = false;
                hideThen(new FilmsActivityTask(this, 14));
                return true;
            case KeyEvent.KEYCODE_BACK:
                confirmPending = false;
                confirmShown = false;
                hideThen(new FilmsActivityTask(this, 18));
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                ViewGroup group = menuRecycler;
                if (group != null && menuAdapter != null) {
                    View focusedChild = group.getFocusedChild();
                    if (focusedChild == null) {
                        menuRecycler.post(new MenuFocusTask(this, 4));
                    } else {
                        // A position of -1 is ignored here, but the key is still consumed.
                        int position = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                        if (position != -1) {
                            int itemCount = menuAdapter.getItemCount();
                            LinearLayoutManager layoutManager = (LinearLayoutManager) menuRecycler.getLayoutManager();
                            if (layoutManager != null) {
                                Log.d("FilmsActivity", "handleIntegratedMenuVerticalNavigation: keyCode=" + keyCode
                                        + ", currentPosition=" + position + ", itemCount=" + itemCount);
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    if (position > 0) {
                                        int target = position - 1;
                                        if (layoutManager.findViewByPosition(target) == null) {
                                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(menuRecycler, target);
                                            } else {
                                                layoutManager.scrollToPosition(target);
                                            }
                                        }
                                        // Focus is requested in a posted task, so it follows any
                                        // scroll started just above.
                                        menuRecycler.post(new LayoutFocusTask(layoutManager, target, 2));
                                    } else {
                                        // Move up to the first visible focusable button above the menu, else wrap to the last item
                                        View fallback;
                                        if (menuTopButton != null && menuTopButton.isShown() && menuTopButton.isFocusable()) {
                                            fallback = menuTopButton;
                                        } else if (menuPrimaryButton != null && menuPrimaryButton.isShown()
                                                && menuPrimaryButton.isFocusable()) {
                                            fallback = menuPrimaryButton;
                                        } else if (menuSecondaryButton != null && menuSecondaryButton.isShown()
                                                && menuSecondaryButton.isFocusable()) {
                                            fallback = menuSecondaryButton;
                                        } else {
                                            fallback = null;
                                        }
                                        if (fallback != null) {
                                            fallback.requestFocus();
                                        } else {
                                            // With no usable button above the menu, UP on the
                                            // first item wraps to the last item.
                                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(menuRecycler, itemCount - 1);
                                            } else {
                                                layoutManager.scrollToPosition(itemCount - 1);
                                            }
                                            menuRecycler.post(new LayoutFocusTask(layoutManager, itemCount - 1, 2));
                                        }
                                    }
                                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    if (position < itemCount - 1) {
                                        int target = position + 1;
                                        if (layoutManager.findViewByPosition(target) == null) {
                                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(menuRecycler, target);
                                            } else {
                                                layoutManager.scrollToPosition(target);
                                            }
                                        }
                                        menuRecycler.post(new LayoutFocusTask(layoutManager, target, 3));
                                    } else {
                                        // DOWN on the last item wraps to the first.
                                        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                            ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(menuRecycler, 0);
                                        } else {
                                            layoutManager.scrollToPosition(0);
                                        }
                                        menuRecycler.post(new LayoutFocusTask(layoutManager, 0, 3));
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (recyclerView == null) {
                    return true;
                }
                boolean hasVisibleItems = hasItems();
                // With no items yet, both confirm flags are set so that restoreFocusIfNeeded can
                // move focus once items exist.
                if (!hasVisibleItems) {
                    confirmPending = true;
                    confirmShown = true;
                    return true;
                }
                refreshAdapterState();
                // The follow-up runs 50 ms later instead of inline, after refreshAdapterState has
                // returned.
                mainHandler.postDelayed(
                        new FilmsActivityTask(
                                this,
                                17
                        ),
                        50L
                );
                return true;
        }
        return false;
    }

    public final void loadFilmsData() {
        // A call made while a load is running starts no second load. It only sets isDrawerOpen.
        if (isLoading2) {
            isDrawerOpen = true;
            return;
        }

        // When a cancel is pending, a true isFeatureEnabled() clears the selection and skips the
        // load. Otherwise the cancel is dropped and loading goes ahead.
        if (isCancelled) {
            if (isFeatureEnabled()) {
                clearSelection();
                return;
            }
            isCancelled = false;
        }

        isLoading2 = true;
        isCancelled = false;

        SessionManager session = SessionManager.getInstance(getApplicationContext());
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();

        // -1 means there is no active user or playlist. Both flags are reset so a later call can
        // start a load again.
        if (userId == -1 || playlistId == -1) {
            isLoading2 = false;
            isCancelled = false;
            return;
        }

        AppDatabase db = AppDatabase.getInstance(this);

        // Shallow copies of the shared caches are taken now, so the callback works from the state
        // at the moment the load started.
        HashMap currentCache = new HashMap<>(CacheConfig.primaryCache);
        HashMap currentGroupCache = new HashMap<>(CacheConfig.secondaryCache);

        // Negative cached positions are clamped to 0 before being handed to the callback.
        int cachedPositions = Math.max(0, CacheConfig.cachedPositions);
        int cachedFilmIndex = Math.max(0, CacheConfig.cachedFilmIndex);
        int cachedGroup = Math.max(0, CacheConfig.cachedGroup);
        int cachedSerieIndex = Math.max(0, CacheConfig.cachedSerieIndex);
        int cachedCheck = Math.max(0, CacheConfig.cachedCheck);
        int cachedInitial = Math.max(0, CacheConfig.cachedInitial);

        Single filmsFlow =
                Single.fromCallable(
                        new QueryTask(
                                2,
                                userId,
                                playlistId,
                                db
                        )
                );

        Single seriesFlow =
                Single.fromCallable(
                        new QueryTask(
                                1,
                                userId,
                                playlistId,
                                db
                        )
                );

        Single loadFlow = Single.zip(
                        filmsFlow,
                        seriesFlow,
                        new com.google.firebase.functions.a_2(6)
                )
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        Scheduler mainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();

        loadFlow.observeOn(mainScheduler)
                .subscribe(
                        new CacheLoadCallback(
                                this,
                                currentCache,
                                currentGroupCache,
                                cachedPositions,
                                cachedFilmIndex,
                                cachedGroup,
                                cachedSerieIndex,
                                cachedCheck,
                                cachedInitial
                        ),
                        new FilmsCallback(
                                this,
                                17
                        )
                );
    }

    public final void refreshGroupItems() {
        if (contentRecycler == null) return;
        if (!(contentRecycler.getAdapter() instanceof CategoryAdapter)) return;
        // The list is copied before handing it over, so the adapter never shares the list stored
        // in cache. A missing cache entry leaves the adapter untouched.
        String key = toPrefContentType(pendingQuery);
        List groupItems = (List) cache.get(key);
        if (groupItems == null) return;
        CategoryAdapter adapter = (CategoryAdapter) contentRecycler.getAdapter();
        adapter.setItems(new ArrayList<>(groupItems));
        adapter.contentType = toDbContentType(key);
    }

    public final void startItemAction(Object item) {
        long playlistId = getSecondaryItemId(item);
        long userId = getItemId(item);

        // Either id at -1 shows the session error and starts no load.
        if (playlistId == -1 || userId == -1) {
            m_2.q(this,
                    com.apollogroup.tvplayer.R.string.text_erreur_session_utilisateur, this, 0);
            return;
        }

        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            // lastPosition receives the film id or the series id. isSelected marks which kind the
            // last started item was.
            lastPosition = film.id;
            isSelected = false;
            // The load runs on the executor, off the main thread.
            executor.execute(new androidx.media3.exoplayer.audio.h_2(this, userId, film, playlistId, 5));
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            lastPosition = serie.seriesId;
            isSelected = true;
            executor.execute(new SerieLoadTask(this, userId, serie, playlistId));
        }
    }

    public final void registerGroupOrderReceiver() {
        if (receiverGroupsUpdated == null) {
            // The receiver is created once and reused on later calls.
            receiverGroupsUpdated = new GridController(this, 4);
        }
        IntentFilter filter = new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
        // isScrolling tracks whether the receiver is already registered, so repeated calls do not
        // register it twice.
        if (!isScrolling) {
            // The receiver is registered as exported, so broadcasts sent by other apps can reach
            // it.
            registerReceiver(receiverGroupsUpdated, filter, Context.RECEIVER_EXPORTED);
            isScrolling = true;
        }
    }

    public final void applyGroups(HashMap groupedData, List rawGroups) {
        if (contentRecycler == null) return;

        ArrayList groupItems = (rawGroups != null) ? new ArrayList<>(rawGroups) : new ArrayList<>();
        // A case-insensitive "series" maps to "SERIE". Anything else, including null, maps to
        // "VOD".
        String contentTypeString = "series".equalsIgnoreCase(contentType)
                ? "SERIE"
                : "VOD";

        boolean isSameData = false;

        CategoryAdapter existingAdapter = null;
        if (contentRecycler.getAdapter() instanceof CategoryAdapter) {
            existingAdapter = (CategoryAdapter) contentRecycler.getAdapter();
            // The new list is compared with pendingTasks, the copy of the last applied list, so an
            // unchanged list does not reset the adapter or focus.
            isSameData = groupListsEqual(pendingTasks, groupItems);
        }

        if (!isSameData) {
            pendingTasks.clear();
            pendingTasks.addAll(groupItems);
        }

        if (existingAdapter != null) {
            existingAdapter.contentType = contentTypeString;
            if (!isSameData) {
                existingAdapter.setItems(groupItems);
            }
        } else {
            CategoryAdapter grpAdapter = new CategoryAdapter(
                    this,
                    groupItems,
                    new FilmsCallback(this, 8),
                    contentTypeString);

            contentRecycler.setAdapter(grpAdapter);
            // A freshly created adapter always resets pendingTasks to match the list it was built
            // with.
            pendingTasks.clear();
            pendingTasks.addAll(groupItems);
        }

        if (!isSameData) {
            if (!groupItems.isEmpty()) {
                int groupCount = groupItems.size();
                int minIndex = 0;
                // Always resolves to index 0 when there is at least one group: with 5 groups,
                // min(0, 4) = 0 and max(0, 0) = 0. The empty case is excluded just above, so the
                // focus task never receives -1.
                int finalIndex = Math.max(minIndex, Math.min(minIndex, groupCount - 1));

                contentRecycler.post(new FilmsFocusTask(this, finalIndex, 6));
            }
        } else {
            // When the groups are unchanged, the selection is cleared only if grouped data is
            // present.
            if (!groupedData.isEmpty()) clearSelection();
        }
    }

    /**
     * The "film" or "serie" prefix keeps a film and a series with the same numeric id on separate
     * keys. Any other type yields null.
     */
    public final String buildItemKey(Object item) {
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            long playlistId = getSecondaryItemId(film);
            long index = getItemId(film);
            return buildCacheKey("film", playlistId, film.id, index);
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            long playlistId = getSecondaryItemId(serie);
            long index = getItemId(serie);
            return buildCacheKey("serie", playlistId, serie.seriesId, index);
        }
        return null;
    }

    public final void restoreFocusIfNeeded() {
        if (!confirmPending) return;
        if (recyclerView == null) return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) return;
        // Selectable adapters decide readiness themselves. Any other adapter needs at least one
        // item.
        if (adapter instanceof Selectable) {
            if (!((Selectable) adapter).isSelected()) return;
        } else {
            if (adapter.getItemCount() == 0) return;
        }
        // This returns with confirmPending still set, so a later call can retry once focus and
        // group changes settle.
        if (focusPending || groupsChanged) return;
        if (requestContentFocus()) return;
        if (confirmShown && !animationsEnabled) {
            confirmPending = false;
            confirmShown = false;
            return;
        }
        // Without a shown confirm, focus is only moved when it already sits on or inside the grid.
        // Focus anywhere else drops the request.
        if (!confirmShown) {
            View focused = getCurrentFocus();

            if (focused != null) {
                boolean isInRecycler = false;
                if (recyclerView != null) {
                    // Walks up the parents of the focused view to test whether it is nested in the
                    // grid.
                    for (ViewParent parent = focused.getParent(); parent instanceof View; parent = parent.getParent()) {
                        if (parent == recyclerView) {
                            isInRecycler = true;
                            break;
                        }
                    }
                }

                if (!isInRecycler && focused != recyclerView) {
                    confirmPending = false;
                    return;
                }
            }
        }
        if (confirmShown) {
            confirmPending = false;
            confirmShown = false;
            if (animationsEnabled) {
                hideThen(new FilmsCommand(this, 4));
            } else {
                refreshAdapterState();
            }
            return;
        }
        confirmPending = false;

        // For the films adapter the target comes from clampToCount over the current item total.
        // Other adapters use restoreFocus2.
        if (adapter == filmsAdapter) {
            int totalItems = filmsAdapter.items.size();
            int targetPosition = clampToCount(totalItems);

            recyclerView.post(new FilmsFocusTask(this, targetPosition, 9));
        } else {
            restoreFocus2();
        }
    }

    public final void bindFilmDetails(FilmEntity item) {
        LinearLayout noteContainer = (LinearLayout) findViewById(com.apollogroup.tvplayer.R.id.noteContainer);
        LinearLayout genresContainer = (LinearLayout) findViewById(com.apollogroup.tvplayer.R.id.genresContainer);
        LinearLayout releaseDateContainer = (LinearLayout) findViewById(com.apollogroup.tvplayer.R.id.releaseDateContainer);
        LinearLayout durationContainer = (LinearLayout) findViewById(com.apollogroup.tvplayer.R.id.durationContainer);
        LinearLayout directorContainer = (LinearLayout) findViewById(com.apollogroup.tvplayer.R.id.directorContainer);
        LinearLayout castContainer = (LinearLayout) findViewById(com.apollogroup.tvplayer.R.id.castContainer);

        setDetailText(item.title);
        bindFilmPoster(item, true);

        if (item.subtitle != null && !item.subtitle.isEmpty()) {
            filmsMenuLabel.setText(item.subtitle);
            filmsMenuLabel.setVisibility(View.VISIBLE);
        } else {
            filmsMenuLabel.setVisibility(View.GONE);
        }
        // The note section is hidden when the rating is missing, empty, not above 0, or not a
        // number.
        if (item.rating != null && !item.rating.isEmpty()) {
            try {

                float rating = Float.parseFloat(item.rating);
                if (rating > 0) {
                    // The rating bar gets half the parsed value. For example, "7.4" gives 3.7
                    // stars, while the text below shows the unhalved 7.4.
                    float ratingScore = rating / 2.0F;

                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(ratingScore);
                    }
                    if (ageText != null) {
                        ageText.setVisibility(View.VISIBLE);

                        // Formats the raw rating, not the halved score given to the bar.
                        ageText.setText(getString(com.apollogroup.tvplayer.R.string.text_1f10, rating));
                    }
                    noteContainer.setVisibility(View.VISIBLE);
                } else {
                    if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                    if (ageText != null) ageText.setVisibility(View.GONE);

                    noteContainer.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                if (ageText != null) ageText.setVisibility(View.GONE);
                noteContainer.setVisibility(View.GONE);
            }
        } else {
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            if (ageText != null) ageText.setVisibility(View.GONE);
            noteContainer.setVisibility(View.GONE);
        }
        // Runs after the note section's visibility has been decided for this film.
        postLayoutFocus(noteContainer);
        if (item.genre != null && !item.genre.isEmpty()) {
            chainesMenuLabel.setText(item.genre);
            genresContainer.setVisibility(View.VISIBLE);
        } else {
            genresContainer.setVisibility(View.GONE);
        }
        if (item.releaseDate != null && !item.releaseDate.isEmpty()) {

            String formattedDate = DateFormatter.formatDate(item.releaseDate);
            castText.setText(formattedDate);
            releaseDateContainer.setVisibility(View.VISIBLE);
        } else {
            releaseDateContainer.setVisibility(View.GONE);
        }
        if (item.duration != null && !item.duration.isEmpty()) {
            String durationText = item.duration;
            if (durationText != null && !durationText.isEmpty()) {
                // Only values with at least two colon-separated fields are reformatted. "01:35:00"
                // becomes "1h35min", "00:45" becomes "45min", and "1:05" becomes "1h05min". Any
                // third field is ignored.
                String[] parts = durationText.split(":");
                if (parts.length >= 2) {
                    try {
                        int hours = Integer.parseInt(parts[0]);
                        int minutes = Integer.parseInt(parts[1]);
                        if (hours == 0) {
                            durationText = String.format("%dmin", minutes);
                        } else {
                            durationText = String.format("%dh%02dmin", hours, minutes);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else {
                durationText = "";
            }
            directorText.setText(durationText);
            durationContainer.setVisibility(View.VISIBLE);
        } else {
            durationContainer.setVisibility(View.GONE);
        }
        if (item.director != null && !item.director.isEmpty()) {
            castText2.setText(item.director);
            directorContainer.setVisibility(View.VISIBLE);
        } else {
            directorContainer.setVisibility(View.GONE);
        }
        if (item.cast != null && !item.cast.isEmpty()) {
            String[] parts = item.cast.split(",");
            // More than three comma-separated names are cut to the first three, each trimmed. So
            // "A, B, C, D" becomes "A, B, C". Three names or fewer are shown exactly as stored,
            // untrimmed.
            String castStr = parts.length > 3 ? parts[0].trim() + ", " + parts[1].trim() + ", " + parts[2].trim() : item.cast;
            countryText.setText(castStr);
            castContainer.setVisibility(View.VISIBLE);
        } else {
            castContainer.setVisibility(View.GONE);
        }
    }

    public final void openFilm(FilmEntity item) {
        if (item == null) return;
        // A null film is ignored and leaves currentItemKey unchanged.
        currentItemKey = buildItemKey(item);
        animateFadeThen(new EntityDetailsTask(
                this, item, 2));
    }

    public final boolean handleGridKey(RecyclerView view, int keyCode) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();

        // When filtered and the value read is 0 (LinearLayoutManager.HORIZONTAL), the key is left
        // to default handling.
        if (isFiltered && layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == 0) {
                return false;
            }
        }

        if (!(layoutManager instanceof GridLayoutManager)) return false;
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        if (gridLayoutManager == null) return false;
        View focusedChild = view.getFocusedChild();
        if (focusedChild == null) return false;
        int position = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
        if (position == -1) return false;

        int columnsCount = gridLayoutManager.getSpanCount();
        int totalItems = view.getAdapter() != null ? view.getAdapter().getItemCount() : 0;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Only the top row is handled. Because the position is below columnsCount, position %
            // columnsCount equals the position. For example, with 4 columns, position 2 gives
            // column 2.
            if (position < columnsCount) {
                lastScrollPosition = position;
                int columnIndex = position % columnsCount;
                if (canFocusColumn(columnIndex)) return true;
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int nextIndex = nextGridIndex(position, columnsCount, totalItems);
            // -1 consumes DOWN, so focus stays in the grid instead of leaving it.
            if (nextIndex == -1) return true;
            return requestFocusAt(gridLayoutManager, view, nextIndex);
        }

        return false;
    }

    public final void bindSerieDetails(SerieEntity serie) {

        LinearLayout noteContainer = findViewById(R.id.noteContainer);
        LinearLayout genresContainer = findViewById(R.id.genresContainer);
        LinearLayout releaseDateContainer = findViewById(R.id.releaseDateContainer);
        LinearLayout durationContainer = findViewById(R.id.durationContainer);
        LinearLayout directorContainer = findViewById(R.id.directorContainer);
        LinearLayout castContainer = findViewById(R.id.castContainer);


        setImdbId(serie.imdbId);
        bindSeriesPoster(serie, true);

        if (serie.genre != null && !serie.genre.isEmpty()) {
            genreText.setText(serie.genre);
            genreText.setVisibility(View.VISIBLE);
        } else genreText.setVisibility(View.GONE);

        if (serie.plot != null && !serie.plot.isEmpty()) {
            try {
                // The plot field is parsed as a numeric rating. A value that is zero, negative,
                // blank or not a number hides the rating bar, the text and the note container
                // alike.
                float rating = Float.parseFloat(serie.plot);
                if (rating > 0) {
                    // The star bar shows half the parsed value, so a rating of 7.4 fills 3.7 stars
                    // while the text still shows 7.4.
                    float starRating = rating / 2f;

                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(starRating);

                    }
                    if (ageText != null) {
                        ageText.setVisibility(View.VISIBLE);
                        ageText.setText(getString(R.string.text_1f10, rating));
                    }

                    noteContainer.setVisibility(View.VISIBLE);
                } else {
                    // Masquer tout
                    if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                    if (ageText != null) ageText.setVisibility(View.GONE);
                    noteContainer.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                if (ageText != null) ageText.setVisibility(View.GONE);
                noteContainer.setVisibility(View.GONE);
            }
        } else {
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            if (ageText != null) ageText.setVisibility(View.GONE);
            noteContainer.setVisibility(View.GONE);
        }
        postLayoutFocus(noteContainer);

        if (serie.originalTitle != null && !serie.originalTitle.isEmpty()) {
            chainesMenuLabel.setText(serie.originalTitle);
            genresContainer.setVisibility(View.VISIBLE);
        } else genresContainer.setVisibility(View.GONE);

        if (serie.studio != null && !serie.studio.isEmpty()) {
            String formatDate = DateFormatter.format(serie.studio);
            releaseDateText.setText(formatDate);
            releaseDateContainer.setVisibility(View.VISIBLE);
        } else releaseDateContainer.setVisibility(View.GONE);

        /////Episode duration
        if (serie.sortOrder > 0) {
            // The episode duration label only appears for a positive sortOrder. For example, 45
            // gives the duration label, a space, 45 and the minutes suffix.
            String durationText = getString(R.string.text_dure_par_pisode) + " " + serie.sortOrder + getString(R.string.text_min);
            episodeDurationText.setText(durationText);
            durationContainer.setVisibility(View.VISIBLE);
        } else durationContainer.setVisibility(View.GONE);

        if (serie.lastEpisodeUrl != null && !serie.lastEpisodeUrl.isEmpty()) {
            directorNameText.setText(serie.lastEpisodeUrl);
            directorContainer.setVisibility(View.VISIBLE);
        } else directorContainer.setVisibility(View.GONE);


        //////Casting
        if (serie.lastEpisodeTitle != null && !serie.lastEpisodeTitle.isEmpty()) {
            String castText = serie.lastEpisodeTitle;

            // Logique: auteur1 ,autheur2 et auteur3
            String[] parts = castText.split(",");
            // Only a list of four or more names is cut down to the first three, each trimmed and
            // rejoined with ", ". So "A, B, C, D" becomes "A, B, C", while one to three names are
            // shown exactly as stored.
            if (parts.length > 3) {
                String author1 = parts[0].trim();
                String author2 = parts[1].trim();
                String author3 = parts[2].trim();
                castText = author1 + ", " + author2 + ", " + author3;
            }
            this.countryText.setText(castText);
            castContainer.setVisibility(View.VISIBLE);
        } else castContainer.setVisibility(View.GONE);

    }

    public final void bindFilmPoster(FilmEntity film, boolean show2) {
        if (film.backdropUrl != null && !film.backdropUrl.isEmpty()) {
            // Any poster load still pending is cancelled before a new one is posted 600 ms later.
            // When focus moves quickly through the list, only the last item's poster is loaded.
            if (show2 && isFiltered) {
                FilmEntityTask task4 = new FilmEntityTask(this, film, 3);
                if (contentSource != null) {
                    mainHandler2.removeCallbacks(contentSource);
                }
                contentSource = new ThreadPriorityRunnable(task4, 0);
                mainHandler2.postDelayed(contentSource, 600L);
            } else {
                loadPoster(film.backdropUrl, posterView);
            }

        } else posterView.setImageResource(R.drawable.default_image);
    }

    /**
     * Favourites share one key whatever the content type, while history gets one key per type.
     * Every other group is keyed as the converted type, "#" and the id, so id 12 gives a key
     * ending in "#12".
     */
    public final String buildGroupKey(long id, String groupName, String contentTypeRaw) {
        String type = toPrefContentType(contentTypeRaw);

        if (groupName != null) {
            if ("Favoris".equalsIgnoreCase(groupName)) {
                return "special:favoris";
            }

            if (getString(R.string.text_historique_de_lecture).equalsIgnoreCase(groupName)) {
                return "special:history:" + type;
            }
        }

        return type + "#" + id;
    }

    /**
     * Returns true only when the cache for the entity's type already holds entries. An empty cache
     * schedules a preload and still returns false. Entities that are neither series nor films
     * return false without scheduling anything.
     */
    public final boolean hasCachedEntries(Object entity) {
        String type = null;

        if (entity instanceof SerieEntity) {
            type = "SERIE";

        } else if (entity instanceof FilmEntity) {
            type = "VOD";

        }

        if (type != null) {
            if (!getCachedGroup(type).isEmpty()) {
                return true;

            } else {

                schedulePreloadCounts();
            }
        }

        return false;
    }

    public final void updateTypeIcons(ImageView ivAll, ImageView ivFilms, ImageView ivSeries,  String type) {
        // 1. Clean input
        if (type == null) {
            type = "all";
        } else {
            type = type.trim().toLowerCase(Locale.ROOT);
        }

        updateCheckIcon(ivAll, "all".equals(type));
        updateCheckIcon(ivFilms, "films".equals(type));
        updateCheckIcon(ivSeries, "series".equals(type));
    }

    public final void loadGroupedContent() {
        // Grouped loading only runs for the all-groups view, only once until groupedLoaded is
        // cleared, and only for films or series.
        if (!isAllGroups(currentGroupId)) return;
        if (groupedLoaded) return;

        String type = (contentType != null) ? contentType : "films";

        if (!"films".equalsIgnoreCase(type) && !"series".equalsIgnoreCase(type)) return;

        final SessionManager sm = SessionManager.getInstance(this);

        final long userId = sm.getActiveUserId();
        final long playlistId = sm.getActivePlaylistId();

        // A value of -1 means there is no active user or playlist. The error is shown and
        // groupedLoaded stays false, so a later call can try again.
        if (userId == -1 || playlistId == -1) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(getString(R.string.grouped_view_error));
            return;
        }

        // The flag is set before the asynchronous load starts, so repeated calls cannot start a
        // second load while the first is running.
        groupedLoaded = true;
        pendingItems.clear();

        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }

        contentAdapter = null;

        groupedPosition = 0;

        durationText.setVisibility(View.VISIBLE);
        durationText.setText(getString(R.string.grouped_view_loading));

        // The request counter, group id and cache key are captured now, so both callbacks receive
        // the values as they were when this request began.
        final long requestId = requestCounter.get();
        final long snapshotGroupId = currentGroupId;
        final String snapshotContentType = cacheKey;

        GroupLoadTask loadTask = new GroupLoadTask(this, type, 1, userId, playlistId);
        Single source = Single.fromCallable(loadTask).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        Scheduler mainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
        io.reactivex.rxjava3.disposables.Disposable d = source.observeOn(mainScheduler).subscribe(new FilmsLoadCallback(this, requestId, snapshotGroupId, snapshotContentType, 0), new FilmsLoadCallback(this, requestId, snapshotGroupId, snapshotContentType, 1));
        disposables.add(d);
    }

    /**
     * Positions 0 and 1 go to the clear button when it is visible, otherwise to search. Position 4
     * and above goes to sort. Positions 2 and 3 try the header, then the filter, then search.
     */
    public final boolean focusToolbarAt(int position) {
        View clearContainer = findViewById(R.id.clearButtonContainer);
        ImageButton clearBtn = findViewById(R.id.btnClearAll);
        boolean clearVisible = clearContainer != null && clearContainer.getVisibility() == View.VISIBLE;

        ImageButton btSort = findViewById(R.id.btnSort);
        View filterContainerView = findViewById(R.id.filterContainer);
        ImageButton filterButtonView = findViewById(R.id.btnFilter);
        boolean filterVisible = filterContainerView != null && filterContainerView.getVisibility() == View.VISIBLE;

        boolean headerVisible = headerView != null && headerView.getVisibility() == View.VISIBLE && headerView.isFocusable();

        View searchTarget = searchView != null ? searchView.findViewById(R.id.search_button) : null;

        View target = null;
        if (position < 2) {
            target = clearVisible && clearBtn != null ? clearBtn : searchTarget;
        } else if (position >= 4) {
            target = btSort;
        } else if (headerVisible) {
            target = headerView;
        } else if (filterVisible && filterButtonView != null) {
            target = filterButtonView;
        } else {
            target = searchTarget;
        }

        // Any target that is missing, hidden or unfocusable falls back to the sort button. The
        // method returns false only when that button is unusable as well.
        if (target == null || !target.isFocusable() || target.getVisibility() != View.VISIBLE) {
            target = btSort;
        }
        if (target != null && target.isFocusable() && target.getVisibility() == View.VISIBLE) {
            target.requestFocus();
            return true;
        }
        return false;
    }

    public final void updateCountLabel(GroupData adapter, int currentIndex) {
        if (!isFiltered || countLabel == null) return;

        if (adapter == null) {
            countLabel.setText("");
            return;
        }

        // A positive totalCount takes precedence over the number of loaded items. The index shown
        // is one-based and capped at the total, so index 4 of 10 shows 5/10, index 20 of 10 shows
        // 10/10, and an empty group shows 0/0.
        int total = adapter.totalCount > 0 ? adapter.totalCount : adapter.items.size();
        int current = total == 0 ? 0 : Math.min(currentIndex + 1, total);
        String all = getString(R.string.vod_group_all);
        String text = String.format(Locale.getDefault(), "%s • %s (%d/%d)", all, adapter.name, current, total);
        countLabel.setText(text);
    }

    public final boolean isMenuFocused() {

        int[] menuIds = {R.id.menuProfileClickable, R.id.menuFilmsClickable, R.id.menuSeriesClickable, R.id.menuMyWaveClickable, R.id.menuChainesClickable, R.id.menuFavorisClickable, R.id.menuHistoryClickable, R.id.menuSearchClickable, R.id.menuSettingsClickable};

        View target = getCurrentFocus();
        if (target == null) return false;

        // Focus counts as being in the menu only when the focused view's id is one of the menu
        // entries listed above.
        for (int id : menuIds) {
            if (target.getId() == id) {
                return true;
            }
        }

        return false;
    }

    public final void postFocusFallback() {

        if (container == null) return;
        if (container.getVisibility() != View.VISIBLE) return;

        // Posting to the container defers the fallback until after its pending layout. A hidden
        // container gets no fallback at all.
        container.post(new FocusFallbackTask(this, 27));
    }



    /**
     * Updates the playlist name label
     */
    public final void refreshPlaylistName() {
        if (historyIndicator == null) return;
        if (profileSession == null) return;

        long playlistId = profileSession.getActivePlaylistId();

        // With no active playlist, the label is cleared at once instead of being looked up on the
        // executor.
        if (playlistId == -1) {
            historyIndicator.setText("");
            return;
        }

        executor.execute(new PlaylistNameTask(this, playlistId, 0));
    }

    public final void showContentState() {
        // This is a one-shot switch: the flag is cleared, so the message is hidden and the list is
        // shown only once per set.
        if (!contentLoaded2) return;

        contentLoaded2 = false;

        if (durationText != null) {
            durationText.setVisibility(View.GONE);
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reset all paging + clean memory
     */
    public final void resetAndReload(Runnable r1) {
        // Adapter items, paging position, type and both caches are cleared before the reload is
        // queued. A null runnable falls back to the default reload task.
        if (filmsAdapter != null) {
            filmsAdapter.setItems(new ArrayList<>());
        }

        currentGroupName = null;
        contentType = null;
        cacheKey = null;
        firstVisiblePosition2 = 0;

        cache.clear();
        cacheMap.clear();

        if(r1==null)
            r1 = new FilmsActivityTask(this, 0);

        executor.execute(new UiTaskRunnable(this,r1, 29));

        resetFocusState();
    }

    public final void bindSeriesPoster(SerieEntity serie, boolean show2) {
        if (serie.tvgId != null && !serie.tvgId.isEmpty()) {
            // Same debounce as the film poster: the previous pending task is cancelled and the new
            // one is delayed by 600 ms.
            if (show2 && isFiltered) {
                SerieDetailsTask3 task3 = new SerieDetailsTask3(this, serie, 2);
                if (contentSource != null) {
                    mainHandler2.removeCallbacks(contentSource);
                }
                contentSource = new ThreadPriorityRunnable(task3, 0);
                mainHandler2.postDelayed(contentSource, 600L);
            } else {
                loadPoster(serie.tvgId, posterView);
            }
        } else posterView.setImageResource(R.drawable.default_image);
    }

    public final void exitGroupedView() {
        // Returns at once unless the custom-order view is active, so calling it twice is harmless.
        if (!isCustomOrder) return;

        isCustomOrder = false;


        if (container != null) container.setVisibility(View.GONE);

        if (activeFocusView != null) {
            activeFocusView.setVisibility(View.VISIBLE);
        }
        // g_2 kind 6 hid the groups panel and the modal container as well.
        getHeaderContainer().setVisibility(View.VISIBLE);
        getOverlayContainer().setVisibility(View.VISIBLE);

        setRecyclerInteractive(true);


        if (topPanel != null) {
            // Moving right from the top panel goes back to the film thumbnail list.
            topPanel.setNextFocusRightId(R.id.rvFilmThumbnails);
        }
    }

    public final void showSerieDetails(SerieEntity serie) {
        if (serie == null) return;

        // The title is stored before the fade starts, so it is already set when the details task
        // runs.
        currentTitle = getEntityTitle(serie);
        animateFadeThen(new SerieDetailsTask3(this, serie, 3));
    }

    public final void hideMenuLabels( ) {
        int[] ids = {R.id.tvMenuProfileName, R.id.tvMenuFilmsText, R.id.tvMenuSeriesText, R.id.tvMenuMyWaveText, R.id.tvMenuChainesText, R.id.tvMenuFavorisText, R.id.tvMenuHistoryText, R.id.tvMenuSearchText, R.id.tvMenuSettingsText};

        for (int id : ids) {
            TextView tv = findViewById(id);

            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolution d'order de sort
     */
    public final String resolveSortKey(String order) {
        order = normalizeSortField(order);

        // Playlist order turns into added-date order in the favourites view, but only when the
        // user has not explicitly chosen a sort.
        if ("ordre_playlist".equals(order) && !explicitSortPref) {
            if (isFavoritesView) return "date_ajout";
        }

        return order;
    }

    public final void updateSortIcons(View panel) {
        if (panel == null) return;

        String current = getSortOrder(panel);

        ImageView nameInd = panel.findViewById(R.id.sortByNameIndicator);
        ImageView sortieInd = panel.findViewById(R.id.sortByDateIndicator);
        ImageView addInd = panel.findViewById(R.id.sortByAddDateIndicator);
        ImageView playlistInd = panel.findViewById(R.id.sortByPlaylistOrderIndicator);
        ImageView noteInd = panel.findViewById(R.id.sortByRatingIndicator);

        updateCheckIconAlt(nameInd, "nom".equals(current));
        updateCheckIconAlt(sortieInd, "date_sortie".equals(current));
        updateCheckIconAlt(addInd, "date_ajout".equals(current));
        updateCheckIconAlt(playlistInd, "ordre_playlist".equals(current));
        updateCheckIconAlt(noteInd, "note".equals(current));
    }

    public final GroupEntity createAllGroup(long playlistId, long userId, String type) {
        GroupEntity g = new GroupEntity();
        // The order is one above Integer.MIN_VALUE, so this group comes before every other int
        // order in an ascending sort.
        g.setId(-1000L);
        g.setPlaylistId(playlistId);
        g.userId = userId;
        g.setType(type);
        g.setOrder(-2147483647);
        g.setVisible(true);
        // Lowercasing with Locale.US keeps the category id the same on every device locale. A type
        // of "VOD" gives "virtual_all_vod".
        g.setCategoryId("virtual_all_" + type.toLowerCase(Locale.US));

        String title = getString(R.string.vod_group_all);
        g.setOriginalName(title);
        g.setCustomName(title);
        g.setAddedOn(new Date());

        return g;
    }

    public final void fadeMenuLabels(Runnable next) {
        int[] ids = {R.id.tvMenuProfileName, R.id.tvMenuFilmsText, R.id.tvMenuSeriesText, R.id.tvMenuMyWaveText, R.id.tvMenuChainesText, R.id.tvMenuFavorisText, R.id.tvMenuHistoryText, R.id.tvMenuSearchText, R.id.tvMenuSettingsText};

        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = findViewById(ids[i]);
        }

        // A 50 ms fade from fully visible to transparent. The next runnable is handed to the end
        // listener.
        ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
        anim.setDuration(50L);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addUpdateListener(new MenuLabelUpdateListener(views, 1));
        anim.addListener(new AnimatorEndListener(views, next, false, 2));
        anim.start();
    }

    public final int resolveIndex(int size) {
        int index = dirtyCount;
        // The index tries dirtyCount first, then retryCount, then 0, using the first one inside
        // [0, size). With a size of 0, every check fails and 0 is returned.
        if (index < 0 || index >= size) index = retryCount;
        if (index < 0 || index >= size) index = 0;
        return index;
    }

    public final void setMenuFocusChain() {
        FilmFilter settings = SettingsProvider.getSettings(this);
        java.util.ArrayList<View> orderedMenuItems = new java.util.ArrayList<>();

        // Profile is always registered as the first item, before the ordered items
        View profileMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuProfileClickable);
        // Profile is checked only for VISIBLE, while the ordered items go through
        // isFocusableVisible.
        if (profileMenuItem != null && profileMenuItem.getVisibility() == View.VISIBLE) {
            orderedMenuItems.add(profileMenuItem);
        }

        View tvMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuChainesClickable);
        View filmsMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuFilmsClickable);
        View seriesMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuSeriesClickable);
        View mywaveMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuMyWaveClickable);
        View favoritesMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuFavorisClickable);
        View historyMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuHistoryClickable);
        View searchMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuSearchClickable);
        View settingsMenuItem = findViewById(com.apollogroup.tvplayer.R.id.menuSettingsClickable);

        // Add the remaining items in the configured main menu order
        java.util.List<String> itemOrder = settings.getSections();
        // Keys not matched here are ignored. The chain follows the configured order, not the
        // layout order.
        for (String itemKey : itemOrder) {
            if ("tv".equals(itemKey)) {
                if (isFocusableVisible(tvMenuItem)) {
                    orderedMenuItems.add(tvMenuItem);
                }
            } else if ("films".equals(itemKey)) {
                if (isFocusableVisible(filmsMenuItem)) {
                    orderedMenuItems.add(filmsMenuItem);
                }
            } else if ("series".equals(itemKey)) {
                if (isFocusableVisible(seriesMenuItem)) {
                    orderedMenuItems.add(seriesMenuItem);
                }
            } else if ("mywave".equals(itemKey)) {
                if (isFocusableVisible(mywaveMenuItem)) {
                    orderedMenuItems.add(mywaveMenuItem);
                }
            } else if ("favorites".equals(itemKey)) {
                if (isFocusableVisible(favoritesMenuItem)) {
                    orderedMenuItems.add(favoritesMenuItem);
                }
            } else if ("history".equals(itemKey)) {
                if (isFocusableVisible(historyMenuItem)) {
                    orderedMenuItems.add(historyMenuItem);
                }
            } else if ("search".equals(itemKey)) {
                if (isFocusableVisible(searchMenuItem)) {
                    orderedMenuItems.add(searchMenuItem);
                }
            } else if ("settings".equals(itemKey)) {
                if (isFocusableVisible(settingsMenuItem)) {
                    orderedMenuItems.add(settingsMenuItem);
                }
            }
        }

        // With no visible items there is no chain to build, and existing focus links are left
        // untouched.
        if (orderedMenuItems.isEmpty()) return;

        // Setup bidirectional focus chain
        for (View item : orderedMenuItems) {
            if (item == null) continue;
            // Reset all focus to defaults (-1 = default behavior)
            item.setNextFocusUpId(-1);
            item.setNextFocusDownId(-1);
        }

        for (int i = 0; i < orderedMenuItems.size(); i++) {
            View current = orderedMenuItems.get(i);
            if (current == null) continue;

            // Set nextFocusUp (to previous)
            if (i > 0) {
                View prev = orderedMenuItems.get(i - 1);
                if (prev != null) current.setNextFocusUpId(prev.getId());
            }

            // Set nextFocusDown (to next)
            if (i < orderedMenuItems.size() - 1) {
                View next = orderedMenuItems.get(i + 1);
                if (next != null) current.setNextFocusDownId(next.getId());
            }
        }
    }

    public final void clearDetails() {
        contentFilter = null;
        loadDetailInfo(null);
        setDetailText(null);
        castText2.setText("");
        castText.setText("");
        directorText.setText("");
        countryText.setText("");
        ageText.setText("");
        ratingBar.setVisibility(View.GONE);
        findViewById(com.apollogroup.tvplayer.R.id.genresContainer).setVisibility(View.GONE);

        // Hide the whole note container
        LinearLayout noteContainer = findViewById(com.apollogroup.tvplayer.R.id.noteContainer);
        if (noteContainer != null) {
            noteContainer.setVisibility(View.GONE);
        }

        postLayoutFocus(noteContainer);

        posterView.setImageResource(com.apollogroup.tvplayer.R.drawable.default_image);
    }

    public final void refreshContent() {
        // The cache is emptied before loading, so no entry from the previous content survives the
        // refresh.
        cache.clear();
        // Reset cancellation flag
        isCancelled = false;

        showLoadingState();

        // Ensure executor ready
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }

        executor.execute(new FallbackFocusRunnable(this, 26));
    }

    public final String getGroupDisplayName2(GroupEntity group) {
        if (group == null) return getString(com.apollogroup.tvplayer.R.string.text_groupe_inconnu);

        String customName = group.getCustomName();
        // An empty custom name counts as missing and falls through to the original name, then to
        // the unknown-group text.
        if (customName != null && !customName.isEmpty()) {
            return customName;
        }

        String originalName = group.getOriginalName();
        if (originalName != null && !originalName.isEmpty()) {
            return originalName;
        }

        return getString(com.apollogroup.tvplayer.R.string.text_groupe_inconnu);
    }

    public final void updateViewModeButtons() {
        // A null contentType is treated as films.
        String baseContentType = contentType != null ? toPrefContentType(contentType) : "films";
        boolean isAllGroup = isAllGroups(currentGroupId);
        boolean isVodContent = "films".equalsIgnoreCase(baseContentType) || "series".equalsIgnoreCase(baseContentType);
        // The all-group preference is read only for films and series and defaults to off.
        boolean isAllGroupEnabled = isVodContent
                && getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                .getBoolean("vod_all_group_enabled", false);
        boolean canUseAllGroupsButton = isAllGroupEnabled || isAllGroups(currentGroupId);
        boolean shouldEnableButton = canUseAllGroupsButton && isAllGroup;

        // Show the view mode bar only in "all groups" mode
        if (bottomBar != null) {
            bottomBar.setVisibility(isAllGroup ? View.VISIBLE : View.GONE);
        }

        // If no longer in All Groups mode, disable grouped mode
        if (!isAllGroup && isFiltered) {
            disableGroupedView();
        }

        // Update View Mode Button
        if (viewModeButton != null) {
            // The icon reflects the current mode:
            //   - grouped view shows the grid icon (click to return to the grid)
            //   - grid view shows the group icon (click to switch to the grouped view)
            int modeIcon = isFiltered
                    ? com.apollogroup.tvplayer.R.drawable.ic_view_grid_mode
                    : com.apollogroup.tvplayer.R.drawable.ic_view_group_mode;
            viewModeButton.setImageResource(modeIcon);
            viewModeButton.setEnabled(shouldEnableButton);
            // A disabled button is also made unfocusable, so D-pad navigation skips it instead of
            // landing on a dead control.
            viewModeButton.setFocusable(shouldEnableButton);
            viewModeButton.setFocusableInTouchMode(shouldEnableButton);
            viewModeButton.setAlpha(shouldEnableButton ? 1.0f : 0.35f);
        }

        // Links are rebuilt on every call, because the targets depend on which buttons are
        // currently enabled.
        updateFocusLinks(shouldEnableButton);
    }

    public final void collapsePanel() {
        // State is reset before any early return, so it is cleared even when animations are
        // disabled.
        isCancelled2 = false;
        animationStep = 0;
        isSchedulingLoad = false;
        autoScrollDeadline = 0;
        lastClickTime = 0;

        if (contentLoaded) finishSelection(true);
        if (!animationsEnabled) return;

        // Queued hide and expand tasks are removed so neither can fire during or after this
        // collapse.
        if (hideRunnable != null) {
            autoHideHandler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        if (delayedRunnable != null) {
            animationHandler.removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        }
        // Running animators are cancelled first, so two width animations never drive the panel at
        // once.
        if (fadeAnimator != null && fadeAnimator.isRunning()) fadeAnimator.cancel();
        if (fadeAnimator2 != null && fadeAnimator2.isRunning()) fadeAnimator2.cancel();

        fadeOutViews();
        // Animates from the stored start value down to 0 over 200 ms.
        fadeAnimator = ValueAnimator.ofInt(animationStartValue, 0);
        fadeAnimator.setDuration(200);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimator.addUpdateListener(new FilmsWidthAnimator(this, 1));
        // Shared flag set by the listener once the animation has ended
        boolean[] finished = {false};
        fadeAnimator.addListener(new AnimatorEndListener(this, finished, 3));
        fadeAnimator.start();
    }

    public final boolean hasItems() {
        if (recyclerView == null) return false;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) return false;
        if (adapter instanceof Selectable) {
            // A Selectable adapter answers by its selection state instead of its item count.
            return ((Selectable) adapter).isSelected();
        }
        return adapter.getItemCount() > 0;
    }

    public final CompletableFuture<ApiClient> fetchItemFuture(Object item) {
        long itemId = getItemId(item);
        // getItemId falls back to the active playlist id, so -1 here only occurs when that id is
        // itself -1.
        if (itemId == -1) return CompletableFuture.completedFuture(null);

        long currentPlaylistId = SessionManager.getInstance(this).getActivePlaylistId();

        // Fast path: current detail item
        if (currentDetailItem != null && itemId == currentPlaylistId) {
            return CompletableFuture.completedFuture(currentDetailItem);
        }

        // Cache hit
        ApiClient cached = (ApiClient) cacheMap.get(itemId);
        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }

        // Async DB fetch
        if (executor != null) {
            return CompletableFuture.supplyAsync(new PlaylistLookupSupplier(this, itemId, 0), executor);
        }

        return CompletableFuture.completedFuture(null);
    }

    public final void scrollToPosition(int index) {
        if (groupRecycler == null || groupAdapter2 == null) return;

        int count = groupAdapter2.getItemCount();
        // An empty adapter has no valid target, so nothing is scrolled or focused.
        if (count <= 0) return;

        int lastIndex = count - 1;
        // Clamps into range: with 10 groups, index 15 becomes 9 and index -3 becomes 0.
        int target = Math.max(0, Math.min(index, lastIndex));

        // Skip if already visually reachable without allocating a scroll.
        if (target == 0) {
            if (k1_2.focusFirst(groupRecycler)) return;
        } else if (target == lastIndex && k1_2.focusLast(groupRecycler)) {
            return;
        }

        RecyclerView.LayoutManager lm = groupRecycler.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;
        final LinearLayoutManager llm = (LinearLayoutManager) lm;

        // Focus moves to the group list before scrolling, so the posted step acts on a list that
        // already holds focus.
        groupRecycler.requestFocus();

        if (llm instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) llm).scrollToPositionSticky(groupRecycler, target);
        } else {
            llm.scrollToPositionWithOffset(target, 0);
        }

        // Posted rather than run inline, so it executes on a later main-thread pass, after the
        // scroll request above.
        groupRecycler.post(new FilmsScrollFocusRunnable(this, llm, target, 1));
    }

    public final void hideThen(Runnable onComplete) {
        isCancelled2 = false;
        animationStep = 0;
        isSchedulingLoad = false;
        autoScrollDeadline = 0;
        lastClickTime = 0;

        // Selection is finished before the animation check, so it happens whether or not the panel
        // animates.
        if (contentLoaded) finishSelection(true);
        // onComplete runs right away when animations are off or there is no detail panel.
        // Otherwise the end listener runs it, so it must not be null.
        if (!animationsEnabled) {
            onComplete.run();
            return;
        }
        if (delayedRunnable != null) {
            animationHandler.removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        }
        if (fadeAnimator != null && fadeAnimator.isRunning()) fadeAnimator.cancel();
        if (fadeAnimator2 != null && fadeAnimator2.isRunning()) fadeAnimator2.cancel();

        if (detailPanel == null) {
            onComplete.run();
            return;
        }
        if (hideRunnable != null) {
            autoHideHandler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        if (fadeAnimator2 != null && fadeAnimator2.isRunning()) fadeAnimator2.cancel();
        fadeOutViews();
        // Set before the animation starts and stays set for its whole 200 ms run.
        focusLocked = true;
        fadeAnimator = ValueAnimator.ofInt(animationStartValue, 0);
        fadeAnimator.setDuration(200);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimator.addUpdateListener(new FilmsWidthAnimator(this, 0));
        fadeAnimator.addListener(new AnimatorEndListener(this, onComplete, 4));
        fadeAnimator.start();
    }

    // ================== Helper Methods ==================

    /**
     * Check if the history adapter is the one shown in the list.
     */
    public final boolean isSpecialAdapterActive() {
        if (isHistoryView && historyAdapter != null && recyclerView != null) {
            return recyclerView.getAdapter() == historyAdapter;
        }

        return false;
    }

    public final long getItemId(Object item) {
        if (item instanceof FilmEntity) {
            long id = ((FilmEntity) item).playlistId;
            // -1 marks an unset playlist id, so the active playlist is used instead.
            if (id != -1) return id;
        } else if (item instanceof SerieEntity) {
            long id = ((SerieEntity) item).playlistId;
            if (id != -1) return id;
        }
        // Fallback to the active playlist ID
        return SessionManager.getInstance(this).getActivePlaylistId();
    }

    // Reads what replaceStringPreference stores: the profile-scoped key, else the unscoped one; null when neither is set.
    public final String getPreferenceValue(SharedPreferences prefs, String baseKey) {
        String scopedKey = scopeKeyToProfile(baseKey);
        return prefs.contains(scopedKey) ? prefs.getString(scopedKey, null) : prefs.getString(baseKey, null);
    }

    public final void replaceStringPreference(SharedPreferences.Editor editor, String baseKey, String value) {
        // The value moves to the profile-scoped key and the unscoped key is dropped. Nothing is
        // stored until the caller commits or applies the editor.
        editor.putString(scopeKeyToProfile(baseKey), value);
        editor.remove(baseKey);
    }

    public final boolean isAnimating() {
        return (fadeAnimator != null && fadeAnimator.isRunning()) ||
                (fadeAnimator2 != null && fadeAnimator2.isRunning()) ||
                (focusAnimatorSet != null && focusAnimatorSet.isRunning()) ||
                isCancelled2;
    }

    /**
     * Get secondary ID, falling back to the active user ID
     */
    public final long getSecondaryItemId(Object item) {
        if (item instanceof FilmEntity) {
            long id = ((FilmEntity) item).userId;
            // -1 marks an unset user id, so the active user is used instead.
            if (id != -1) return id;
        } else if (item instanceof SerieEntity) {
            long id = ((SerieEntity) item).userId;
            if (id != -1) return id;
        }

        return SessionManager.getInstance(this).getActiveUserId();
    }

    public final boolean isDifferentFrom(long id, Long secondaryId) {
        // A null secondaryId always yields false. Otherwise a change in either id counts as
        // different.
        return secondaryId != null && (id != lastItemId || !secondaryId.equals(lastLoadTime));
    }

    /**
     * Updates focus links between header buttons and content to ensure logical navigation.
     */
    public final void updateFocusLinks(boolean shouldEnableButton) {
        // 1. Identify which buttons are actually visible and focusable
        boolean isSortVisible = headerView != null && headerView.getVisibility() == View.VISIBLE && headerView.isFocusable();
        boolean isFilterVisible = false;
        View filterContainer = findViewById(com.apollogroup.tvplayer.R.id.filterContainer);
        ImageButton btnFilter = findViewById(com.apollogroup.tvplayer.R.id.btnFilter);
        if (filterContainer != null && filterContainer.getVisibility() == View.VISIBLE && btnFilter != null && btnFilter.isFocusable())
            isFilterVisible = true;

        // 2. Target for pressing RIGHT from Search
        // Priority: 1. playlist switcher, 2. Filter, 3. ViewMode, 4. btnSort
        int searchRightTarget;
        // The RIGHT target goes to the first control that can take focus. The sort button is the
        // final fallback.
        if (isSortVisible) {
            searchRightTarget = com.apollogroup.tvplayer.R.id.toolbarPlaylistSwitcher;
        } else if (isFilterVisible) {
            searchRightTarget = com.apollogroup.tvplayer.R.id.btnFilter;
        } else if (shouldEnableButton) {
            searchRightTarget = com.apollogroup.tvplayer.R.id.btnViewMode;
        } else {
            searchRightTarget = com.apollogroup.tvplayer.R.id.btnSort;
        }

        if (searchView != null) {
            searchView.setNextFocusRightId(searchRightTarget);
            // Forward navigation follows the same target as RIGHT.
            searchView.setNextFocusForwardId(searchRightTarget);

            // Apply to internal EditText so visual focus doesn't bypass
            View etItem = searchView.findViewById(com.apollogroup.tvplayer.R.id.search_src_text);
            if (etItem != null) {
                etItem.setNextFocusRightId(searchRightTarget);
                etItem.setNextFocusForwardId(searchRightTarget);
            }
            View containerItem = searchView.findViewById(com.apollogroup.tvplayer.R.id.search_plate);
            if (containerItem != null) {
                // The plate gets only a RIGHT link. Its other directions keep their defaults.
                containerItem.setNextFocusRightId(searchRightTarget);
            }

            // If only ViewMode follows the search, point RIGHT directly at it
            if (shouldEnableButton && !isSortVisible && !isFilterVisible) {
                View viewModeItem = findViewById(com.apollogroup.tvplayer.R.id.btnViewMode);
                if (viewModeItem != null) {
                    searchView.setNextFocusRightId(viewModeItem.getId());
                    View etModeItem = searchView.findViewById(com.apollogroup.tvplayer.R.id.search_src_text);
                    if (etModeItem != null)
                        etModeItem.setNextFocusRightId(viewModeItem.getId());
                }
            }
        }

        // 3. Links for ViewModeButton
        if (viewModeButton != null) {
            // LEFT target: Priority: Filter -> playlist switcher -> Search
            int leftTarget = isFilterVisible ? com.apollogroup.tvplayer.R.id.btnFilter : (isSortVisible ? com.apollogroup.tvplayer.R.id.toolbarPlaylistSwitcher : com.apollogroup.tvplayer.R.id.searchView);
            viewModeButton.setNextFocusLeftId(leftTarget);

            // RIGHT target: btnSort
            int rightTarget = com.apollogroup.tvplayer.R.id.btnSort;
            viewModeButton.setNextFocusRightId(rightTarget);

            // DOWN target: Content
            viewModeButton.setNextFocusDownId(com.apollogroup.tvplayer.R.id.rvFilmThumbnails);

            // UP stays on the button itself
            viewModeButton.setNextFocusUpId(com.apollogroup.tvplayer.R.id.btnViewMode);
        }

        // 4. Links for the header view
        if (headerView != null) {
            // RIGHT target: Priority: Filter -> ViewMode -> btnSort
            int sortRightTarget = isFilterVisible ? com.apollogroup.tvplayer.R.id.btnFilter : (shouldEnableButton ? com.apollogroup.tvplayer.R.id.btnViewMode : com.apollogroup.tvplayer.R.id.btnSort);

            // LEFT target: Search
            headerView.setNextFocusLeftId(com.apollogroup.tvplayer.R.id.searchView);
            headerView.setNextFocusRightId(sortRightTarget);

            // DOWN target: Content
            headerView.setNextFocusDownId(com.apollogroup.tvplayer.R.id.rvFilmThumbnails);
        }

        // 5. Links for Filter Button
        if (btnFilter != null) {
            // RIGHT target: ViewMode -> btnSort
            int filterRightTarget = shouldEnableButton ? com.apollogroup.tvplayer.R.id.btnViewMode : com.apollogroup.tvplayer.R.id.btnSort;
            // LEFT target: playlist switcher -> Search
            int filterLeftTarget = isSortVisible ? com.apollogroup.tvplayer.R.id.toolbarPlaylistSwitcher : com.apollogroup.tvplayer.R.id.searchView;

            btnFilter.setNextFocusLeftId(filterLeftTarget);
            btnFilter.setNextFocusRightId(filterRightTarget);
            btnFilter.setNextFocusDownId(com.apollogroup.tvplayer.R.id.rvFilmThumbnails);
        }

        // 6. Links for Back Button
        if (backButton != null) {
            // LEFT target: ViewMode -> Filter -> playlist switcher -> Search
            int backLeftTarget;
            // The back button's LEFT target picks the nearest enabled control first, ending at the
            // search view.
            if (shouldEnableButton) {
                backLeftTarget = com.apollogroup.tvplayer.R.id.btnViewMode;
            } else if (isFilterVisible) {
                backLeftTarget = com.apollogroup.tvplayer.R.id.btnFilter;
            } else {
                backLeftTarget = isSortVisible ? com.apollogroup.tvplayer.R.id.toolbarPlaylistSwitcher : com.apollogroup.tvplayer.R.id.searchView;
            }
            backButton.setNextFocusLeftId(backLeftTarget);
            backButton.setNextFocusDownId(com.apollogroup.tvplayer.R.id.rvFilmThumbnails);
        }
    }

    /**
     * Check if the view is inside the main RecyclerView
     */
    public final boolean isInsideList(View view) {
        // The view must not be null. The walk goes up through ancestors and stops at the first
        // parent that is not a ViewGroup.
        if (recyclerView == null) return false;
        ViewGroup parent = (ViewGroup) view.getParent();
        while (parent != null) {
            if (parent == recyclerView) return true;
            if (parent.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) parent.getParent();
            } else {
                break;
            }
        }
        return false;
    }

    /**
     * Get sort order based on source and visibility
     */
    public final String getSortOrder(View dialogView) {
        String sort = normalizeSortField(sortType);
        View sortByAddDateBtn = dialogView.findViewById(com.apollogroup.tvplayer.R.id.sortByAddDate);
        // "date_ajout" is used only when its option is shown in the dialog. Otherwise playlist
        // order is returned.
        if ("date_ajout".equals(sort) && (sortByAddDateBtn == null || sortByAddDateBtn.getVisibility() != View.VISIBLE)) {
            return "ordre_playlist";
        }
        return sort;
    }

    public final void loadGroupsInBackground() {
        if (!contentLoaded) {
            return;
        }
        if (groupAdapter2 == null) {
            finishSelection(false);
            return;
        }
        ArrayList<GroupEntity> groupsToLoad = new ArrayList<>();
        for (GroupEntity group : groupAdapter2.groups) {
            // Null groups and groups with an id of zero or below are left out of the load.
            if (group != null && group.getId() > 0) {
                groupsToLoad.add(group);
            }
        }

        // Snapshot taken before dispatch, so the task receives the value current at scheduling
        // time rather than a later one.
        final long token = lastLoadTime2;
        isSchedulingLoad = true;
        long now = SystemClock.uptimeMillis();
        // Keeps whichever deadline is later: with now at 1000 the deadline becomes 1900, but an
        // existing 2500 stays.
        autoScrollDeadline = Math.max(autoScrollDeadline, now + 900L);
        if (groupAdapter2 != null) {
            long hold = SystemClock.uptimeMillis();
            hold += Math.max(0L, 900L);
            // The adapter's value only ever moves forward, so an earlier, longer hold is not
            // shortened by this call.
            if (hold > groupAdapter2.lastGroupId) {
                groupAdapter2.lastGroupId = hold;
            }
        }
        ExecutorService ioExec = executor;
        // Recreates the executor if it was never made or was shut down. One thread means load
        // tasks run in the order they were submitted.
        if (ioExec == null || ioExec.isShutdown()) {
            ioExec = Executors.newSingleThreadExecutor();
            executor = ioExec;
        }
        ioExec.execute(new androidx.media3.exoplayer.video.k_2(this, groupsToLoad, token, 4));
    }

    /*
     * Écran de navigation des films et séries.
     */

    /**
     * Replace le focus : vue en attente, identifiant de vue mémorisé, élément sauvegardé
     * ou position calculée dans la liste.
     */
    public final void restoreFocus() {
        // Focus sources are tried in order: pending view, remembered view id, saved item, computed
        // position. Each branch returns, so only the first available source is used.
        View pendingView = this.pendingFocusView;
        if (pendingView != null) {
            // The view is cleared before posting so a later call cannot reuse it.
            this.pendingFocusView = null;
            pendingView.post(new ViewActionRunnable(pendingView, 4));
            return;
        }
        // With animations enabled, the list-based restore is skipped, including any remembered
        // pendingFocusId.
        if (animationsEnabled) {
            resetScrollState();
            focusSelectedPosition();
            return;
        }
        int focusId = this.pendingFocusId;
        if (focusId != -1) {
            View view = findViewById(focusId);
            if (view != null && view.isShown() && view.isFocusable()) {
                if (!menuShown) {
                    showMenu();
                }
                if (view.hasFocus()) {
                    this.pendingFocusId = -1;
                } else if (view.requestFocus()) {
                    this.pendingFocusId = -1;
                } else {
                    // When requestFocus fails, pendingFocusId keeps its value and a retry is
                    // posted to the view.
                    view.post(new MultiActionRunnable(this, focusId, view, 10));
                }
                return;
            }
            // A remembered id whose view is missing, hidden or not focusable is dropped, and focus
            // falls through to the list.
            this.pendingFocusId = -1;
        }
        RecyclerView list = recyclerView;
        if (list == null) {
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter != null && adapter.getItemCount() != 0) {
            // l'adaptateur n'est pas encore prêt : on réessaie plus tard
            if (adapter instanceof Selectable && !((Selectable) adapter).isReady()) {
                // waitingForAdapter marks that a fallback is scheduled in 150 ms. It is reset once
                // the adapter reports ready.
                waitingForAdapter = true;
                recyclerView.postDelayed(new FocusFallbackTask(this, 28), 150L);
                return;
            }
            waitingForAdapter = false;
            if (selectSavedItem()) {
                return;
            }
            // In grouped mode, when the saved item is not found, focus is left to a posted
            // fallback task instead of a computed position.
            if (isFiltered && groupAdapter != null) {
                recyclerView.post(new FocusFallbackTask(this, 29));
                return;
            }
            int position = computeFocusPosition(adapter.getItemCount());
            recyclerView.post(new FilmsFocusTask(this, position, 8));
            // Both fields record the focused position. requestDefaultFocus reads retryCount to
            // pick the view holder.
            dirtyCount = position;
            retryCount = position;
            return;
        }
        // An adapter that is missing or empty falls through to here, and the list itself gets the
        // posted task.
        RecyclerView emptyList = recyclerView;
        emptyList.post(new FocusRequestTask2(emptyList, 4));
    }

    @Override
    public final void onItemFocus(int position, View view, boolean hasFocus) {
        boolean special = isSpecialAdapterActive();
        if (!special && filmsAdapter == null) return;
        Handler handler = cancelHandler;
        Object item = null;
        if (hasFocus) {
            dirtyCount = position;

            if (position >= 0) {
                if (isSpecialAdapterActive()) {
                    item = historyAdapter.getItem(position);
                } else if (filmsAdapter != null && position < filmsAdapter.items.size()) {
                    item = filmsAdapter.getItemAt(position);
                }
            }

            // Debounce: each focus change cancels the previous pending update, so only an item
            // that keeps focus for 400 ms gets its details refreshed.
            if (filterHolder != null) {
                handler.removeCallbacks(filterHolder);
            }

            // The view is held weakly so the activity does not keep it alive. The focus-loss
            // branch compares against this reference.
            activityRef = new WeakReference<>(view);
            currentTitle = buildItemKey(item);

            filterHolder = new ViewUpdateTask(this, special, position);
            handler.postDelayed(filterHolder, 400L);

        } else if (view != null) {
            // Nettoyage focus lost
            Reference reference = activityRef;
            // State is cleared only when the view losing focus is the one that last gained it. A
            // loss event for any other view leaves the pending update for the new item in place.
            if (reference != null && reference.get() == view) {
                handler.removeCallbacks(filterHolder);
                filterHolder = null;
                activityRef = null;
                currentTitle = null;
            }
        }
    }

    public final void resetProfilePlaceholder() {
        // Both views are required; otherwise nothing changes.
        if (subtitleText == null || posterImage == null) return;

        subtitleText.setText(getString(com.apollogroup.tvplayer.R.string.text_profil));
        subtitleText.setVisibility(View.GONE);

        posterImage.setImageResource(com.apollogroup.tvplayer.R.drawable.ic_profile_placeholder);
    }

    public final void openGlobalSearch() {
        Intent intent = new Intent(this, GlobalSearchActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Tente de restaurer la sélection sur l'élément correspondant à {@code lastPosition}
     * dans la liste actuellement chargée.
     *
     * @return {@code true} si un élément correspondant a été retrouvé et focusé, {@code false} sinon.
     */
    public final boolean selectSavedItem() {

        // lastPosition holds an item id, not a list index: localId for films and seriesId for
        // series. A value of 0 or below means nothing is saved, and nothing is selected.
        if (lastPosition <= 0 || recyclerView == null) return false;

        // ===============================
        // CAS 1 : MODE GROUPÉ (GroupData)
        // ===============================
        if (isFiltered && groupAdapter != null && !pendingItems.isEmpty()) {

            if (pendingItems.isEmpty() || groupAdapter == null) return false;

            for (GroupData group : (ArrayList<GroupData>) pendingItems) {

                if (group == null || Collections.unmodifiableList(group.items).isEmpty()) continue;

                List groupItems = Collections.unmodifiableList(group.items);
                for (int j = 0; j < groupItems.size(); j++) {

                    Object item = groupItems.get(j);

                    boolean match = false;

                    // isSelected decides the content kind. false matches FilmEntity.localId, true
                    // matches SerieEntity.seriesId, and items of the other kind never match.
                    if (!isSelected && item instanceof FilmEntity) {
                        FilmEntity f = (FilmEntity) item;
                        if (f.localId == lastPosition) {
                            match = true;
                        }
                    } else if (isSelected && item instanceof SerieEntity) {
                        SerieEntity s = (SerieEntity) item;
                        if (s.seriesId == lastPosition) {
                            match = true;
                        }
                    }

                    if (match) {
                        contentAdapter = group;
                        // This is the index inside the matched group, used together with
                        // contentAdapter by the posted task.
                        groupedPosition = Math.max(0, j);

                        recyclerView.post(new UiTask(this, group, 1));
                        return true;
                    }
                }
            }

            return false;
        }

        // ===============================
        // CAS 2 : MODE LIST (Film / Série simple)
        // ===============================
        if (!(recyclerView.getAdapter() instanceof FilmsAdapter)) {
            return false;
        }

        FilmsAdapter adapter = (FilmsAdapter) recyclerView.getAdapter();
        // The scan iterates a snapshot of the adapter items.
        List<Object> items = new ArrayList<>(adapter.items);

        if (items.isEmpty()) return false;

        int targetPos = -1;

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);

            boolean match = false;

            if (!isSelected && item instanceof FilmEntity) {
                FilmEntity f = (FilmEntity) item;
                if (f.localId == lastPosition) {
                    match = true;
                }
            } else if (isSelected && item instanceof SerieEntity) {
                SerieEntity s = (SerieEntity) item;
                if (s.seriesId == lastPosition) {
                    match = true;
                }
            }

            if (match) {
                targetPos = i;
                break;
            }
        }

        if (targetPos == -1) return false;

        int finalPos = targetPos;

        // Focus is posted, so it is applied after the current UI work.
        recyclerView.post(new FilmsFocusTask(this, finalPos, 10));

        dirtyCount = finalPos;
        retryCount = finalPos;

        return true;
    }

    @Override
    public final void onIndexSelected(int index) {
        if (filmsAdapter == null) return;

        Object item = filmsAdapter.getItemAt(index);
        // A null item at this index is ignored.
        if (item == null) return;

        handleItemClick(item);
    }

    public final void postponeAutoScroll(long delay) {
        isSchedulingLoad = false;
        long now = SystemClock.uptimeMillis();
        // The deadline only moves forward: it is at least 900 ms from now and never earlier than
        // an existing later one. Example: with a deadline of 5000 and now 4500, it becomes 5400. A
        // deadline of 6000 stays 6000.
        autoScrollDeadline = Math.max(autoScrollDeadline, now + 900L);

        // The deadline is pushed even when no scroll is scheduled. Scrolling needs both animations
        // on and a positive delay.
        if (animationsEnabled && delay > 0L) {
            scrollToSelectedPosition(delay);
        }
    }

    public final void showFavorites() {
        isFavoritesView = true;
        isHistoryView = false;

        currentGroupName = "Favoris";
        contentType = "favoris";
        cacheKey = buildGroupKey(-3L, "Favoris", "favoris");

        if (leftPanel != null) leftPanel.setVisibility(View.VISIBLE);
        if (menuView != null) menuView.setVisibility(View.GONE);
        setFilterVisible(true);

        // The grouped view is turned off before the flat list adapter is attached.
        if (isFiltered) disableGroupedView();

        // The adapter and its callbacks are rebound only when switching from another adapter. It
        // is emptied first so the previous list does not show while favourites load.
        if (recyclerView.getAdapter() != filmsAdapter) {
            filmsAdapter.replaceItems(new ArrayList<>());
            recyclerView.setAdapter(filmsAdapter);
            filmsAdapter.setOnFocusChangeListener(this);
            filmsAdapter.itemFocusCallback = this;
            filmsAdapter.indexCallback = this;
        }

        // A new single-thread executor is created on every call. It is also handed to the load
        // runnable.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(new FilmsLoadRunnable(this, exec, 0), exec);
    }

    public final void requestDefaultFocus() {
        View target;

        // Order: remembered focused view, then the view holder at retryCount, then a focusable
        // child from the grid, then the list itself. An empty list sends focus to the menu.
        if (focusedView != null && focusedView.isFocusable()) {
            target = focusedView;
        } else if (recyclerView != null && recyclerView.getAdapter() != null &&
                recyclerView.getAdapter().getItemCount() > 0) {

            // 1) Priorité : la viewholder ciblée
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(retryCount);
            if (vh == null || (target = vh.itemView) == null) {

                // 2) Fallback : premier enfant focusable dans le layoutManager
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                target = null;
                if (lm instanceof GridLayoutManager) {
                    int first = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
                    if (first != -1) {
                        View candidate = lm.findViewByPosition(first);
                        if (candidate != null && candidate.isFocusable()) {
                            target = candidate;
                        }
                    }
                }
            }

            // 3) Dernier recours : donner le focus au RecyclerView lui‑même
            if (target == null) target = recyclerView;
        } else {
            // liste vide : focus sur le menu
            target = findViewById(com.apollogroup.tvplayer.R.id.menuFilmsClickable);
        }

        if (target != null) {
            // The request is posted, so it runs after the current UI work.
            target.post(new ViewActionRunnable(target, 3));
        }
    }

    public final void runWithProfileCheck(Runnable action) {
        // The action runs at once when there is no switcher or session, no active user (-1), an
        // unrestricted profile, or a profile already unlocked in this session.
        if (profileSwitcher == null || profileSession == null) {
            action.run();
            return;
        }

        long uid = profileSession.getActiveUserId();
        if (uid == -1L) {
            action.run();
            return;
        }
        if (!profileSwitcher.isRestricted(uid)) {
            action.run();
            return; // pas restreint → exécute directement
        }

        // déjà résolu dans cette session → exécute directement
        Long boxedUid = uid;
        if (((Set) profileSwitcher.resolvedIds).contains(boxedUid)) {
            action.run();
            return;
        }

        // This flag ensures only one unlock request is open at a time. It is set here and not
        // cleared in this method, so later restricted calls are dropped until it is reset.
        if (focusRestored) return;
        focusRestored = true;

        // récupère le nom du profil actif (sécurisé)
        String name;
        if (profileSession == null) {
            name = getString(com.apollogroup.tvplayer.R.string.text_profil);
        } else {
            UserEntity u = (UserEntity) profileSession.activeUser.getValue();
            name = u != null ? u.getName() : null;
            // A missing or blank name falls back to the generic profile label.
            if (name == null || name.trim().isEmpty()) {
                name = getString(com.apollogroup.tvplayer.R.string.text_profil);
            }
        }

        // The action is passed to the unlock request and is not run here.
        profileSwitcher.requestUnlock(new androidx.media3.transformer.ProfilePinCheck(this, name, uid, action, 3));
    }

    public final void loadContent(String type, long groupId, boolean isGroupedView, Runnable onComplete) {
        String appType = toPrefContentType(type);

        // Any type other than "series" (case-insensitive) reads the "films" cache list.
        String cacheListKey = !"series".equalsIgnoreCase(appType) ? "films" : "series";
        List cached = (List) cache.get(cacheListKey);

        // A non-empty cache skips fetching. When cancelled, a copy is processed on the main thread
        // instead of the executor.
        if (cached != null && !cached.isEmpty()) {
            if (cancelled) {
                ArrayList copy = new ArrayList<>(cached);
                mainHandler.post(new FilmsBatchRunnable(this, copy, appType, isGroupedView, groupId, onComplete, 1));
            } else {
                executor.execute(new FilmsLoadTask4(this, cached, appType, isGroupedView, groupId, onComplete));
            }
            return;
        }
        // On a cache miss the task receives the cache key along with the type.
        executor.execute(new FilmsLoadTask4(this, appType, cacheListKey, isGroupedView, groupId, onComplete));
    }

    public final void showHeaderViews() {
        // Full opacity is restored immediately. Only group rows currently attached as children are
        // affected.
        if (countLabel != null) setAlphaRecursive(countLabel, 1.0F, 0L, false);
        if (groupRecycler != null) {
            for (int i = 0; i < groupRecycler.getChildCount(); i++) {
                setAlphaRecursive(groupRecycler.getChildAt(i), 1.0F, 0L, false);
            }
        }
    }

    public final void prefetchItemData(int pos, Object item) {
        if (item instanceof FilmEntity) {
            FilmEntity cached = (FilmEntity) item;
            String key = buildItemKey(cached);

            // A film counts as complete only when every listed text field is non-empty and
            // position is above 0. Anything missing leads to a lookup when enabled.
            boolean haveAll =
                    cached != null &&
                            cached.plot != null && !cached.plot.isEmpty() &&
                            cached.quality != null && !cached.quality.isEmpty() &&
                            cached.trailer != null && !cached.trailer.isEmpty() &&
                            cached.logo != null && !cached.logo.isEmpty() &&
                            cached.score != null && !cached.score.isEmpty() &&
                            cached.releaseDate != null && !cached.releaseDate.isEmpty() &&
                            cached.position > 0 &&
                            cached.filePath != null && !cached.filePath.isEmpty() &&
                            cached.backdropUrl != null && !cached.backdropUrl.isEmpty();

            if (haveAll) {
                runOnUiThread(new FilmsFilmRunnable(this, key, cached, 0));
                return;
            }

            // Lookups run only while lookupEnabled is set. Partial details are shown first when
            // the key matches the filter.
            if (matchesFilter(key)) {
                runOnUiThread(new EntityDetailsTask(this, cached, 0));
            }
            if (lookupEnabled) {
                long itemId = getSecondaryItemId(cached);
                long listId = getItemId(cached);

                String lookupKey = buildCacheKey("film", itemId, cached.localId, listId);

                // Set.add returns false when the key is already present, so only one lookup per
                // item runs at a time. whenComplete runs on both success and failure, so the
                // consumer always receives lookupKey.
                if (activeKeys.add(lookupKey)) {
                    fetchItemFuture(cached)
                            .thenCompose(new ItemFetchFunction(pos, 1, cached, this, key))
                            .whenComplete(new MapRemoveConsumer(this, lookupKey, 1));
                }
            }

        } else if (item instanceof SerieEntity) {
            SerieEntity cached = (SerieEntity) item;
            String key = buildItemKey(cached);

            // A series needs only genre, originalTitle and tvgId to count as complete.
            boolean haveAll =
                    cached != null &&
                            cached.genre != null && !cached.genre.isEmpty() &&
                            cached.originalTitle != null && !cached.originalTitle.isEmpty() &&
                            cached.tvgId != null && !cached.tvgId.isEmpty();

            if (haveAll) {
                runOnUiThread(new FilmsSerieRunnable(this, key, cached, 0));
                return;
            }

            if (matchesFilter(key)) {
                runOnUiThread(new SerieDetailsTask3(this, cached, 0));
            }
            if (lookupEnabled) {
                long itemId = getSecondaryItemId(cached);
                long listId = getItemId(cached);

                String lookupKey = buildCacheKey("serie", itemId, cached.seriesId, listId);

                if (activeKeys.add(lookupKey)) {
                    fetchItemFuture(cached)
                            .thenCompose(new ItemFetchFunction(pos, 0, cached, this, key))
                            .whenComplete(new MapRemoveConsumer(this, lookupKey, 0));
                }
            }
        }
    }

    public final void loadInitialContent(String typeParam) {

        // profileSession must be set before this call, since it is used without a null check.
        long userId = profileSession.getActiveUserId();
        long playlistId = profileSession.getActivePlaylistId();

        // Without an active user and playlist, an error text is shown and the list is hidden.
        // Nothing loads.
        if (userId == -1L || playlistId == -1L) {
            if (durationText != null) {
                durationText.setText(getString(com.apollogroup.tvplayer.R.string.btn_session_invalide_veuillez_selectionner_un_profil));
                durationText.setVisibility(View.VISIBLE);
            }

            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
            return;
        }

        // The type is resolved in order: argument, then the "initialContentType" intent extra,
        // then the saved "lastContentType". The result is normalised by toPrefContentType.
        String requestedAppType = null;
        if (typeParam != null) requestedAppType = toPrefContentType(typeParam);

        Intent intent = getIntent();
        if (requestedAppType == null && intent != null && intent.hasExtra("initialContentType")) {
            requestedAppType = intent.getStringExtra("initialContentType");
        }

        SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);

        if (requestedAppType == null) {
            requestedAppType = getPreferenceValue(prefs, "lastContentType");
        }

        if (requestedAppType != null) {
            requestedAppType = toPrefContentType(requestedAppType);
        }

        String targetTypeApp = requestedAppType;
        String targetGroupOriginalName = null;

        if (targetTypeApp != null) {

            // The per-type saved group is tried first, then the generic "lastGroup".
            if ("films".equalsIgnoreCase(targetTypeApp)) {
                targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup_films");
            } else if ("series".equalsIgnoreCase(targetTypeApp)) {
                targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup_series");
            }

            if (targetGroupOriginalName == null) {
                targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup");
            }

        } else {
            targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup");
        }

        m_2.x(StringUtils.concat("loadInitialContent: startup targetTypeApp=", targetTypeApp,
                        ", targetGroupOriginalName=", targetGroupOriginalName, ", hasIntentType="),
                intent != null && intent.hasExtra("initialContentType"), "FilmsActivity");
        // When both type and group are known, the restore runs on the executor. Otherwise the type
        // defaults to "films" and the first visible group is searched for on the UI thread.
        if (targetGroupOriginalName != null && targetTypeApp != null) {

            executor.execute(new ActionTask(this, targetTypeApp, playlistId, targetGroupOriginalName, userId));

        } else {

            final String typeToLoad = (targetTypeApp != null) ? targetTypeApp : "films";

            Log.d("FilmsActivity", "loadInitialContent: aucun groupe connu, recherche premier groupe visible pour type=".concat(typeToLoad));

            runOnUiThread(new FilmsStringRunnable(this, typeToLoad, 0));

        }

    }

    public final void runInBackground(Runnable task) {
        ExecutorService exec = executor;
        // A missing or shut-down executor is replaced by a new pool of 4 threads. The field then
        // points to the new pool.
        if (exec == null || exec.isShutdown()) {
            exec = Executors.newFixedThreadPool(4);
            executor = exec;
        }
        exec.execute(new ThreadPriorityRunnable(task, 1));
    }

    public final void ensureFavoriteGroup(
            GroupEntity category,
            boolean isFilm,
            Long itemId,
            Runnable onSuccess,
            Runnable onFallback
    ) {

        // Récupération du userId actif
        long userId = SessionManager.getInstance(this).getActiveUserId();

        // With no active user, a toast is shown and only onFallback runs.
        if (userId == -1L) {
            AppUtils.makeToast(this,
                            getString(com.apollogroup.tvplayer.R.string.toast_erreur_utilisateur_impossible_de),
                            Toast.LENGTH_SHORT)
                    .show();

            onFallback.run();
            return;
        }

        long playlistId = category.getPlaylistId();
        EpisodeDaoImpl dao = EpisodeDaoImpl.getInstance(this);

        // groupe déjà connu dans le cache → pas de nouvelle vérification
        long categoryId = category.getId();
        // Category ids already cached for this user and playlist skip the parental lock check.
        Set cachedIds = (Set) ((ConcurrentHashMap) dao.pendingIds).get(EpisodeDaoImpl.cacheKey(userId, playlistId));

        if (cachedIds != null && cachedIds.contains(categoryId)) {
            // In this case neither callback runs.
            if (isDifferentFrom(category.getId(), itemId)) {
                return;
            }
            clearSelection();
            onSuccess.run();
            return;
        }

        // Otherwise the callback decides which of onSuccess or onFallback follows.
        dao.checkParentalLock(
                userId,
                playlistId,
                category.getId(),
                new ParentalCheckCallback(this, itemId, category, dao, userId, playlistId, onSuccess, isFilm, onFallback)
        );
    }

    public final void loadPoster(String url, ImageView target) {

        // No image load is started for an activity that is finishing or destroyed, or when there
        // is no target.
        if (isFinishing() || isDestroyed() || target == null) return;

        // A null or empty url shows the placeholder without any request.
        if (TextUtils.isEmpty(url)) {
            target.setImageResource(com.apollogroup.tvplayer.R.drawable.placeholder);
            return;
        }

        Drawable current = target.getDrawable();

        com.bumptech.glide.request.BaseRequestOptions baseOptions = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) buildPosterRequestOptions().clone()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .priority(com.bumptech.glide.Priority.HIGH);

        // l'image actuelle sert de placeholder pendant le chargement
        com.bumptech.glide.request.BaseRequestOptions req = current != null
                ? (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) baseOptions.placeholder(current)).error(current)).fallback(current)
                : baseOptions;

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory crossFade =
                new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder(240).setCrossFadeEnabled(true).build();
        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(this)
                .load(url)
                .apply(req);
        com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions transition = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions();
        transition.crossFade(crossFade);
        request.transition(transition).into(target);
    }

    /*
     * Film list screen. One RecyclerView switches between a grid (FilmsAdapter) and a grouped list
     * (EntityListAdapter with sticky headers), and it also shows the playback history.
     */

    public final void clearRecyclerAnimations() {
        if (recyclerView == null) {
            return;
        }
        // Failures while cancelling are only logged, so cleanup never interrupts the caller.
        try {
            LayoutAnimationController layoutAnimation = recyclerView.getLayoutAnimation();
            if (layoutAnimation != null) {
                Animation animation = layoutAnimation.getAnimation();
                if (animation != null) {
                    animation.cancel();
                    animation.reset();
                }
            }
            recyclerView.clearAnimation();
        } catch (Exception e) {
            Log.w("FilmsActivity", "Erreur lors du nettoyage des animations RecyclerView", e);
        }
    }

    public final void ensureRecyclerFocus() {
        if (recyclerView == null) {
            return;
        }
        if (!recyclerView.isFocusable()) {
            recyclerView.setFocusable(true);
        }
        if (!recyclerView.isFocusableInTouchMode()) {
            recyclerView.setFocusableInTouchMode(true);
        }
        // Focus is requested only when neither the list nor a row holds it, so a focused row keeps
        // its focus.
        if (!recyclerView.hasFocus()) {
            recyclerView.requestFocus();
        }
    }

    public final void loadSortPreferences() {
        long userId = (sessionManager != null) ? sessionManager.getActiveUserId() : -1;
        long playlistId = (sessionManager != null) ? sessionManager.getActivePlaylistId() : -1;
        // -1 marks a missing user or playlist. Sorting then falls back to date added, descending,
        // not explicit.
        if (userId == -1 || playlistId == -1) {
            sortType = "date_ajout";
            isVisibleToUser = sortAscending = false;
            explicitSortPref = explicitSort = false;
            return;
        }
        try {
            SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            String sortPref = getPreferenceValue(prefs, "vod_sort_type");
            String explicitKey = scopeKeyToProfile("vod_sort_type_explicit");
            // The profile-scoped key wins when present. The unscoped key is read only as a
            // fallback, and both default to false.
            explicitSortPref = explicitSort = prefs.contains(explicitKey)
                    ? prefs.getBoolean(explicitKey, false)
                    : prefs.getBoolean("vod_sort_type_explicit", false);

            if (sortPref != null && !sortPref.trim().isEmpty()) {
                sortType = normalizeSortField(sortPref);
                String sortOrderKey = scopeKeyToProfile("vod_sort_ascending");
                isVisibleToUser = sortAscending = prefs.contains(sortOrderKey)
                        ? prefs.getBoolean(sortOrderKey, false)
                        : prefs.getBoolean("vod_sort_ascending", false);
            } else {
                // No stored sort yet: fall back to date added and persist that default
                sortType = "date_ajout";
                isVisibleToUser = sortAscending = false;
                // Only this branch writes preferences. The no-session and exception paths set the
                // same defaults in memory without saving them.
                persistSortType(sortType);
                saveSortOrder(sortAscending);
                persistSortTypeExplicitFlag(false);
            }
        } catch (Exception e) {
            Log.w("FilmsActivity", "loadSortPreferencesForCurrentPlaylist: unable to load sort preferences", e);
            sortType = "date_ajout";
            isVisibleToUser = sortAscending = false;
            explicitSortPref = explicitSort = false;
        }
    }

    public final void enableGroupedView() {

        // Already grouped: only the view mode and buttons are refreshed, without rebuilding the
        // layout, padding or decorations.
        if (groupedMode) {
            applyViewMode();
            updateViewModeButtons();
            return;
        }


        // Grouped mode is entered only when the current group is the all-groups entry. Otherwise
        // only the buttons are refreshed.
        if (isAllGroups(currentGroupId)) {
            boolean isVod   = "films".equalsIgnoreCase(contentType);
            boolean isSerie = "series".equalsIgnoreCase(contentType);

            boolean showAllInGrid = (isVod || isSerie)
                    && getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("vod_all_group_enabled", false);

            if (showAllInGrid || isAllGroups(currentGroupId)) {
                groupedMode = true;
                if (viewModeButton != null) {
                    viewModeButton.setImageResource(R.drawable.ic_view_grid_mode);
                }

                recyclerView.setAdapter(null);
                clearRecyclerAnimations();

                // Remember the grid padding once so it can be restored when leaving grouped mode
                if (!paddingSaved && recyclerView != null) {
                    savedPaddingLeft = recyclerView.getPaddingLeft();
                    savedPaddingTop = recyclerView.getPaddingTop();
                    savedPaddingRight = recyclerView.getPaddingRight();
                    savedPaddingBottom = recyclerView.getPaddingBottom();
                    savedClipToPadding = recyclerView.getClipToPadding();
                    paddingSaved = true;
                }

                // The grid scroll listeners are detached while grouped. disableGroupedView re-adds
                // the same two instances.
                if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
                if (secondaryScrollListener != null) recyclerView.removeOnScrollListener(secondaryScrollListener);

                RecyclerView.LayoutManager layoutManager = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                int headerHeight = getResources().getDimensionPixelSize(R.dimen.vod_grouped_sticky_header_height);
                recyclerView.setClipToPadding(false);
                // Top padding becomes the sticky header height and clipping is turned off, so the
                // first row starts below the header and rows scroll underneath it.
                recyclerView.setPadding(savedPaddingLeft, headerHeight, savedPaddingRight, savedPaddingBottom);


                // The grouped adapter is built once and reused. setExpanded is applied only on
                // creation, so later changes to groupedExpanded have to reach it another way.
                if (groupAdapter == null) {
                    groupAdapter = new EntityListAdapter(this, groupedItems, groupContentProvider);
                    groupAdapter.setExpanded(groupedExpanded);
                }
                recyclerView.setAdapter(groupAdapter);

                // Walks backwards because removeItemDecorationAt shifts later indices. Existing
                // sticky headers are removed so exactly one stays attached.
                for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                    if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                        recyclerView.removeItemDecorationAt(i);
                    }
                }
                recyclerView.addItemDecoration(new StickyHeaderDecoration(groupAdapter));

                if (groupedStatusText != null) {
                    groupedStatusText.setVisibility(View.VISIBLE);
                    groupedStatusText.setText(getString(R.string.grouped_view_loading));
                }

                applyViewMode();
                updateViewModeButtons();
                updateMetadataVisibility();
                return;
            }
        }

        updateViewModeButtons();
    }

    public final void scheduleRestore(long userId) {

        // When no executor or main handler is set, a new single-thread executor and a main-looper
        // handler are used for this call only.
        Executor safeExecutor = executor != null
                ? executor
                : java.util.concurrent.Executors.newSingleThreadExecutor();

        Handler safeMainHandler = mainHandler != null
                ? mainHandler
                : new Handler(Looper.getMainLooper());


        safeExecutor.execute(new k_2(this, userId, safeMainHandler, 2));
    }

    public final void setFilterParams(Map params) {
        // Replaces the filters rather than merging them. Null or an empty map leaves no filters at
        // all.
        filterParams.clear();
        if (params != null && !params.isEmpty()) {
            filterParams.putAll(params);
        }
    }

    public final void switchToHistory() {
        isHistoryView = true;
        isFavoritesView = false;
        currentGroupName = "Historique de lecture";
        contentType = "historique";
        // History uses group id -2 in its cache key. Grouped mode is left first so the flat list
        // is showing.
        cacheKey = buildGroupKey(-2L, "Historique de lecture", "historique");
        if (groupedMode) {
            disableGroupedView();
        }
        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter != historyAdapter && currentAdapter != filmsAdapter) {
            String adapterName = currentAdapter != null ? currentAdapter.getClass().getSimpleName() : "null";
            Log.d("FadeMove", "Adaptateur actuel dans RecyclerView: " + adapterName);
        }
        // The follow-up task depends on which adapter is attached now. Any other adapter is only
        // logged and gets neither task, while the executor task below runs in every case.
        if ((currentAdapter instanceof FilmsAdapter) && currentAdapter == filmsAdapter) {
            runOnUiThread(new FilmsActivityTask(this, 4));
        } else if ((currentAdapter instanceof FilmHistoryAdapter) && currentAdapter == historyAdapter) {
            runOnUiThread(new FilmsActivityTask(this, 3));
        }
        executor.execute(new FilmsActivityTask(this, 5));
    }

    public final void setRecyclerInteractive(boolean enabled) {
        if (recyclerView == null) return;

        recyclerView.setFocusable(enabled);
        recyclerView.setFocusableInTouchMode(enabled);
        // Blocking descendants stops rows from taking focus while the list is disabled.
        recyclerView.setDescendantFocusability(enabled ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        recyclerView.setClickable(enabled);
        recyclerView.setEnabled(enabled);
    }

    public final void disableGroupedView() {
        if (!groupedMode) return;

        groupedMode = false;
        if (viewModeButton != null) {
            viewModeButton.setImageResource(R.drawable.ic_view_group_mode);
        }

        // Grouped state is reset so the next enableGroupedView starts from an empty, unloaded
        // list.
        groupedItems.clear();
        groupedLoaded = false;
        groupedLoader = null;
        groupedPosition = 0;

        if (gridLayoutManager != null) {
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        // Restores the padding saved on entry and clears the flag, so the next entry captures the
        // grid values afresh.
        if (paddingSaved && recyclerView != null) {
            recyclerView.setPadding(savedPaddingLeft, savedPaddingTop, savedPaddingRight, savedPaddingBottom);
            recyclerView.setClipToPadding(savedClipToPadding);
            paddingSaved = false;
        }

        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }

        recyclerView.setAdapter(filmsAdapter);
        // The focus listener, callback and listener are reattached every time the grid adapter
        // goes back in.
        filmsAdapter.setOnFocusChangeListener(this);
        filmsAdapter.callback = this;
        filmsAdapter.listener = this;


        if (scrollListener != null) recyclerView.addOnScrollListener(scrollListener);
        if (secondaryScrollListener != null) recyclerView.addOnScrollListener(secondaryScrollListener);


        // With no items the adapter keeps whatever it last held, and only the empty message is
        // shown.
        if (!allItems.isEmpty()) {
            filmsAdapter.setItems(allItems);
            updateCategoryIndicator(0);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.text_aucun_contenu_disponible));
        }



        if (groupedStatusText != null) {
            groupedStatusText.setVisibility(View.VISIBLE);
        }

        updateViewModeButtons();
        updateMetadataVisibility();
    }

    public final void updateCheckIcon(ImageView icon, boolean show) {
        if (icon == null) return;
        // Unlike updateCheckIconAlt, this also forces the icon visible. Alpha 190 is about 75% of
        // 255.
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(show ? R.drawable.ic_check : R.drawable.ic_chevron_right);
        icon.setColorFilter(ContextCompat.getColor(this, show ? R.color.colorAccent : android.R.color.white));
        icon.setImageAlpha(show ? 255 : 190);
    }

    public final void applyStaticMenuWidth() {
        View staticMenu = findViewById(R.id.static_menu);
        if (staticMenu == null) return;

        ViewGroup.LayoutParams lp = staticMenu.getLayoutParams();
        lp.width = expandedMenuWidth;
        staticMenu.setLayoutParams(lp);

        showMenuLabels();

        if (drawerLayout != null) {
            // The drawer is shifted by the side menu width plus the extra offset.
            drawerLayout.setTranslationX(getSideMenuWidth() + menuTranslationOffset);
        }

        menuExpanded = true;
    }

    public final void updateCheckIconAlt(ImageView icon, boolean show) {
        if (icon == null) return;
        icon.setImageResource(show ? R.drawable.ic_check : R.drawable.ic_chevron_right);
        icon.setColorFilter(ContextCompat.getColor(this, show ? R.color.colorAccent : android.R.color.white));
        icon.setImageAlpha(show ? 255 : 190);
    }

    public final void fadeOutViews() {
        if (countLabel != null) {
            setAlphaRecursive(countLabel, 0f, 80, true);
        }

        if (groupRecycler != null) {
            // Only rows attached right now are faded. Rows bound later keep their own alpha.
            for (int i = 0; i < groupRecycler.getChildCount(); i++) {
                View v = groupRecycler.getChildAt(i);
                setAlphaRecursive(v, 0f, 80, true);
            }
        }
    }

    public final void checkAndLoadCounts() {

        if (!countsEnabled || countsLoading || groupedMode) {
            return;
        }
        if (contentType == null) {

            return;
        }
        if (isFavoritesView || isHistoryView) {

            return;
        }

        SessionManager localSession = SessionManager.getInstance(this);
        long userId = localSession.getActiveUserId();
        long playlistId = localSession.getActivePlaylistId();
        if (userId == -1 || playlistId == -1) {

            // With no active user or playlist, counts are switched off. Later calls then return at
            // the first guard until countsEnabled is set again.
            countsEnabled = false;
            return;
        }


        // Set before subscribing, so a second call while the query is still running returns at the
        // first guard. Nothing in this method clears it again.
        countsLoading = true;

        QueryTask localTask = new QueryTask(5, userId, playlistId, this);

        // Query on a background thread, deliver the result on the main thread
        io.reactivex.rxjava3.disposables.Disposable observer = Single.fromCallable(localTask)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new FilmsCallback(this, 2), new FilmsCallback(this, 3));

        disposables.add(observer);
    }

    public final void setMenuFocusable(boolean focusable) {

        View menuRoot = staticMenuView;
        if (menuRoot == null) {
            menuRoot = findViewById(R.id.static_menu);
        }
        if (menuRoot != null) {
            menuRoot.setFocusable(focusable);
            menuRoot.setFocusableInTouchMode(focusable);

            if (menuRoot instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) menuRoot;
                if (focusable) {
                    vg.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } else {
                    vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        }

        int[] clickableLayoutIds = new int[]{
                R.id.menuProfileClickable,
                R.id.menuFilmsClickable,
                R.id.menuSeriesClickable,
                R.id.menuMyWaveClickable,
                R.id.menuChainesClickable,
                R.id.menuFavorisClickable,
                R.id.menuHistoryClickable,
                R.id.menuSearchClickable,
                R.id.menuSettingsClickable
        };
        for (int id : clickableLayoutIds) {
            View item = findViewById(id);
            // Missing ids are skipped. Each item is disabled as well as made unfocusable, so it
            // ignores clicks too.
            if (item == null) continue;

            item.setFocusable(focusable);
            item.setFocusableInTouchMode(focusable);
            item.setClickable(focusable);
            item.setEnabled(focusable);
        }


        // Drop focus if it currently sits inside the disabled menu
        if (!focusable && menuRoot != null) {
            View focused = getCurrentFocus();
            if (focused != null) {
                android.view.ViewParent parent = focused.getParent();
                // Walks up the ancestors until one is not a View, which ends the loop at the
                // window root. Focus is cleared only if the menu is among them.
                while (parent instanceof View) {
                    if (parent == menuRoot) {
                        focused.clearFocus();
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean dataChanged = false;

        // Request 3 counts as a change whatever the result code. The watched flag is applied only
        // when both extras are present and filmId is not -1.
        if (requestCode == 3) {
            dataChanged = true;
            if (data != null && data.hasExtra("filmId") && data.hasExtra("isWatched")) {
                int filmId = data.getIntExtra("filmId", -1);
                boolean isWatched = data.getBooleanExtra("isWatched", false);
                if (filmId != -1) {
                    setEntityFlag(filmId, isWatched, false);
                }
            }
        }

        if (resultCode == RESULT_OK && data != null) {

            if (requestCode == 1) {

                int serieId = data.getIntExtra("serieId", -1);
                boolean isFavorite = data.getBooleanExtra("isFavorite", false);

                if (serieId != -1) {


                    dataChanged = true;

                    // While the favourites group is shown, an item that came back unfavourited is
                    // removed by reloading the group.
                    if (currentGroupName != null && currentGroupName.equals("Favoris") && !isFavorite) {
                        loadGroupContent();
                    }

                }
            }
            else if (requestCode == 2) {
                int filmId = data.getIntExtra("filmId", -1);
                boolean isFavorite = data.getBooleanExtra("isFavorite", false);

                if (filmId != -1) {
                    if (data.hasExtra("isWatched")) {
                        boolean isWatched = data.getBooleanExtra("isWatched", false);
                        setEntityFlag(filmId, isWatched, false);
                    }

                    dataChanged = true;

                    if (currentGroupName != null && currentGroupName.equals("Favoris") && !isFavorite) {
                        loadGroupContent();
                    }
                }
            }
        } else {

            // A cancelled or data-less return from request 1 or 2 still counts as a change, so
            // focus is restored for it too.
            if (requestCode == 1 || requestCode == 2) {
                dataChanged = true;
            }
        }
        // Request 4 schedules a restore for the active user either way. Groups and content are
        // reloaded only on RESULT_OK, and focus falls back to contentLayout in both cases.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                long userId = sessionManager.getActiveUserId();
                if (userId != -1) {
                    scheduleRestore(userId);
                }
                reloadGroups(null);
                loadInitialContent(null);
                lastFocusedView = contentLayout;
            } else {
                long userId = sessionManager.getActiveUserId();
                if (userId != -1) {
                    scheduleRestore(userId);
                }
                lastFocusedView = contentLayout;

            }
            dataChanged = true;
        }
        if (dataChanged) {

            // When no saved item can be selected, focus moves 200 ms later to the last focused
            // view, or to the list if there is none.
            if (!selectSavedItem()) {
                View fallbackFocus = (lastFocusedView != null) ? lastFocusedView : recyclerView;
                recyclerView.postDelayed(new ResumeCallback(this, fallbackFocus, 2), 200);
            }
        }

        if (dataChanged) {
            returnedFromResult = true;
        }
    }

    @Override
    public final void onBackPressed() {

        // Checks run in a fixed order: animation in progress, side panel, dialog, then the
        // remaining cases. Each one consumes the press.
        if (isAnimating()) {
            return;
        }
        if (sidePanelOpen) {

            // An open detail inside the side panel is closed first. A further press then hides the
            // panel.
            if (sidePanelDetailOpen) {
                finishSelection(true);
                return;
            }
            // Pending panel focus requests are cleared before hiding so they do not act once the
            // panel is gone.
            panelFocusPending = false;
            panelFocusRequested = false;
            hideThen(new FocusFallbackTask(this, 25));
            return;
        } else {
            if (AppUtils.isDialogShowing()) {
                AppUtils.dismissDialog();
                return;
            }


            if (drawerLayout.isOpen()) {
                requestDefaultFocus();
                drawerLayout.close();
            } else if (!requestContentFocus()) {
                // A second back press within 600 ms exits
                long now = System.currentTimeMillis();
                if (now - lastBackPressTime < 600) {
                    confirmExit();
                } else {
                    // Only the first press stores its time, and a later press outside the window
                    // restarts it. For example, presses at 1000 and 1500 ms exit, while presses at
                    // 1000 and 1700 ms do not.
                    lastBackPressTime = now;
                    m_2.q(this,
                            R.string.toast_press_again_to_exit,
                            this,
                            0);
                }
            }
        }
    }

    /*
     * Films and series browsing screen with a collapsible side menu, a group panel and a thumbnail
     * grid. It reopens the last content type and group when possible.
     */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.films_screen);

        Intent initialIntent = getIntent();
        boolean openMyWave = initialIntent != null && initialIntent.getBooleanExtra("openMyWave", false);
        saveLastScreen(openMyWave ? "mywave" : "films");

        // The extra, when present, is copied into h_2.networkConnected so later reads of h_2.networkConnected see it. Without
        // the extra, the value is read back from h_2.networkConnected instead. The default true applies only if
        // the extra holds a non-boolean.
        if (initialIntent != null && initialIntent.hasExtra("networkConnected")) {
            isEnabled = initialIntent.getBooleanExtra("networkConnected", true);
            android.support.v4.media.session.h_2.networkConnected = isEnabled;
        } else {
            isEnabled = android.support.v4.media.session.h_2.networkConnected;
        }

        db = AppDatabase.getInstance(this);
        groupDao = db.getGroupDao();
        groupVisibilityDao = db.getGroupVisibilityDao();
        // Background work uses a fixed pool of 4 threads. mainHandler posts results back to the UI
        // thread.
        executor = Executors.newFixedThreadPool(4);
        mainHandler = new Handler(Looper.getMainLooper());

        // Gestion profil & session
        this.profileSession = SessionManager.getInstance(this);
        profileSwitcher = ActiveUserResolver.getInstance(this);
        userDao = db.getUserDao();

        dataObserver = new SerieDaoImpl(db);
        updateClearAllButton();
        initSessionState();

        // Type de contenu initial : extra de l'intent, sinon le dernier enregistré
        String initialContentType;
        if (initialIntent != null && initialIntent.hasExtra("initialContentType")) {
            initialContentType = initialIntent.getStringExtra("initialContentType");
        } else {
            initialContentType = null;
        }
        // An explicit intent extra wins over the saved preference. If both are null, contentType
        // is left unchanged at 566.
        String savedContentType = initialContentType == null
                ? getPreferenceValue(getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE), "lastContentType")
                : initialContentType;
        String prefContentType = toPrefContentType(savedContentType);
        // Restoring is limited to films and series, and never happens when My Wave was requested.
        // openMyWave therefore always takes the else branch at 609.
        boolean restoreGroup = !openMyWave
                && ("films".equalsIgnoreCase(prefContentType) || "series".equalsIgnoreCase(prefContentType));

        // Dernier groupe ouvert pour ce type de contenu
        String initialGroup;
        if (restoreGroup) {
            SharedPreferences sp = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            // The group to reopen is looked up in a fixed order: the per-type key, then the shared
            // "lastGroup" key, then the intent's "initialGroup". The intent value is used only
            // when its content type is absent or maps to the same pref type, compared
            // case-insensitively.
            String groupContentType = toPrefContentType(prefContentType);
            if ("films".equalsIgnoreCase(groupContentType)) {
                initialGroup = getPreferenceValue(sp, "lastGroup_films");
            } else if ("series".equalsIgnoreCase(groupContentType)) {
                initialGroup = getPreferenceValue(sp, "lastGroup_series");
            } else {
                initialGroup = null;
            }
            if (initialGroup == null) {
                initialGroup = getPreferenceValue(sp, "lastGroup");
            }
            if (initialGroup == null && initialIntent != null && initialIntent.hasExtra("initialGroup")) {
                String extraContentType = initialIntent.getStringExtra("initialContentType");
                String extraGroup = initialIntent.getStringExtra("initialGroup");
                if (extraGroup != null && (extraContentType == null
                        || toPrefContentType(extraContentType).equalsIgnoreCase(groupContentType))) {
                    initialGroup = extraGroup;
                }
            }
        } else {
            initialGroup = null;
        }

        // A restored group opens the group panel with the side menu locked. isConnected set here
        // makes the menu non-focusable further down, and focusPending false skips the header focus
        // block.
        if (restoreGroup) {
            focusPending = false;
            focusLocked = true;
            isConnected = true;
        }

        recyclerView = findViewById(R.id.rvFilmThumbnails);
        drawerLayout = findViewById(R.id.drawer_layout);
        contentRecycler = findViewById(R.id.recyclerViewGroups);
        if (contentRecycler != null) {

            // Same manager settings as groupRecycler below, so both lists keep 4 offscreen items
            // and the same focus offset ratio.
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            layoutManager.setOffscreenItemCount(4);
            layoutManager.setFocusOffsetRatio(0.5f);
            contentRecycler.setLayoutManager(layoutManager);
        }
        searchView = findViewById(R.id.searchView);
        headerView = findViewById(R.id.toolbarPlaylistSwitcher);
        countText = findViewById(R.id.tvToolbarPlaylistName);
        backButton = findViewById(R.id.btnSort);
        bottomBar = findViewById(R.id.viewModeContainer);
        viewModeButton = findViewById(R.id.btnViewMode);
        // The view-mode button is hidden, disabled and removed from focus so D-pad navigation
        // cannot land on it.
        if (viewModeButton != null) {
            viewModeButton.setVisibility(View.GONE);
            viewModeButton.setFocusable(false);
            viewModeButton.setFocusableInTouchMode(false);
            viewModeButton.setEnabled(false);
        }
        if (bottomBar != null) bottomBar.setVisibility(View.GONE);

        updateFocusLinks(false);
        if (headerView != null) headerView.setOnClickListener(new FilmsClickListener(this,8));

        // Vues du film principal
        posterView = findViewById(R.id.ivMainFilm);
        detailText = findViewById(R.id.tvFilmTitle);
        filmsMenuLabel = findViewById(R.id.tvFilmSummary);
        durationText = findViewById(R.id.tvEmptyMessage);
        castText = findViewById(R.id.tvFilmReleaseDate);
        chainesMenuLabel = findViewById(R.id.tvFilmGenres);
        directorText = findViewById(R.id.tvFilmDuration);
        castText2 = findViewById(R.id.tvFilmDirector);
        countryText = findViewById(R.id.tvFilmCast);
        ratingBar = findViewById(R.id.tvFilmNote);
        ageText = findViewById(R.id.tvFilmNoteValue);
        // The series panel (bindSerieDetails) writes the same detail views under its own names.
        genreText = filmsMenuLabel;
        releaseDateText = castText;
        episodeDurationText = directorText;
        directorNameText = castText2;

        // Indicateur de position dans la catégorie
        if (countLabel2 == null) {
            countLabel2 = findViewById(R.id.tvCategoryPosition);
        }
        if (countLabel2 != null) {
            countLabel2.setVisibility(View.VISIBLE);
            AppUtils.applyTextSizeWithConfig(countLabel2, AppUtils.getUiTextSize(this), 4);
            countLabel2.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            countLabel2.setShadowLayer(2f, 1f, 1f, Color.BLACK);
            countLabel2.setText(getString(R.string.btn_initialisation));
        }

        // This whole block runs only when every detail view exists in the layout. Otherwise
        // backgroundManager stays unset and panelWidth keeps its initial value.
        if (detailText != null && filmsMenuLabel != null && ageText != null
                && castText != null
                && chainesMenuLabel != null && directorText != null && castText2 != null
                && countryText != null && posterView != null && ratingBar != null) {

            setupGrid();
            View search = searchView.findViewById(R.id.search_button);
            if (search != null) {
                search.setOnFocusChangeListener(new ActionFocusListener(this,2));
            }
            backgroundManager = new MultiTypeScrollListener(this,5);
            recyclerView.addOnScrollListener(backgroundManager);

            // Menu profil et Ma Wave
            posterImage = findViewById(R.id.ivMenuProfileAvatar);
            subtitleText = findViewById(R.id.tvMenuProfileName);
            contentLayout = findViewById(R.id.menuProfileClickable);
            findViewById(R.id.modal_fragment_container);
            topPanel = findViewById(R.id.menuMyWaveClickable);
            filterView = findViewById(R.id.myWaveIndicator);
            findViewById(R.id.tvMenuMyWaveText);
            defaultContentView = findViewById(R.id.default_content_container);
            myWaveContainer = findViewById(R.id.my_wave_container);
            // exitGroupedView hides My Wave again and shows the grid's content.
            container = myWaveContainer;
            activeFocusView = defaultContentView;

            updateMetadataVisibility();

            detailPanel = findViewById(R.id.integrated_films_menu_container);
            if (detailPanel != null) {

                groupRecycler = detailPanel.findViewById(R.id.integrated_films_menu_recycler_view);

                countLabel = detailPanel.findViewById(R.id.integrated_films_menu_title);
                drawerToggleButton = detailPanel.findViewById(R.id.group_action_switch_playlist);
                drawerMenuButton = detailPanel.findViewById(R.id.group_action_manage_custom_groups);

                historyIndicator = detailPanel.findViewById(R.id.active_playlist_label);
                favoritesIndicator = detailPanel.findViewById(R.id.custom_groups_label);

                // Configuration des boutons intégrés
                if (drawerToggleButton != null) {
                    drawerToggleButton.setOnClickListener(new FilmsClickListener(this,2));
                    drawerToggleButton.setOnFocusChangeListener(new ActionFocusListener(this,0));
                    drawerToggleButton.setNextFocusRightId(R.id.group_action_manage_custom_groups);
                    View defaultFocusView = findDefaultFocusView();
                    // Moving left from the toggle goes to the default focus view, or nowhere
                    // (NO_ID) when there is none.
                    drawerToggleButton.setNextFocusLeftId(defaultFocusView != null ? defaultFocusView.getId() : View.NO_ID);
                    drawerToggleButton.setNextFocusDownId(R.id.integrated_films_menu_recycler_view);
                    drawerToggleButton.setOnKeyListener(new FilmsKeyListener(this,0));
                }

                if (drawerMenuButton != null) {
                    drawerMenuButton.setOnClickListener(new FilmsClickListener(this,3));
                    drawerMenuButton.setOnFocusChangeListener(new ActionFocusListener(this,1));
                    drawerMenuButton.setNextFocusLeftId(R.id.group_action_switch_playlist);
                    drawerMenuButton.setNextFocusDownId(R.id.integrated_films_menu_recycler_view);
                    drawerMenuButton.setOnKeyListener(new FilmsKeyListener(this,1));
                }

                configureMenuLayout();

                if (groupRecycler != null) {

                    StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
                    layoutManager.setOffscreenItemCount(4);
                    layoutManager.setFocusOffsetRatio(0.5f);
                    groupRecycler.setLayoutManager(layoutManager);

                    groupRecycler.setHasFixedSize(true);

                    groupRecycler.setFocusable(true);

                    // Without an item animator, list updates rebind rows in place with no change
                    // animation.
                    groupRecycler.setItemAnimator(null);
                }

            } else {
                // The fields are cleared when the panel is absent, so later null checks skip these
                // views.
                drawerToggleButton = null;
                drawerMenuButton = null;
                historyIndicator = null;
                favoritesIndicator = null;
            }

            // 250dp converted to pixels and truncated, e.g. 500px at density 2.0.
            panelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

            // Visibilité des boutons du panneau selon les préférences utilisateur
            boolean showButtons = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                    .getBoolean("show_drawer_buttons", true);
            int visibility = showButtons ? View.VISIBLE : View.GONE;

            if (drawerToggleButton != null) {
                drawerToggleButton.setVisibility(visibility);
            }

            if (drawerMenuButton != null) {
                drawerMenuButton.setVisibility(visibility);
            }
        }

        if (filmsAdapter == null) {
            setupGrid();
        }
        // Menu principal
        staticMenuView = findViewById(R.id.static_menu);

        findViewById(R.id.drawer_layout);

        final View btnMenuProfil = findViewById(R.id.menuProfileClickable);

        final TextView tvMenuProfilText = findViewById(R.id.tvMenuProfileName);

        final View btnMenuFilms = findViewById(R.id.menuFilmsClickable);

        final View btnMenuSeries = findViewById(R.id.menuSeriesClickable);

        final View btnMenuMyWave = findViewById(R.id.menuMyWaveClickable);

        final View btnMenuChaines = findViewById(R.id.menuChainesClickable);

        final View btnMenuFavoris = findViewById(R.id.menuFavorisClickable);

        final View btnMenuHistory = findViewById(R.id.menuHistoryClickable);

        final View btnMenuSearch = findViewById(R.id.menuSearchClickable);

        final View btnMenuSettings = findViewById(R.id.menuSettingsClickable);

        arrangeSideMenu();

        final TextView tvMenuFilmsText = findViewById(R.id.tvMenuFilmsText);

        final TextView tvMenuSeriesText = findViewById(R.id.tvMenuSeriesText);

        final TextView tvMenuMyWaveText = findViewById(R.id.tvMenuMyWaveText);

        final TextView tvMenuChainesText = findViewById(R.id.tvMenuChainesText);

        final TextView tvMenuFavorisText = findViewById(R.id.tvMenuFavorisText);

        final TextView tvMenuHistoryText = findViewById(R.id.tvMenuHistoryText);

        final TextView tvMenuSearchText = findViewById(R.id.tvMenuSearchText);

        final TextView tvMenuSettingsText = findViewById(R.id.tvMenuSettingsText);

        // Indicateurs
        leftPanel = findViewById(R.id.favorisIndicator);

        menuView = findViewById(R.id.historyIndicator);

        final View filmIndicator = findViewById(R.id.filmsIndicator);

        final View seriesIndicator = findViewById(R.id.seriesIndicator);

        filterView = findViewById(R.id.myWaveIndicator);

        final View chainesIndicator = findViewById(R.id.chainesIndicator);

        final View searchIndicator = findViewById(R.id.searchIndicator);

        final View configIndicator = findViewById(R.id.settingsIndicator);


        // Liaisons logiques
        View[] focusableItems = new View[] {
                btnMenuProfil, btnMenuFilms, btnMenuSeries, btnMenuMyWave, btnMenuChaines,
                btnMenuFavoris, btnMenuHistory, btnMenuSearch, btnMenuSettings
        };
        TextView[] textViews = new TextView[] {
                tvMenuProfilText, tvMenuFilmsText, tvMenuSeriesText, tvMenuMyWaveText, tvMenuChainesText,
                tvMenuFavorisText, tvMenuHistoryText, tvMenuSearchText, tvMenuSettingsText
        };
        menuTextViews = textViews;
        View[] indicatorViews = new View[] {
                null, filmIndicator, seriesIndicator, filterView, chainesIndicator,
                leftPanel, menuView, searchIndicator, configIndicator
        };

        expandedMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        collapsedMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        // The offset is the difference of the two truncated pixel widths. At density 2.0 this is
        // 320 - 112 = 208px.
        menuTranslationOffset = expandedMenuWidth - collapsedMenuWidth;

        for (View v : focusableItems) {
            if (v != null) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
            }
        }

        setMenuFocusChain();

        // Tableau pour pouvoir modifier l'état depuis le listener
        boolean[] expandedRef = { menuExpanded };

        FilmsFocusListener listener = new FilmsFocusListener(this,
                expandedRef,
                textViews,
                staticMenuView,
                focusableItems,
                indicatorViews);

        for (View v : focusableItems) {
            if (v != null)
                v.setOnFocusChangeListener(listener);
        }

        // Profile, Films, Series and the remaining menu rows are used without null checks. Only
        // the My Wave row may be missing from films_screen.
        btnMenuProfil.setOnClickListener(new FilmsClickListener(this,19));
        btnMenuFilms.setOnClickListener(new FilmsClickListener(this,20));
        btnMenuSeries.setOnClickListener(new FilmsClickListener(this,21));

        if (btnMenuMyWave != null) {
            btnMenuMyWave.setOnClickListener(new FilmsClickListener(this,0));
        }

        btnMenuChaines.setOnClickListener(new FilmsClickListener(this,1));
        btnMenuFavoris.setOnClickListener(new FilmsClickListener(this,4));
        btnMenuHistory.setOnClickListener(new FilmsClickListener(this,5));
        btnMenuSearch.setOnClickListener(new FilmsClickListener(this,6));
        btnMenuSettings.setOnClickListener(new FilmsClickListener(this,7));

        ImageButton searchFilterButton = findViewById(R.id.btnFilter);
        if (searchFilterButton != null) {
            searchFilterButton.setOnClickListener(new FilmsClickListener(this,18));
        }

        // This keeps D-pad focus out of the side menu while the group panel opens.
        if (restoreGroup && isConnected) {
            setMenuFocusable(false);
        }
        // Configuration du composant SearchView
        searchView = findViewById(R.id.searchView);
        // The search view starts collapsed with no hint, no submit button and no query listeners.
        // Interaction goes only through the click and key listeners set below.
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(null);
        // With FOCUS_AFTER_DESCENDANTS, focusable children such as the icon get focus before the
        // SearchView itself.
        searchView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        searchView.setOnQueryTextListener(null);
        searchView.setOnSuggestionListener(null);
        searchView.setOnSearchClickListener(new FilmsClickListener(this,15));

        // La zone de texte de recherche ne prend pas le focus
        View textView = searchView.findViewById(R.id.search_src_text);
        if (textView != null) {
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
        }

        // Suppression du focus sur le plateau interne
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setFocusable(false);
            searchPlate.setFocusableInTouchMode(false);
        }

        // Icône de recherche
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        if (searchIcon != null) {
            searchIcon.setFocusable(true);
            searchIcon.setFocusableInTouchMode(true);
            searchIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.icon_selector));
            searchIcon.setOnClickListener(new FilmsClickListener(this,16));
            searchIcon.setOnFocusChangeListener(new FocusTintListener(this, searchIcon, 0));
            searchIcon.setOnKeyListener(new FilmsKeyListener(this,4));
        }

        searchView.setOnFocusChangeListener(new FocusTintListener(this, searchIcon, 1));
        searchView.setOnClickListener(new FilmsClickListener(this,17));

        // Bouton de tri
        ImageButton sortButton = findViewById(R.id.btnSort);
        sortButton.setOnKeyListener(new FilmsKeyListener(this,3));
        sortButton.setOnClickListener(new FilmsClickListener(this,14));

        // focusLocked is held true only while showHeaderViews runs, then released.
        if (focusPending) {

            focusLocked = true;
            showHeaderViews();
            focusLocked = false;
            menuExpanded = true;

        }

        // groupsChanged marks the groups for reload once a content type is known.
        if (savedContentType != null) {
            contentType = savedContentType;
            groupsChanged = true;
        }

        if (restoreGroup) {
            groupsChanged = true;
            if (detailPanel == null) {
                showGroupsDrawer();
            } else {
                // Ouvre directement le panneau des groupes, menu latéral replié
                ValueAnimator runningAnimator = this.animator;
                if (runningAnimator != null && runningAnimator.isRunning()) {
                    this.animator.cancel();
                }
                isAnimating = false;
                panelContentType = prefContentType;
                String panelType = prefContentType;
                View menu = staticMenuView;
                if (menu == null) {
                    menu = findViewById(R.id.static_menu);
                }
                if (menu != null) {
                    ViewGroup.LayoutParams menuParams = menu.getLayoutParams();
                    menuParams.width = collapsedMenuWidth;
                    menu.setLayoutParams(menuParams);
                }
                collapseSideMenu();
                menuExpanded = false;
                prepareGroupPanel();
                detailPanel.setVisibility(View.VISIBLE);
                detailPanel.setAlpha(1.0f);
                ViewGroup.LayoutParams panelParams = detailPanel.getLayoutParams();
                panelParams.width = panelWidth;
                detailPanel.setLayoutParams(panelParams);
                View drawer = drawerLayout;
                if (drawer != null) {
                    // The drawer content is shifted right by exactly the panel width so it sits
                    // beside the panel instead of under it.
                    drawer.setTranslationX(panelWidth);
                }
                groupPanelOpen = true;
                // Groups load for the restored type, and the runnable receives initialGroup so
                // that group can be selected once loading ends. initialGroup may be null.
                loadContentGroups(panelType, 0L, false, new FilmsStringRunnable(this, initialGroup, 4));
            }
        } else {
            if (openMyWave) {
                AppUtils.requirePremium(this, getString(R.string.ui_my_wave), new ClickHandler3((Object) this, 17));
            }
            requestFocusOnContent();
        }

        setFilterVisible(false);

        getIntent().getBundleExtra("preloadedData");

        // Observateurs LiveData
        FavoritesManager.getInstance(this).filmUpdates
                .observe(this, new FilmsLiveDataObserver(this,0));

        FavoritesManager.getInstance(this).serieUpdates
                .observe(this, new FilmsLiveDataObserver(this,1));

        ((MutableLiveData) FutureHolder.getInstance().dataSource)
                .observe(this, new FilmsLiveDataObserver(this,4));
        ((MutableLiveData) FutureHolder.getInstance().stateSource)
                .observe(this, new FilmsLiveDataObserver(this,5));

        setupObservers();

        this.profileSession.playlistIdLiveData
                .observe(this, new FilmsLiveDataObserver(this,7));
        LocalBroadcastManager.getInstance(this).registerReceiver(groupVisibilityReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(groupCache,
                new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));

        // Écouter les changements de noms de groupes
        if (networkReceiver == null) networkReceiver = new GridController(this, 3);
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));

        bindGroupObservers();

        // Écouter les mises à jour des groupes
        LocalBroadcastManager.getInstance(this).registerReceiver(favoritesCache,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));
        hasPendingEmptyState = true;

        DrawerLayout drawer = drawerLayout;
        if (drawer != null) {
            drawer.addDrawerListener(new DrawerStateListener(this,1));
        }

        SessionManager session = this.profileSession;
        if (session != null) {
            session.userIdLiveData
                    .observe(this, new FilmsLiveDataObserver(this,6));
        }

        // playlistIdLiveData gets a second observer here, separate from the one registered at 633.
        this.profileSession.playlistIdLiveData
                .observe(this, new FilmsLiveDataObserver(this,3));

        this.profileSession.activePlaylist
                .observe(this, new FilmsLiveDataObserver(this,2));

        // If the ViewModel cannot be obtained, updateViewModel stays null and scheduleRefresh is
        // not called. The prompt check below then does nothing.
        try {
            this.updateViewModel = (UpdateViewModel) new ViewModelProvider(this).get(UpdateViewModel.class);
            scheduleRefresh();
        } catch (Exception e) {
            this.updateViewModel = null;
        }

        // Mise à jour terminée et non encore traitée : proposer une seule fois
        UpdateViewModel model = updateViewModel;
        // The prompt appears only for a COMPLETED, unconsumed state newer than focusTime.
        // focusTime is then advanced so the same completion is not offered again. For example,
        // focusTime 1000 and timestamp 1500 prompt once and set focusTime to 1500; another state
        // stamped 1500 does not prompt.
        if (model != null) {
            SyncState state = (SyncState) ((StateFlow) model.updateState.getFlow()).getValue();
            if (state != null && !state.consumed && state.syncStatus == SyncStatus.COMPLETED) {
                long timestamp = state.finishedAt;
                if (timestamp > focusTime) {
                    showUpdatePrompt();
                    focusTime = timestamp;
                }
            }
        }

    }

    /*
     * Screen that lists films in a grid, with a groups drawer, a search-results mode and a group
     * reorder mode. It tracks focus by hand so the remote's D-pad moves predictably between the side
     * menu, the drawer and the grid.
     */

    /**
     * Teardown order matters. The dialog is dismissed before super.onDestroy so its window does
     * not outlive the activity. After that come the pending tasks, caches, executors, every
     * handler, the adapter, the receivers and the history controller, and finally the shared
     * database flag.
     */
    @Override
    public final void onDestroy() {
        Dialog dialog = alertDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        super.onDestroy();
        Handler uiHandler = this.uiHandler;
        if (uiHandler != null) {
            FilmsRunnable scheduledTask = this.scheduledTask;
            if (scheduledTask != null) {
                uiHandler.removeCallbacks(scheduledTask);
            }
        }
        // Cleared even when uiHandler is null, so no later code tries to remove a runnable that is
        // already gone.
        this.scheduledTask = null;
        MemoryCache memoryCache = this.memoryCache;
        if (memoryCache != null) {
            memoryCache.clear();
        }
        MemoryCache thumbnailCache = this.thumbnailCache;
        if (thumbnailCache != null) {
            thumbnailCache.clear();
        }
        disposables.dispose();
        ExecutorService executor = this.executor;
        if (executor != null) {
            // shutdownNow interrupts running load tasks, and tasks still queued never run.
            executor.shutdownNow();
        }
        Handler loadHandler = this.loadHandler;
        if (loadHandler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // one runnable.
            loadHandler.removeCallbacksAndMessages(null);
        }
        Handler mainHandler = this.mainHandler;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        Handler uiHandlerAgain = this.uiHandler;
        if (uiHandlerAgain != null) {
            uiHandlerAgain.removeCallbacksAndMessages(null);
        }
        // These final handlers are cleared without a null check.
        refreshHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
        filterHandler.removeCallbacksAndMessages(null);
        focusHandler.removeCallbacksAndMessages(null);
        pendingHandler.removeCallbacksAndMessages(null);
        statusHandler.removeCallbacksAndMessages(null);
        priorityTask = null;
        audioSink = null;
        RecyclerView recycler = recyclerView;
        if (recycler != null) {
            // The adapter is detached before the scroll listeners are removed and before the
            // adapter itself is released below.
            recycler.setAdapter(null);
        }
        RecyclerView recyclerForListeners = recyclerView;
        if (recyclerForListeners != null) {
            MultiTypeScrollListener scrollListener = this.scrollListener;
            if (scrollListener != null) {
                recyclerForListeners.removeOnScrollListener(scrollListener);
            }
            MultiTypeScrollListener secondary = secondaryScrollListener;
            if (secondary != null) {
                recyclerView.removeOnScrollListener(secondary);
            }
        }
        if (posterView != null) {
            Glide.with(getApplicationContext()).clear(posterView);
        }
        // Each receiver is unregistered in its own try block so one failure does not skip the
        // rest. onPause normally unregistered them already, so failures here are expected and
        // ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVisibilityReceiver);
        } catch (IllegalArgumentException ignored) {}
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentWatchedReceiver);
        } catch (IllegalArgumentException ignored) {}
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupsUpdatedReceiver);
        } catch (IllegalArgumentException ignored) {}
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupCache);
        } catch (IllegalArgumentException ignored) {}
        if (networkReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(favoritesCache);
        } catch (IllegalArgumentException ignored) {}
        if (receiverGroupsUpdated != null) {
            try {
                unregisterReceiver(receiverGroupsUpdated);
            } catch (IllegalArgumentException ignored) {}
            isScrolling = false;
        }
        // The adapter is stopped from the inside out: loading, loader, release, both handlers,
        // then its executor. Only after that is the observer detached.
        FilmsAdapter filmsAdapter = this.filmsAdapter;
        if (filmsAdapter != null) {
            filmsAdapter.stopLoading();
            filmsAdapter.loader.cancel();
            filmsAdapter.release();
            filmsAdapter.handler.removeCallbacksAndMessages(null);
            filmsAdapter.workHandler.removeCallbacksAndMessages(null);
            ExecutorService adapterExecutor = filmsAdapter.executor;
            if (adapterExecutor != null) {
                adapterExecutor.shutdownNow();
            }
            try {
                // RecyclerView throws IllegalStateException when the observer was never
                // registered, so that case is ignored.
                this.filmsAdapter.unregisterAdapterDataObserver(adapterObserver);
            } catch (IllegalStateException ignored) {}
            this.filmsAdapter = null;
        }
        if (groupNameReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(groupNameReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        FilmsReceiver connectivityReceiver = this.connectivityReceiver;
        if (connectivityReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. onPause usually got here first.
                unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        HistoryController history = historyController;
        if (history != null) {
            history.stop();
            history.release();
            history.handler.removeCallbacksAndMessages(null);
            history.uiHandler.removeCallbacksAndMessages(null);
            // The callback is dropped so nothing can call back into this screen after destroy.
            history.callback = null;
            historyController = null;
        }
        receiversRegistered = false;
        connectivityRegistered = false;
        UpdateViewModel model = updateViewModel;
        // Three states: null when there is no view model, false when the state cannot be read or
        // is empty, and true while a sync runs.
        Boolean syncRunning;
        if (model != null) {
            try {
                SyncState state = (SyncState) ((StateFlow) model.updateState.getFlow()).getValue();
                syncRunning = state != null ? state.isRunning : false;
            } catch (Exception e) {
                syncRunning = Boolean.FALSE;
            }
        } else {
            syncRunning = null;
        }
        if (database != null) {
            // Release the UI's hold on the database unless a sync is still running
            if (syncRunning == null || !syncRunning) {
                // This is the "IPTVPrefs" file, not the "WaveIPTVPrefs" file that onPause writes.
                SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", 0).edit();
                editor.putBoolean("db_in_use_by_ui", false);
                editor.apply();
            }
            database = null;
        }
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
        // Shut down last and with no null check, because the field is final.
        this.backgroundExecutor.shutdownNow();
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus leaves the last focused view in place.
        if (hasFocus) {
            this.lastFocusedView = view;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in the else branch. Enter skips the switch and DPAD_CENTER breaks out of
        // it, so both reach the shared check after the switch. Every other key returns from inside
        // the switch.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                int index = 0;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!isSearchMode && recyclerView.hasFocus() && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                            View focusedChild = recyclerView.getFocusedChild();
                            if (focusedChild != null) {
                                int position = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                                FilmsAdapter adapter = this.filmsAdapter;
                                // With no adapter, itemCount is 0.
                                int itemCount = adapter != null ? adapter.items.size() : 0;
                                int nextPosition = nextGridIndex(position, layoutManager.getSpanCount(), itemCount);
                                // -1 means there is no position below. The key is consumed so
                                // focus cannot leave the grid downward.
                                if (nextPosition == -1) {
                                    return true;
                                }
                                // If focusing the computed position fails, the key falls through
                                // to default handling.
                                if (requestFocusAt(layoutManager, recyclerView, nextPosition)) {
                                    return true;
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        {
                            if (drawerLayout.isOpen()) {
                                drawerLayout.close();
                                View view = focusBeforeDrawer;
                                if (view != null) {
                                    view.requestFocus();
                                }
                                return true;
                            }
                            View recycler = recyclerView;
                            if (recycler != null && recycler.hasFocus()) {
                                View focusedChild = recyclerView.getFocusedChild();
                                if (focusedChild != null) {
                                    // The position is saved whether or not this key is consumed.
                                    focusedPosition = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                    if (layoutManager instanceof GridLayoutManager) {
                                        int position = focusedPosition;
                                        if (position != -1) {
                                            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                                            // Only leave the grid from its first column
                                            if (spanCount > 0 && position % spanCount == 0) {
                                                // An open overlay is closed first. The menu opens
                                                // only when there was nothing to close.
                                                if (closeOverlay()) {
                                                    return true;
                                                }
                                                if (openMenu()) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return super.onKeyDown(keyCode, event);
                        }
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (drawerLayout.isOpen() && groupsRecyclerView.hasFocus()) {
                            drawerLayout.close();
                            focusContent();
                            return true;
                        }
                        if (!drawerLayout.isOpen()) {
                            View currentFocus = getCurrentFocus();
                            if (currentFocus != null) {
                                // Right from any of these six side-menu items returns focus to the
                                // content. The restore path depends on whether a custom order is
                                // active.
                                int[] menuIds = {com.apollogroup.tvplayer.R.id.menuFilmsClickable,
                                        com.apollogroup.tvplayer.R.id.menuSeriesClickable,
                                        com.apollogroup.tvplayer.R.id.menuMyWaveClickable,
                                        com.apollogroup.tvplayer.R.id.menuChainesClickable,
                                        com.apollogroup.tvplayer.R.id.menuSearchClickable,
                                        com.apollogroup.tvplayer.R.id.menuSettingsClickable};
                                for (; index < menuIds.length; index++) {
                                    int menuId = menuIds[index];
                                    if (currentFocus.getId() == menuId) {
                                        // Records that the menu was left to the right.
                                        menuExitedRight = true;
                                        if (isCustomOrder) {
                                            restoreCustomFocus();
                                        } else {
                                            restoreDefaultFocus();
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        break;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            }
            // Enter or center on the groups list calls drawerLayout.close() and consumes the key.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && currentFocus.getId() == com.apollogroup.tvplayer.R.id.recyclerViewGroups) {
                drawerLayout.close();
                return true;
            }
            if (currentFocus == searchView.findViewById(com.apollogroup.tvplayer.R.id.search_button)) {
                openSearch();
                return true;
            }
        } else {
            // Back is tried in order: close an overlay, long press, drawer, menu, and only then
            // the default.
            if (closeOverlay()) {
                return true;
            }
            // Held back key
            if (event.getRepeatCount() >= 1) {
                onBackLongPress();
                return true;
            }
            if (drawerLayout.isOpen()) {
                // Called before drawerLayout.close().
                onGroupsDrawerClosing();
                drawerLayout.close();
                return true;
            }
            if (openMenu()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        Glide.get(getApplicationContext()).clearMemory();
        // Only memoryCache is cleared here. thumbnailCache is kept.
        memoryCache.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Volatile so background tasks see the paused state without locking.
        isActivityResumed = false;
        Dialog dialog = alertDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        // The delayed focus restore is cancelled so it cannot run while the screen is paused.
        FilmsRunnable focusTask = pendingFocusTask;
        if (focusTask != null) {
            focusHandler.removeCallbacks(focusTask);
            pendingFocusTask = null;
        }
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
        Handler uiHandler = this.uiHandler;
        if (uiHandler != null) {
            FilmsRunnable scheduledTask = this.scheduledTask;
            if (scheduledTask != null) {
                uiHandler.removeCallbacks(scheduledTask);
            }
        }
        this.scheduledTask = null;
        pendingHandler.removeCallbacksAndMessages(null);
        pendingUpdateTask = null;
        pendingViewRef = null;
        pendingTitle = null;
        View focusedChild = recyclerView.getFocusedChild();
        if (focusedChild != null) {
            // -1 when no grid item has focus. onResume uses this through restoreFocusOnResume.
            focusedPosition = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
        } else {
            focusedPosition = -1;
        }
        restoreFocusOnResume = true;
        // The three receivers are unregistered only when onResume registered them.
        // groupNameReceiver is created lazily, hence its null check.
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVisibilityReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentWatchedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupsUpdatedReceiver);
            if (groupNameReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(groupNameReceiver);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        FilmsReceiver connectivityReceiver = this.connectivityReceiver;
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        // Both flags are reset so the next onResume registers again.
        receiversRegistered = false;
        connectivityRegistered = false;
        SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", 0).edit();
        String group = currentGroup;
        // Group and content type are saved only as a pair, and only when both are set.
        if (group != null && contentType != null) {
            replaceStringPreference(editor, "lastGroup", group);
            replaceStringPreference(editor, "lastContentType", contentType);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Also updates firstVisiblePosition as a side effect. With content type "movie" and group
        // "Action" the key is "lastFirstVisiblePosition_movie_Action". A null part becomes the
        // text "null". A value of -1 is not saved.
        if (layoutManager instanceof GridLayoutManager && (firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition()) != -1) {
            editor.putInt("lastFirstVisiblePosition_" + contentType + "_" + currentGroup, firstVisiblePosition);
        }
        editor.apply();
    }

    @Override
    public final void onResume() {
        super.onResume();
        isActivityResumed = true;
        applyDisplaySettings();
        // Defaults to true when the preference was never written.
        boolean showButtons = getSharedPreferences("IPTVPrefs", 0).getBoolean("show_drawer_buttons", true);
        int visibility;
        if (showButtons) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        View button = drawerButton;
        View secondaryButton = drawerButtonSecondary;
        View currentFocus = getCurrentFocus();
        // Focus would be lost when the focused drawer button gets hidden
        boolean focusOnHiddenButton = !showButtons && (currentFocus == button || currentFocus == secondaryButton);
        if (button != null) {
            button.setVisibility(visibility);
        }
        if (secondaryButton != null) {
            secondaryButton.setVisibility(visibility);
        }
        if (!showButtons) {
            View label = drawerButtonLabel;
            if (label != null) {
                label.setVisibility(View.GONE);
            }
            View secondaryLabel = drawerButtonSecondaryLabel;
            if (secondaryLabel != null) {
                secondaryLabel.setVisibility(View.GONE);
            }
        }
        // Focus is moved only after initialization, when the content exists to receive it.
        if (focusOnHiddenButton && isInitialized) {
            moveFocusToContent();
        }
        updateMenuSelection();
        refreshGroups();
        UpdateViewModel model = updateViewModel;
        if (model != null) {
            SyncState state = (SyncState) ((StateFlow) model.updateState.getFlow()).getValue();
            if (state != null && !state.isRunning && state.syncStatus == SyncStatus.COMPLETED) {
                long finishedAt = state.finishedAt;
                // Reload once per finished update
                if (finishedAt > lastUpdateFinishedAt) {
                    reloadAfterUpdate();
                    lastUpdateFinishedAt = finishedAt;
                }
            }
        }
        updateProfileHeader();
        refreshPlaylistName();
        // The guard stops double registration. groupNameReceiver is created once and reused on
        // every later resume.
        if (!receiversRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(groupVisibilityReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(contentWatchedReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));
            if (groupNameReceiver == null) {
                groupNameReceiver = new FilmsReceiver(this, 2);
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(groupNameReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(groupsUpdatedReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));
            receiversRegistered = true;
        }
        refreshWatchedState();
        if (pendingReload) {
            reloadContent();
            // Cleared after the reload, so the reload runs once per request.
            pendingReload = false;
        }
        if (restoreFocusOnResume) {
            // Cleared first, so the restore happens once per pause.
            restoreFocusOnResume = false;
            if (isCustomOrder) {
                restoreCustomFocus();
            } else {
                restoreFocus();
            }
        }
        updateClock();
        updateViewModeButtons();
        refreshBadges();
        // updateEmptyState runs on both branches. Pending content opens only when some group is
        // selected, the screen is initialized and the id is non-empty. The id is not cleared here.
        if (!GroupSelection.getSelectedGroups().isEmpty()) {
            updateEmptyState();
            if (isInitialized) {
                String contentId = this.pendingContentId;
                if (contentId != null && !contentId.isEmpty()) {
                    openContent(this.pendingContentId, 0L, false, null);
                }
            }
        } else {
            updateEmptyState();
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(getApplicationContext()).trimMemory(level);
        // The level is forwarded every time. memoryCache is cleared only from level 10 up, and
        // thumbnailCache never.
        if (level >= 10) {
            memoryCache.clear();
        }
    }

    /**
     * Does nothing outside reorder mode. Otherwise it saves the order, then leaves the mode with
     * no unsaved change recorded.
     */
    public final void exitReorderMode() {
        if (!isReorderMode) {
            return;
        }
        saveGroupOrder(true);
        reorderChanged = false;
        isReorderMode = false;
    }

    /**
     * Moves the selected group by offset, for example -1 for up or +1 for down, then selects it
     * again.
     */
    public final void moveSelectedGroup(int offset) {
        FilmsGroupsAdapter adapter = this.groupsAdapter;
        if (adapter == null) {
            return;
        }
        int from = adapter.indexOfGroupId(selectedGroupId);
        if (from < 0) {
            return;
        }
        ArrayList groups = this.groupsAdapter.groups;
        if (groups != null && !groups.isEmpty()) {
            // Range of real groups (positive ids) a group may be moved within
            int first = -1;
            int last = -1;
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity entity = (GroupEntity) groups.get(i);
                if (entity != null && entity.getId() > 0L) {
                    if (first == -1) {
                        first = i;
                    }
                    last = i;
                }
            }
            // Moves stay between the first and last positive-id groups. With ids [-2, 5, 8, 11],
            // first is 1 and last is 3, so moving index 1 by -1 does nothing.
            if (first != -1 && last != -1) {
                int to = offset + from;
                if (to >= first && to <= last) {
                    GroupEntity target = (GroupEntity) groups.get(to);
                    if (target != null && target.getId() > 0L) {
                        FilmsGroupsAdapter movingAdapter = this.groupsAdapter;
                        ArrayList movingGroups = movingAdapter.groups;
                        if (movingGroups != null && !movingGroups.isEmpty() && from >= 0 && to >= 0 && from < movingAdapter.groups.size() && to < movingAdapter.groups.size()) {
                            // An offset of 0 skips the move but still reselects the group.
                            if (from != to) {
                                // Remove-then-insert works in both directions. Moving index 1 to 3
                                // in [a,b,c,d] gives [a,c,d,b], which matches notifyItemMoved(1,
                                // 3).
                                GroupEntity moved = (GroupEntity) movingAdapter.groups.remove(from);
                                movingAdapter.groups.add(to, moved);
                                movingAdapter.notifyItemMoved(from, to);
                            }
                            FilmsGroupsAdapter currentAdapter = this.groupsAdapter;
                            ArrayList currentGroups = currentAdapter.groups;
                            GroupEntity selected;
                            if (currentGroups != null && to >= 0 && to < currentGroups.size()) {
                                // After the move, index `to` holds the moved group, which stays
                                // selected.
                                selected = (GroupEntity) currentAdapter.groups.get(to);
                            } else {
                                selected = null;
                            }
                            if (selected != null) {
                                selectedGroupId = selected.getId();
                                this.groupsAdapter.setSelectedGroupById(selected.getId());
                                selectGroup(selected.getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Debounces focus restores. Each call cancels the previous one and reschedules 200 ms later,
     * so only the last call in a burst runs.
     */
    public final void scheduleFocusRestore() {
        if (recyclerView == null) {
            return;
        }
        FilmsRunnable focusTask = pendingFocusTask;
        Handler handler = this.focusHandler;
        if (focusTask != null) {
            handler.removeCallbacks(focusTask);
        }
        handler.postDelayed(pendingFocusTask = new FilmsRunnable(this, 0), 200L);
    }

    public final void startBackgroundLoad(String query) {
        long playlistId = sessionManager.getActivePlaylistId();
        long userId = sessionManager.getActiveUserId();
        // -1 for either id means no active session, and nothing is loaded.
        if (playlistId != -1L && userId != -1L) {
            this.executor.execute(new FilmsLoadTask3(this, playlistId, userId, query, 1));
        }
    }

    /**
     * Does nothing while the list is empty. In search mode it scrolls to a search group; otherwise
     * it scrolls to the saved position.
     */
    public final void restoreScrollPosition() {
        RecyclerView recycler = recyclerView;
        if (recycler != null && recycler.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            boolean searchMode = isSearchMode;
            int position = 0;
            if (searchMode && searchResultsAdapter != null) {
                ArrayList list = searchGroups;
                if (!list.isEmpty()) {
                    GroupData group = selectedSearchGroup;
                    // When the remembered group is no longer in the results, the first group is
                    // used and the item index restarts at 0.
                    if (group == null || !list.contains(group)) {
                        group = (GroupData) list.get(0);
                        searchItemIndex = 0;
                    }
                    int size = group.items.size();
                    long groupId = group.groupId;
                    // An empty group can only be scrolled to, not to an item inside it.
                    if (size <= 0) {
                        recyclerView.post(new GroupScrollTask(this, groupId, 3));
                        return;
                    }
                    int itemIndex = searchItemIndex;
                    size--;
                    // Clamps to the group's range. With 4 items, index 9 becomes 3 and -2 becomes
                    // 0.
                    int clamped = Math.max(0, Math.min(itemIndex, size));
                    recyclerView.post(new ChannelSelectTask(this, groupId, clamped, 1));
                    return;
                }
            }
            int itemCount = recyclerView.getAdapter().getItemCount();
            int lastPosition = lastScrollPosition;
            // A saved position outside [0, itemCount) falls back to 0.
            if (lastPosition >= 0 && lastPosition < itemCount) {
                position = lastPosition;
            }
            // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids
            // would take the linear branch.
            if (layoutManager instanceof GridLayoutManager) {
                LinearLayoutManager manager = (GridLayoutManager) layoutManager;
                manager.scrollToPosition(position);
                recyclerView.post(new MultiActionRunnable(this, manager, position, 9));
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                manager.scrollToPosition(position);
                recyclerView.post(new FilmsScrollFocusRunnable(this, manager, position, 0));
            } else {
                layoutManager.scrollToPosition(position);
                recyclerView.requestFocus();
            }
        }
    }

    public final void setupGrid() {
        this.recyclerView = findViewById(R.id.rvFilmThumbnails);
        this.recyclerView.setHasFixedSize(true);
        // 12 cached views equals two full rows of the 6-column grid.
        this.recyclerView.setItemViewCacheSize(12);
        this.recyclerView.setFocusable(true);
        this.recyclerView.setFocusableInTouchMode(true);
        RecyclerView.ItemAnimator g2 = this.recyclerView.getItemAnimator();
        if (g2 instanceof androidx.recyclerview.widget.DefaultItemAnimator) {
            ((androidx.recyclerview.widget.DefaultItemAnimator) g2).setSupportsChangeAnimations(false);
        }
        this.gridLayoutManager = new GridLayoutManager(this, 6);
        Resources res = getResources();
        res.getDimensionPixelSize(R.dimen.grid_spacing_vertical);
        res.getDimension(R.dimen.grid_item_height);
        int peekHeight = res.getDimensionPixelSize(R.dimen.grid_peek_height);
        // Only the bottom padding changes, to grid_peek_height; the layout's other paddings are
        // kept.
        this.recyclerView.setPadding(this.recyclerView.getPaddingLeft(), this.recyclerView.getPaddingTop(), this.recyclerView.getPaddingRight(), peekHeight);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.filmsAdapter = new FilmsAdapter(this, this, new ArrayList<>(), 1);
        // The observer is registered before the adapter is attached, so it sees the first data
        // change.
        this.filmsAdapter.registerAdapterDataObserver(adapterObserver);
        this.recyclerView.setAdapter(this.filmsAdapter);
        this.setRecyclerBottomGradient = new MultiTypeScrollListener(
                com.bumptech.glide.Glide.with(this),
                new DelegateHandler(this.filmsAdapter, 18),
                this.filmsAdapter.preloadSizeProvider);
        // This listener takes filmsAdapter and its preloadSizeProvider, so it must be built after
        // the adapter.
        this.recyclerView.addOnScrollListener(this.setRecyclerBottomGradient);
        this.filmsAdapter.setOnFocusChangeListener(this);
        refreshWatchedBadge();
        if (this.filmsAdapter != null) {
            this.filmsAdapter.itemListener = this;
            // The options popup's rows (DialogClickListener, ClickHandler kind 1) reach the screen
            // through listener, as finishSelection sets it when the grid comes back.
            this.filmsAdapter.listener = this;
        }
        this.filmsAdapter.focusCallback = this;
    }

    // True while no newer load has started for another group or key
    public final boolean isCurrentRequest(long requestId, long groupId, String cacheKey) {
        // All three must still match. A change to any of them after the load began marks the
        // result as stale.
        return requestCounter.get() == requestId
                && currentGroupId == groupId
                && Objects.equals(this.cacheKey, cacheKey);
    }

    public final void finishSelection(boolean notifyAtEnd) {
        // Read before the reset below, which sets it to -1. Only a positive id restores the
        // selection.
        long selectedId = lastLoadTime2;
        if (notifyAtEnd && groupAdapter2 != null) {
            // Pending groups are pushed only when asked and non-empty. A copy is passed, so the
            // adapter's list is separate from pendingGroups.
            if (pendingGroups != null && !pendingGroups.isEmpty()) {
                groupAdapter2.updateGroups(new ArrayList<>(pendingGroups));
            }
        }
        contentLoaded = false;
        pendingGroups = new ArrayList<>();
        lastLoadTime2 = -1;
        if (selectedId > 0 && groupAdapter2 != null) {
            groupAdapter2.setSelectedGroupById(selectedId);
            scrollToSelectedPosition(selectedId);
        }
    }

    public final void clearSelection() {
        if (contentRecycler != null && contentRecycler.getAdapter() instanceof CategoryAdapter) {
            ((CategoryAdapter) contentRecycler.getAdapter()).resetSelection();
        }
        if (groupAdapter2 != null) {
            groupAdapter2.updateCounts(null, null);
        }
    }

    public final boolean matchesFilter(String contentType) {
        // A null on either side counts as a match, so with no filter set every type passes.
        if (contentType == null || contentFilter == null) {
            return true;
        }
        return Objects.equals(contentFilter, contentType);
    }

    public final void refreshAdapterState() {
        // Cleared before the early returns, so no pending confirm or focus outlives this call.
        this.confirmPending = false;
        this.pendingGroupFocus = false;
        if (this.recyclerView == null) {
            return;
        }
        RecyclerView.Adapter activeAdapter = this.recyclerView.getAdapter();
        if (activeAdapter == null) {
            return;
        }
        // The group adapter and any unknown adapter both restore focus; only the films grid checks
        // its empty state.
        if (activeAdapter == this.groupAdapter) {
            restoreFocus2();
        } else if (activeAdapter == this.filmsAdapter) {
            checkEmptyState();
        } else {
            restoreFocus2();
        }
    }

    public final void showGroupPicker(View anchor, Object selectedItem) {
        String contentType = null;
        if (selectedItem instanceof SerieEntity) {
            contentType = "SERIE";
        } else if (selectedItem instanceof FilmEntity) {
            contentType = "VOD";
        }
        if (contentType == null) {
            return;
        }
        List groups = this.getCachedGroup(contentType);
        // A type with no custom groups gets a toast and a count preload, and no popup.
        if (groups.isEmpty()) {
            schedulePreloadCounts();
            AppUtils.makeToastFromResource(this, R.string.custom_groups_picker_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any open picker is dismissed first, so at most one is shown.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        String typeLabel = contentType.equals("SERIE")
                ? getString(R.string.custom_groups_type_series)
                : getString(R.string.custom_groups_type_movies);
        popupWindow = GroupPickerPopup.show(
                this,
                anchor,
                getString(R.string.custom_groups_select_group_title, typeLabel),
                groups,
                new FilmGroupSelectedCallback(this, selectedItem, contentType),
                new GroupPickerDismissListener(this, anchor));
    }

    public final boolean canShowGroupSelector(String contentType) {
        String normalizedType = toPrefContentType(contentType);
        // The selector appears only on the all-groups entry for films or series, and never in the
        // favorites or history views.
        return isAllGroups(this.currentGroupId)
                && ("films".equalsIgnoreCase(normalizedType) || "series".equalsIgnoreCase(normalizedType))
                && !this.isFavoritesView
                && !this.isHistoryView;
    }

    @Override
    public final void onAfterStart() {
        TextSize textSize = AppUtils.getUiTextSize(this);

        AppUtils.applyTextSizeWithConfig(detailText, textSize, 1);
        AppUtils.applyTextSizeWithConfig(filmsMenuLabel, textSize, 3);
        AppUtils.applyTextSizeWithConfig(ageText, textSize, 4);
        AppUtils.applyTextSizeWithConfig(castText, textSize, 3);
        AppUtils.applyTextSizeWithConfig(chainesMenuLabel, textSize, 3);
        AppUtils.applyTextSizeWithConfig(directorText, textSize, 3);
        AppUtils.applyTextSizeWithConfig(castText2, textSize, 3);
        AppUtils.applyTextSizeWithConfig(countryText, textSize, 3);
        AppUtils.applyTextSizeWithConfig(durationText, textSize, 2);
        AppUtils.applyTextSizeWithConfig(countLabel2, textSize, 4);


        // Menu drawer — textes
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuProfileName), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuFilmsText), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuSeriesText), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuMyWaveText), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuChainesText), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuFavorisText), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuHistoryText), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuSearchText), textSize, 3);
        AppUtils.applyTextSizeWithConfig((TextView) findViewById(R.id.tvMenuSettingsText), textSize, 3);

        AppUtils.applyTextSizeWithConfig(countLabel, textSize, 2);
        AppUtils.applyTextSizeWithConfig(historyIndicator, textSize, 4);
        AppUtils.applyTextSizeWithConfig(favoritesIndicator, textSize, 4);
        postLayoutFocus(findViewById(R.id.noteContainer));

        AppUtils.scaleViewHeight(findViewById(R.id.menuProfileClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuFilmsClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuSeriesClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuMyWaveClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuChainesClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuFavorisClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuHistoryClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuSearchClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.menuSettingsClickable), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.filmsIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.seriesIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.myWaveIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.chainesIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.favorisIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.historyIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.searchIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.settingsIndicator), textSize.scale);
        AppUtils.scaleViewHeight(findViewById(R.id.tvMenuProfileName), textSize.scale);

        AppUtils.applyScale(findViewById(R.id.tvMenuFilms), textSize);
        AppUtils.applyScale(findViewById(R.id.tvMenuSeries), textSize);
        AppUtils.applyScale(findViewById(R.id.tvMenuMyWave), textSize);
        AppUtils.applyScale(findViewById(R.id.tvMenuChaines), textSize);
        AppUtils.applyScale(findViewById(R.id.tvMenuFavoris), textSize);
        AppUtils.applyScale(findViewById(R.id.tvMenuHistory), textSize);
        AppUtils.applyScale(findViewById(R.id.tvMenuSearch), textSize);
        AppUtils.applyScale(findViewById(R.id.tvMenuSettings), textSize);
        AppUtils.applyScale(findViewById(R.id.ivMenuProfileAvatar), textSize);


        // Forcer le rebind de toutes les cellules actuellement à l'écran
        if (filmsAdapter != null) filmsAdapter.notifyDataSetChanged();
        if (groupAdapter2 != null) groupAdapter2.notifyDataSetChanged();
        if (contentRecycler != null && contentRecycler.getAdapter() != null)
            contentRecycler.getAdapter().notifyDataSetChanged();

    }

    public final void scrollToSelectedPosition(long id) {
        if (groupRecycler == null || groupAdapter2 == null) return;
        int pos = groupAdapter2.indexOfGroupId(id);
        // A negative index means the id is not in the list, and nothing scrolls.
        if (pos < 0) return;
        RecyclerView.LayoutManager lm = groupRecycler.getLayoutManager();
        if (lm == null) return;
        // Each call stores a fresh uptime stamp and hands it to the posted runnable.
        lastClickTime = SystemClock.uptimeMillis();
        groupRecycler.post(new FilmsFocusRunnable(this, lastClickTime, lm, pos));
    }

    public final void openCategory(long groupId, String groupName, String requestedType) {
        String resolvedType;
        // A null or blank type falls back to the current type, and to "films" when none is set
        // yet.
        if (requestedType != null && !requestedType.trim().isEmpty()) {
            resolvedType = requestedType;
        } else {
            String currentType = contentType;
            resolvedType = currentType == null ? "films" : currentType;
        }
        currentGroupName = groupName;
        contentType = resolvedType;
        long userId = SessionManager.getInstance(this).getUserId();
        // -1 means no known user, so the last group is not saved.
        if (userId != -1L) {
            SessionManager.getInstance(this).saveLastGroupId(userId, groupId);
        }
        boolean showSelector = canShowGroupSelector(resolvedType);
        // canShowGroupSelector reads currentGroupId, still the group being left (it is set below):
        // the selector is for the all-groups entry being opened, and only once it has its list;
        // otherwise the entry's films load in the grid.
        showSelector &= isAllGroups(groupId) && contentRecycler != null && contentRecycler.getAdapter() != null;
        // The two special groups are matched by exact display name. They switch the favorites and
        // history flags instead of re-attaching the grid adapter.
        if (!"Favoris".equals(groupName) && !"Historique de lecture".equals(groupName)) {
            isFavoritesView = false;
            isHistoryView = false;
            // While the group selector is pending, the grid adapter is left as it is.
            if (!showSelector) {
                RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
                FilmsAdapter gridAdapter = this.filmsAdapter;
                // After swapping the grid back in, its focus and item listeners are set again so
                // callbacks reach this activity.
                if (currentAdapter != gridAdapter) {
                    recyclerView.setAdapter(gridAdapter);
                    this.filmsAdapter.setOnFocusChangeListener(this);
                    FilmsAdapter attachedAdapter = this.filmsAdapter;
                    attachedAdapter.itemListener = this;
                    attachedAdapter.focusCallback = this;
                }
            }
            updateSpecialViewState(false);
        } else {
            isFavoritesView = "Favoris".equals(groupName);
            isHistoryView = "Historique de lecture".equals(groupName);
        }
        currentGroupName = groupName;
        contentType = resolvedType;
        currentGroupId = groupId;
        cacheKey = buildGroupKey(groupId, groupName, resolvedType);
        // The counter is bumped for every call, so a load still running for an earlier group
        // carries an older id and fails isCurrentRequest.
        long requestId = requestCounter.incrementAndGet();
        // Captured after cacheKey is rebuilt above; the load task gets this snapshot rather than
        // reading the field later, when it may belong to a newer group.
        String requestKey = cacheKey;
        // Paging restarts from the first page for the new group.
        currentPage = 0;
        endReached = false;
        loadingMore = false;
        currentOffset = 0;
        resetLoadState();
        previousCategory = currentGroupName;
        updateHeaderTitle(groupName, resolvedType);
        // The all-groups view of films or series shows the selector and returns without loading
        // any content.
        if (showSelector) {
            displayedItems.clear();
            clearContent();
            showGroupSelector();
            refreshGroupHighlight();
            return;
        }
        if (needsReset) {
            resetView();
        }
        refreshGroupHighlight();
        // Both passes go through runOnUiThread; when called on the UI thread they run at once and
        // in this order. The adapter is read again before the second pass.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof FilmsAdapter) {
            runOnUiThread(new FilmsAdapterRunnable((FilmsAdapter) adapter, 0));
        } else if (adapter instanceof FilmHistoryAdapter) {
            runOnUiThread(new HistoryAdapterRunnable((FilmHistoryAdapter) adapter, 0));
        } else {
            // Neither grid nor history adapter is attached, so the flags are taken from the group
            // name alone.
            isFavoritesView = "Favoris".equals(groupName);
            isHistoryView = "Historique de lecture".equals(groupName);
        }
        RecyclerView.Adapter adapterAfterReset = recyclerView.getAdapter();
        if (adapterAfterReset instanceof FilmsAdapter) {
            runOnUiThread(new FilmsAdapterRunnable((FilmsAdapter) adapterAfterReset, 1));
        } else if (adapterAfterReset instanceof FilmHistoryAdapter) {
            runOnUiThread(new HistoryAdapterRunnable((FilmHistoryAdapter) adapterAfterReset, 1));
        }
        // Load the group's content off the UI thread
        ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
        // requestId, groupId and requestKey match the parameters of isCurrentRequest.
        loadExecutor.execute(new CategoryLoadTask(this, userId, loadExecutor, groupName, resolvedType, groupId,
                requestId, groupId, requestKey, 0));
        // shutdown only stops new submissions; the task queued above still runs, and the thread
        // ends once it finishes.
        loadExecutor.shutdown();
    }

    public final void showClearHistoryDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.AudioOffsetDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_clear_history, null);
        builder.setView(dialogView);

        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        AlertDialog dialog = builder.create();

        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
        btnConfirm.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 3));

        dialog.show();
    }

    public final void restoreScrollPosition2() {
        if (groupRecycler == null || groupAdapter2 == null) return;
        Long selectedId = groupAdapter2.selectedGroupId;
        // With no selected group, a task is posted instead of scrolling.
        if (selectedId == null) {
            groupRecycler.post(new FilmsActivityTask(this, 26));
            return;
        }
        int position = groupAdapter2.indexOfGroupId(selectedId);
        if (position < 0) return;
        RecyclerView.LayoutManager lm = groupRecycler.getLayoutManager();
        // Focus is requested in a post so it runs after the scroll has been handled.
        if (lm instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) lm).scrollToPositionWithFocus(groupRecycler, position);
        } else {
            groupRecycler.scrollToPosition(position);
        }
        groupRecycler.post(new FilmsFocusTask(this, position, 3));
    }

    public final void openItem(Object item) {
        long userId = getSecondaryItemId(item);
        long playlistId = getItemId(item);

        // -1 from either id means no usable session; an error is shown and nothing opens.
        if (userId == -1 || playlistId == -1) {
            m_2.q(this, R.string.text_erreur_session_utilisateur, this, 0);
            return;
        }
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;

            Intent playerIntent = new Intent(this, VideoPlayerActivity.class);
            playerIntent.putExtra("filmId", film.id);
            playerIntent.putExtra("filmName", film.name);
            playerIntent.putExtra("videoUrl", film.streamUrl);
            playerIntent.putExtra("posterUrl", film.coverUrl);
            playerIntent.putExtra("backdropUrl", film.backdropUrl);
            playerIntent.putExtra("userId", userId);
            playerIntent.putExtra("playlistId", playlistId);

            Intent currentIntent = getIntent();
            if (currentIntent != null) {
                String serverUrl = currentIntent.getStringExtra("serverUrl");
                String username = currentIntent.getStringExtra("username");
                String password = currentIntent.getStringExtra("password");

                if (serverUrl != null) playerIntent.putExtra("serverUrl", serverUrl);
                if (username != null) playerIntent.putExtra("username", username);
                if (password != null) playerIntent.putExtra("password", password);
            }

            // Fall back to the stored credentials when the launching intent lacks them
            if (playerIntent.getStringExtra("serverUrl") == null ||
                    playerIntent.getStringExtra("username") == null ||
                    playerIntent.getStringExtra("password") == null) {
                // If any of the three is missing, each non-empty stored value replaces its extra,
                // even one the launching intent did supply. The empty-string defaults make absent
                // keys leave the extra untouched.
                SharedPreferences prefs = (SharedPreferences) MultiHelper.getInstance(this).primary;
                String s = prefs.getString("serverUrl", "");
                String u = prefs.getString("username", "");
                String p = prefs.getString("password", "");

                if (s != null && !s.isEmpty()) playerIntent.putExtra("serverUrl", s);
                if (u != null && !u.isEmpty()) playerIntent.putExtra("username", u);
                if (p != null && !p.isEmpty()) playerIntent.putExtra("password", p);
            }

            // The built intent is handed to the task rather than started here.
            ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
            saveExecutor.execute(new PlaybackTask(this, userId, playlistId, film, playerIntent, saveExecutor));

        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;

            ExecutorService seriesExecutor = Executors.newSingleThreadExecutor();
            seriesExecutor.execute(new ActionTask(this, userId, playlistId, serie, seriesExecutor));
        }
    }
    public final void updateFavoritesEmptyText() {
        // Any other value keeps the previous text, but the text is still shown and the grid
        // hidden.
        if (favoriteType.equals("all")) {
            durationText.setText(getString(R.string.btn_aucun_favori_trouve));
        } else if (favoriteType.equals("films")) {
            durationText.setText(getString(R.string.btn_aucun_film_favori_trouve));
        } else if (favoriteType.equals("series")) {
            durationText.setText(getString(R.string.btn_aucune_serie_favorite_trouvee));
        }
        durationText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public final void checkEmptyState() {
        if (recyclerView == null) {
            return;
        }
        // History's switch empties the grid (FilmsActivityTask case 4): the focus stays where it is, the side menu.
        if (isHistoryView) return;

        // Runs before the adapter check, so it also applies when another adapter is attached.
        ensureRecyclerFocus();

        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();

        if (currentAdapter != filmsAdapter) {
            confirmPending = false;
            return;
        }

        // confirmPending stays true while the grid is empty or not ready. Otherwise focus moves
        // after a 200 ms delay.
        if (filmsAdapter.items.size() == 0) {
            confirmPending = true;
        } else if (!filmsAdapter.isReady()) {
            confirmPending = true;
        } else {
            final int indexToFocus = resolveIndex(filmsAdapter.items.size());
            confirmPending = false;
            recyclerView.postDelayed(new FilmsFocusTask(this, indexToFocus, 2), 200);
        }
    }

    public final void saveItemToHistory(Object item) {
        long userId = getSecondaryItemId(item);
        long playlistId = getItemId(item);
        // Both ids are needed to save; otherwise a UI task is run instead.
        if (userId != -1L && playlistId != -1L) {
            Executor historyExecutor = Executors.newSingleThreadExecutor();
            // The history write runs on its own single-thread executor, off the UI thread.
            historyExecutor.execute(new ActionTask(this, item, userId, playlistId, historyExecutor, 3));
            return;
        }
        runOnUiThread(new FilmsUiTask(this, 17));
    }

    /*
     * Screen listing films or series with a side menu, a detail panel and group filtering; focus
     * handling assumes D-pad navigation, so most paths end by giving some view focus.
     */

    /**
     * Favourites and history messages take priority. The history text depends on contentType. The
     * offline text only replaces the "no content" messages, for no category or a named group. The
     * list is hidden so only the message shows.
     */
    public final void showEmptyState(String category) {
        this.contentLoaded2 = false;
        String emptyMessage = "Favoris".equals(category) ? getString(R.string.btn_vous_navez_pas_de_favoris) : "Historique de lecture".equals(category) ? "series".equals(this.contentType) ? getString(R.string.btn_vous_navez_pas_encore_regarde_de_serie) : "films".equals(this.contentType) ? getString(R.string.btn_vous_navez_pas_encore_regarde_de_film) : getString(R.string.text_votre_historique_de_lecture) : category == null ? !this.isEnabled ? getString(R.string.btn_vous_netes_pas_connecte_a_internet) : getString(R.string.text_aucun_contenu_disponible) : !this.isEnabled ? getString(R.string.btn_vous_netes_pas_connecte_a_internet) : getString(R.string.btn_aucun_contenu_dans_le_groupe_format, category);
        this.durationText.setText(emptyMessage);
        this.durationText.setVisibility(View.VISIBLE);
        clearDetails();
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns silently if detailText is missing or its parent is not a ViewGroup; otherwise the
     * task is queued on that parent rather than run now.
     */
    public final void postLayoutFocus(View itemView) {
        View view = this.detailText;
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        group.post(new TaskRunnable2(this, group, itemView, 8));
    }

    /**
     * Does nothing unless the list has an adapter with at least one item and a layout manager.
     */
    public final void restoreFocus2() {
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() != 0) {
            int targetPosition;
            boolean shouldScroll;
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // GridLayoutManager is a LinearLayoutManager, so in filtered mode this branch also
            // wins for grids, and the grid branch must stay ahead of the plain linear one.
            if (this.isFiltered && this.groupAdapter != null && !this.pendingItems.isEmpty() && (layoutManager instanceof LinearLayoutManager)) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                GroupData targetGroup = this.contentAdapter;
                // When the remembered group is gone from pendingItems, the group at firstVisible
                // is used, or the first group when that index is out of range. groupedPosition is
                // reset because it indexed the old group.
                if (targetGroup == null || !this.pendingItems.contains(targetGroup)) {
                    int firstVisible = linearManager.findFirstVisibleItemPosition();
                    if (firstVisible < 0 || firstVisible >= this.pendingItems.size()) {
                        targetGroup = (GroupData) this.pendingItems.get(0);
                    } else {
                        targetGroup = (GroupData) this.pendingItems.get(firstVisible);
                    }
                    this.groupedPosition = 0;
                }
                int totalItems = targetGroup.items.size();
                // Clamps the index to the group, e.g. groupedPosition 5 with 3 items gives 2; an
                // empty group gives 0.
                this.recyclerView.post(new ChannelSelectTask(this, targetGroup.groupId, totalItems > 0 ? Math.max(0, Math.min(this.groupedPosition, totalItems - 1)) : 0, 0));
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                if (this.focusRestoreRequested) {
                    // Clamps retryCount to the last adapter index, e.g. 10 with 5 items gives 4.
                    targetPosition = Math.min(this.retryCount, Math.max(0, this.recyclerView.getAdapter().getItemCount() - 1));
                    this.focusRestoreRequested = false;
                    int firstVisibleItem = gridManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = gridManager.findLastVisibleItemPosition();
                    // A -1 from firstVisibleItem keeps the clamped target. A target outside the
                    // visible range is replaced by firstVisibleItem and then row-aligned.
                    if (firstVisibleItem != -1 && (targetPosition < firstVisibleItem || targetPosition > lastVisibleItem)) {
                        shouldScroll = true;
                        targetPosition = firstVisibleItem;
                    } else {
                        shouldScroll = false;
                    }
                } else {
                    shouldScroll = true;
                    targetPosition = gridManager.findFirstCompletelyVisibleItemPosition();
                    if (targetPosition == -1) {
                        targetPosition = gridManager.findFirstVisibleItemPosition();
                    }
                }
                // Makes sure the position handed on is never -1.
                if (targetPosition == -1) {
                    targetPosition = 0;
                }
                if (shouldScroll) {
                    // Aligne la position sur le début de sa ligne
                    int spanCount = gridManager.getSpanCount();
                    if (spanCount > 1 && targetPosition > 0) {
                        // With spanCount 3, position 7 becomes 6, the first cell of its row.
                        targetPosition -= targetPosition % spanCount;
                    } else {
                        targetPosition = Math.max(0, targetPosition);
                    }
                }
                focusPosition(gridManager, targetPosition);
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager2 = (LinearLayoutManager) layoutManager;
                if (this.focusRestoreRequested) {
                    targetPosition = Math.min(this.retryCount, Math.max(0, this.recyclerView.getAdapter().getItemCount() - 1));
                    this.focusRestoreRequested = false;
                    int firstVisible2 = linearManager2.findFirstVisibleItemPosition();
                    int lastVisible2 = linearManager2.findLastVisibleItemPosition();
                    if (firstVisible2 != -1 && (targetPosition < firstVisible2 || targetPosition > lastVisible2)) {
                        targetPosition = firstVisible2;
                    }
                } else {
                    targetPosition = linearManager2.findFirstVisibleItemPosition();
                }
                int targetPosition2 = targetPosition != -1 ? targetPosition : 0;
                focusPosition(linearManager2, targetPosition2);
            } else {
                this.recyclerView.requestFocus();
            }
        }
    }

    /**
     * The background toggle needs both ids; if either is -1, only the UI-thread fallback task
     * runs.
     */
    public final void updateFavorite(Object item, boolean favorite) {
        long secondaryId = getSecondaryItemId(item);
        long itemId = getItemId(item);
        if (secondaryId != -1L && itemId != -1L) {
            runInBackground(new FavoriteToggleTask(this, item, favorite, secondaryId, itemId));
            return;
        }
        runOnUiThread(new FocusFallbackTask(this, 13));
    }

    public final void showExitDialog() {
        boolean exitWithoutConfirmation = false;
        try {
            // A missing key counts as true, so the app exits without asking. Only a read failure
            // leaves the flag false and shows the dialog.
            exitWithoutConfirmation = getSharedPreferences("IPTVPrefs", 0).getBoolean("exit_without_confirmation", true);
        } catch (Exception ignored) {
            // Unreadable preferences: ask for confirmation
        }
        if (exitWithoutConfirmation) {
            // An open dialog is dismissed before finishing so its window does not outlive the
            // activity.
            Dialog dialog = this.alertDialog;
            if (dialog != null && dialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            try {
                ((Set) ActiveUserResolver.getInstance(getApplicationContext()).entries).clear();
            } catch (Exception ignored) {
                // Exit anyway
            }
            finishAffinity();
            return;
        }
        // Never stacks a second exit dialog on one already showing.
        Dialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);
        TextView title = (TextView) dialogView.findViewById(R.id.tvExitTitle);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.ivExitIcon);
        TextView message = (TextView) dialogView.findViewById(R.id.tvExitMessage);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        Button confirmButton = (Button) dialogView.findViewById(R.id.btnConfirm);
        // Each view lookup is null-checked, so the layout may omit any of them.
        if (title != null) {
            title.setText(R.string.ui_quitter_lapplication);
        }
        if (message != null) {
            message.setText(R.string.dialog_etes_vous_sur_de_vouloir_quitter);
        }
        if (icon != null) {
            icon.setImageResource(android.R.drawable.ic_lock_power_off);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setView(dialogView);
        builder.setCancelable(true);
        this.alertDialog = builder.create();
        this.alertDialog.setOnDismissListener(new DismissListener2(this, 1));
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new FilmsClickListener(this, 9));
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new FilmsClickListener(this, 10));
        }
        this.alertDialog.show();
        // Focus goes to the confirm button only after show(), once the dialog's views are in a
        // window.
        if (confirmButton != null) {
            confirmButton.requestFocus();
        }
    }

    /**
     * onEnd always runs: after the fade starts when the panel is attached and has a size,
     * otherwise at once with alpha forced back to 1.
     */
    public final void animateFadeThen(Runnable onEnd) {
        View target = findViewById(R.id.rlSelectedFilmDetails);
        if (target != null && target.isAttachedToWindow() && target.getWidth() != 0 && target.getHeight() != 0) {
            // Cancels any earlier fade and view animation so two animators never drive the same
            // alpha.
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            target.animate().cancel();
            target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Starts from full opacity even when a cancelled fade left the panel dimmed.
            target.setAlpha(1f);
            // Dims to 0.65 over 120 ms, then returns to 1 over 180 ms, 300 ms in all.
            ObjectAnimator out = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0.65f);
            out.setDuration(120);
            out.setInterpolator(decelerateInterpolator);
            ObjectAnimator in = ObjectAnimator.ofFloat(target, View.ALPHA, 0.65f, 1f);
            in.setDuration(180);
            in.setInterpolator(decelerateInterpolator);
            AnimatorSet fadeSet = new AnimatorSet();
            fadeSet.playSequentially(out, in);
            // onEnd is attached to the fade-out half, not to the whole set.
            out.addListener(new y_2(onEnd, 1));
            fadeSet.addListener(new AnimatorEndListener(this, target, 5));
            animatorSet = fadeSet;
            fadeSet.start();
            return;
        }
        onEnd.run();
        if (target != null) {
            target.setAlpha(1f);
        }
    }

    /** Giv fokus til passende visning */
    public final void requestFocusOnContent() {
        View view = findDefaultFocusView();
        if (view != null) {
            // In filtered mode both focus flags are cleared before focus is requested.
            if (this.isFiltered) {
                this.focusLocked = false;
                this.focusPending = false;
            }
            if (!this.menuExpanded) {
                applyStaticMenuWidth();
            }
            view.requestFocus();
        }
    }

    /**
     * Returns without effect while detailPanel is null. Running fades are cancelled before the
     * side menu closes.
     */
    public final void loadGroup(String groupName) {
        if (this.detailPanel == null) return;
        if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
            this.fadeAnimator.cancel();
        }
        if (this.fadeAnimator2 != null && this.fadeAnimator2.isRunning()) {
            this.fadeAnimator2.cancel();
        }
        this.pendingQuery = groupName;
        this.isCancelled2 = true;
        // The uptime stamp is stored and handed to the task; a later call overwrites the stored
        // value, so only the newest request matches it.
        long counter = SystemClock.uptimeMillis();
        this.requestCounter2.set(counter);
        GroupActionTask callback = new GroupActionTask(this, groupName, counter);
        animateSideMenu(false, this.menuTextViews, callback);
    }

    public final void showFilterDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.favorites_filter_dialog, null);
        builder.setView(dialogView);
        TextView title = dialogView.findViewById(R.id.filterDialogTitle);
        if (title != null) {
            title.setText(R.string.dialog_filtrer_les_favoris);
        }
        View filterAll = dialogView.findViewById(R.id.filterAll);
        View filterMovies = dialogView.findViewById(R.id.filterMovies);
        View filterSeries = dialogView.findViewById(R.id.filterSeries);
        ArrayList<View> options = new ArrayList<>();
        options.add(filterAll);
        options.add(filterMovies);
        options.add(filterSeries);
        // Options are chained in the order all, movies, series.
        linkFocusChain(options);
        ImageView checkAll = dialogView.findViewById(R.id.checkAll);
        ImageView checkMovies = dialogView.findViewById(R.id.checkMovies);
        ImageView checkSeries = dialogView.findViewById(R.id.checkSeries);
        updateTypeIcons(checkAll, checkMovies, checkSeries, this.favoriteType);
        final AlertDialog dialog = builder.create();
        // The current favoriteType gets the selected background; it must be "all", "films" or
        // "series" to be marked.
        filterAll.setBackgroundResource(this.favoriteType.equals("all") ? R.drawable.dialog_item_selected_background : R.drawable.static_menu_item_selector);
        filterMovies.setBackgroundResource(this.favoriteType.equals("films") ? R.drawable.dialog_item_selected_background : R.drawable.static_menu_item_selector);
        filterSeries.setBackgroundResource(this.favoriteType.equals("series") ? R.drawable.dialog_item_selected_background : R.drawable.static_menu_item_selector);
        filterAll.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 5));
        filterMovies.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 6));
        filterSeries.setOnClickListener(new FilmsFilterDialogListener(this, dialog, 7));
        dialog.show();
        if (dialog.getWindow() != null) {
            // The window is made transparent after show() and only if a window exists.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        if (this.favoriteType.equals("all")) {
            filterAll.requestFocus();
        } else if (this.favoriteType.equals("films")) {
            filterMovies.requestFocus();
        } else if (this.favoriteType.equals("series")) {
            filterSeries.requestFocus();
        } else {
            filterAll.requestFocus();
        }
    }

    public final void updateFilms(List newList, boolean restoreFocusAfter) {
        // No-op once the activity is finishing or destroyed, or before the list and adapter exist.
        if (this.recyclerView == null || this.filmsAdapter == null || isDestroyed() || isFinishing()) {
            return;
        }
        if (this.recyclerView != null) {
            clearRecyclerAnimations();
            // The layout animation is set before setItems and scheduled after it, so it plays on
            // the new items. It only happens while isScrolling2 is set and the list is not
            // filtered.
            if (this.isScrolling2 && !this.isFiltered) {
                try {
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
                    if (controller != null) {
                        this.recyclerView.setLayoutAnimation(controller);
                    }
                } catch (Exception exception) {
                    Log.w("FilmsActivity", "Erreur lors du chargement de l'animation layout", exception);
                    // On failure, animations are cleared so the items still display.
                    clearRecyclerAnimations();
                }
            }
        }
        if (this.filmsAdapter != null) {
            this.filmsAdapter.setItems(newList);
        }
        if (this.recyclerView != null && this.isScrolling2 && !this.isFiltered) {
            try {
                if (this.recyclerView.getLayoutAnimation() != null) {
                    this.recyclerView.scheduleLayoutAnimation();
                }
            } catch (Exception exception2) {
                Log.w("FilmsActivity", "Erreur lors du déclenchement de l'animation layout", exception2);
                clearRecyclerAnimations();
            }
        }
        if (restoreFocusAfter) {
            // Focus fallback runs 100 ms later on the main looper instead of right away.
            new Handler(Looper.getMainLooper()).postDelayed(new FocusFallbackTask(this, 18), 100L);
        }
    }

    /**
     * Tries the view at position, then the one at the position read into firstVisible, then the
     * list itself, so some view always gets the request.
     */
    public final void focusPosition(LinearLayoutManager layoutManager, int position) {
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView != null) {
            targetView.requestFocus();
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (firstVisible != -1) {
            View firstView = layoutManager.findViewByPosition(firstVisible);
            if (firstView != null) {
                firstView.requestFocus();
                return;
            }
        }
        this.recyclerView.requestFocus();
    }

    public final void setFilterVisible(boolean visible) {
        View container = findViewById(R.id.filterContainer);
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            ImageButton btnFilter = findViewById(R.id.btnFilter);
            if (btnFilter != null) {
                // The filter button's focusability follows the container's visibility so a hidden
                // button is not reachable. It is only changed when the container exists.
                btnFilter.setFocusable(visible);
                btnFilter.setFocusableInTouchMode(visible);
            }
        }
        // View-mode buttons are refreshed even when there is no filter container.
        updateViewModeButtons();
    }

    /** Items of the current list already fetched; the offset of the next page. */
    public int fetchedCount;

    /** One page of an in-memory list: pageSize items from offset on, empty past the end. */
    public static ArrayList sublistPage(int pageSize, int offset, List list) {
        if (list == null || offset < 0 || offset >= list.size()) {
            return new ArrayList();
        }
        return new ArrayList(list.subList(offset, Math.min(list.size(), offset + pageSize)));
    }

    /** When each item of a custom group was added to it: content id -> time in ms. */
    public static HashMap<Long, Long> buildCustomGroupAddedTimes(long groupId, long userId, AppDatabase db) {
        HashMap<Long, Long> addedTimes = new HashMap<>();
        ArrayList<CustomGroupEntryEntity> entries = db.getCustomGroupEntryDao().getEntries(groupId);
        if (entries == null) return addedTimes;
        for (CustomGroupEntryEntity entry : entries) {
            if (entry.userId != userId) continue;
            addedTimes.put(entry.contentId, entry.addedAt != null ? entry.addedAt.getTime() : 0L);
        }
        return addedTimes;
    }

    /** Sort dialog of the sort button: one row per sort key and the order switch. */
    public final void showSortDialog(View anchor) {
        View panel = getLayoutInflater().inflate(R.layout.dialog_sort_options, null);
        SwitchCompat orderSwitch = panel.findViewById(R.id.switchSortOrder);
        if (orderSwitch != null) {
            orderSwitch.setChecked(isVisibleToUser);
        }
        updateSortIcons(panel);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme).setView(panel).create();
        // Row order follows SortOptionClickListener's modes: name, release date, date added,
        // playlist order, rating.
        int[] rows = {R.id.sortByName, R.id.sortByReleaseDate, R.id.sortByAddDate, R.id.sortByPlaylistOrder, R.id.sortByRating};
        for (int mode = 0; mode < rows.length; mode++) {
            View row = panel.findViewById(rows[mode]);
            if (row != null) {
                row.setOnClickListener(new app.ui.SortOptionClickListener(this, panel, dialog, mode));
            }
        }
        dialog.show();
    }

    // ---- Members the merged pieces call (reorder mode, focus, menu, reloads) ----

    public boolean dataLoadEnabled = true;
    public boolean isEmptyState;
    public int itemCount;
    public int openDialogCount;
    public long inputBlockedUntil;

    /** True when the counts cache is on and already filled, so no new preload is needed. */
    public static boolean isFeatureEnabled() {
        return CacheConfig.enabled && CacheConfig.loaded;
    }

    /** Reorder mode: moves the selected group one place up (-1) or down (+1) among the real groups. */
    public final void shiftSelectedGroup(int delta) {
        FilmsGroupsAdapter adapter = groupAdapter2;
        if (adapter == null || adapter.groups == null) return;
        ArrayList<GroupEntity> groups = adapter.groups;
        int from = -1;
        for (int i = 0; i < groups.size(); i++) {
            GroupEntity group = groups.get(i);
            if (group != null && group.getId() == lastLoadTime2) {
                from = i;
                break;
            }
        }
        int to = from + delta;
        if (from < 0 || to < 0 || to >= groups.size()) return;
        GroupEntity target = groups.get(to);
        // Special entries (all, favourites, history) have ids of 0 or below and keep their place.
        if (target == null || target.getId() <= 0) return;
        Collections.swap(groups, from, to);
        pendingGroups = new ArrayList<>(groups);
        adapter.notifyItemMoved(from, to);
        if (groupRecycler != null) groupRecycler.scrollToPosition(to);
    }

    /** Focuses the side menu row at index (in menu order); false when there is none. */
    public final boolean focusMenuItem(int index) {
        int[] rows = {R.id.menuProfileClickable, R.id.menuFilmsClickable, R.id.menuSeriesClickable,
                R.id.menuMyWaveClickable, R.id.menuChainesClickable, R.id.menuFavorisClickable,
                R.id.menuHistoryClickable, R.id.menuSearchClickable, R.id.menuSettingsClickable};
        ArrayList<View> visible = new ArrayList<>();
        for (int id : rows) {
            View row = findViewById(id);
            if (isFocusableVisible(row)) visible.add(row);
        }
        if (index < 0 || index >= visible.size()) return false;
        return visible.get(index).requestFocus();
    }

    /** Gives the focus to the content list's current position; false when the list cannot take it. */
    public final boolean requestContentFocus() {
        if (recyclerView == null || recyclerView.getVisibility() != View.VISIBLE) return false;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return false;
        int position = Math.max(0, Math.min(focusedPosition, adapter.getItemCount() - 1));
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            return holder.itemView.requestFocus();
        }
        recyclerView.scrollToPosition(position);
        return recyclerView.requestFocus();
    }

    /** The remembered grid position, kept inside a list of total items (0 when empty). */
    public final int clampToCount(int total) {
        if (total <= 0) return 0;
        return Math.max(0, Math.min(focusedPosition, total - 1));
    }

    /** Top row, UP key: a toolbar button above that column takes the focus. */
    public final boolean canFocusColumn(int column) {
        return focusToolbarAt(column);
    }

    /** The IMDb id of the item shown; kept for the ratings lookup of the details panel. */
    public String currentImdbId;

    public final void setImdbId(String imdbId) {
        currentImdbId = imdbId != null && !imdbId.trim().isEmpty() ? imdbId.trim() : null;
        // The series panel's title line (tvFilmTitle) shows the name, read from imdbId as the details screen does.
        setDetailText(imdbId);
    }

    public final void resetFocusState() {
        pendingFocusView = null;
        pendingFocusId = -1;
        focusRestoreRequested = false;
        restoringFocus = false;
    }

    public final String getEntityTitle(SerieEntity serie) {
        if (serie == null) return null;
        return serie.title;
    }

    /** Provider client of the item shown in the panel (its details load through it); null forgets it. */
    public final void loadDetailInfo(ApiClient info) {
        currentDetailItem = info;
    }

    public final void showLoadingState() {
        if (durationText != null) {
            durationText.setText(getString(R.string.grouped_view_loading));
            durationText.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public final void resetScrollState() {
        isScrolling = false;
        scrollPending = false;
        lastScrollTime = 0L;
    }

    public final void focusSelectedPosition() {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        int position = clampToCount(recyclerView.getAdapter().getItemCount());
        recyclerView.post(new FilmsFocusTask(this, position, 8));
    }

    public final void showMenu() {
        if (staticMenuView != null) staticMenuView.setVisibility(View.VISIBLE);
        menuShown = true;
        setMenuFocusable(true);
    }

    /** Position the focus goes to in a list of count items: the remembered one, kept in range. */
    public final int computeFocusPosition(int count) {
        if (count <= 0) return 0;
        int position = savedPosition > 0 ? savedPosition : focusedPosition;
        return Math.max(0, Math.min(position, count - 1));
    }

    /** A click on a grid item opens its details (through the parental/profile check). */
    public final void handleItemClick(Object item) {
        runWithProfileCheck(new ItemDetailsOpener(this, item));
    }

    static final class ItemDetailsOpener implements Runnable {
        final FilmsActivity activity;
        final Object item;

        ItemDetailsOpener(FilmsActivity activity, Object item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void run() {
            activity.openItemDetails(item);
        }
    }

    /** Grid or grouped list: the status line and the details panel follow the mode. */
    public final void applyViewMode() {
        if (groupedStatusText != null) {
            groupedStatusText.setVisibility(groupedMode ? View.VISIBLE : View.GONE);
        }
        updateMetadataVisibility();
    }

    /** Sets the watched flag of a film (isSerie false) or series of the grid and redraws its row. */
    public final void setEntityFlag(int id, boolean watched, boolean isSerie) {
        if (filmsAdapter == null || filmsAdapter.items == null) return;
        ArrayList items = filmsAdapter.items;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (!isSerie && item instanceof FilmEntity && ((FilmEntity) item).id == id) {
                ((FilmEntity) item).isWatched = watched;
                filmsAdapter.notifyItemChanged(i);
            } else if (isSerie && item instanceof SerieEntity && ((SerieEntity) item).seriesId == id) {
                filmsAdapter.notifyItemChanged(i);
            }
        }
    }

    /** Loads the current group again. */
    public final void loadGroupContent() {
        openCategory(currentGroupId, currentGroupName, contentType);
    }

    /** Reads the groups of the current type again, then shows them; onComplete runs after. */
    public final void reloadGroups(Runnable onComplete) {
        final String type = contentType != null ? contentType : "films";
        final long requestId = requestCounter2.incrementAndGet();
        runInBackground(() -> {
            AppDatabase db = AppDatabase.getInstance(getApplicationContext());
            final ArrayList groups = new ArrayList(loadGroups(db, type));
            runOnUiThread(() -> updateGroupAdapter(groups, type, true, requestId, onComplete));
        });
    }

    /** Second back press in a row: ask before leaving the app. */
    public final void confirmExit() {
        showExitDialog();
    }

    public final void initSessionState() {
        database = AppDatabase.getInstance(this);
        sessionManager = profileSession;
        isInitialized = false;
    }

    /** Width of the side menu: expanded or collapsed as it is now. */
    public final void configureMenuLayout() {
        View menu = staticMenuView != null ? staticMenuView : findViewById(R.id.static_menu);
        if (menu == null) return;
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        if (params == null) return;
        int width = menuExpanded ? expandedMenuWidth : collapsedMenuWidth;
        if (width > 0 && params.width != width) {
            params.width = width;
            menu.setLayoutParams(params);
        }
    }

    public final void showGroupsDrawer() {
        if (drawerLayout != null && !drawerLayout.isOpen()) {
            drawerLayout.open();
        }
        if (groupsRecyclerView != null) groupsRecyclerView.requestFocus();
    }

    public final void collapseSideMenu() {
        hideMenuLabels();
        menuExpanded = false;
    }

    /** Shows the integrated group panel empty, before its groups load. */
    public final void prepareGroupPanel() {
        if (countLabel != null) {
            countLabel.setText(getString(R.string.grouped_view_loading));
        }
        if (groupRecycler != null) groupRecycler.setVisibility(View.VISIBLE);
    }

    /** Loads the groups of a type into the group panel; onComplete runs once they are shown. */
    public final void loadContentGroups(String type, long groupId, boolean grouped, Runnable onComplete) {
        contentType = type;
        if (groupId > 0) selectedGroupId = groupId;
        reloadGroups(onComplete);
    }

    public final void setupObservers() {
        if (profileSession != null) {
            profileSession.activeUser.observe(this, user -> updateProfileHeader());
        }
    }

    public final void bindGroupObservers() {
        registerGroupOrderReceiver();
    }

    /** Follows the update state, so the screen reloads once an update finished. */
    public final void scheduleRefresh() {
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed() && isActivityResumed) refreshGroups();
        }, 500L);
    }

    /** An update finished while the screen was open: its content is reloaded. */
    public final void showUpdatePrompt() {
        AppUtils.makeToast(this, getString(R.string.grouped_view_loading), Toast.LENGTH_SHORT).show();
        reloadAfterUpdate();
    }

    /** Closes an open drawer or popup; true when something was closed. */
    public final boolean closeOverlay() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        if (drawerLayout != null && drawerLayout.isOpen()) {
            drawerLayout.close();
            return true;
        }
        return false;
    }

    /** Moves the focus into the side menu; false when it cannot take it. */
    public final boolean openMenu() {
        if (!menuShown) showMenu();
        setMenuFocusable(true);
        String type = contentType != null ? toPrefContentType(contentType) : "films";
        View row = findViewById("series".equals(type) ? R.id.menuSeriesClickable : R.id.menuFilmsClickable);
        return row != null && row.requestFocus();
    }

    public final void focusContent() {
        if (!requestContentFocus()) requestFocusOnContent();
    }

    /** Leaving the menu to the right in a custom order (My Wave): the My Wave content takes the focus. */
    public final void restoreCustomFocus() {
        // Focus already inside My Wave (a resume after a film) stays for MyWaveFragment's own restore.
        if (myWaveContainer != null && myWaveContainer.getVisibility() == View.VISIBLE && (myWaveContainer.hasFocus() || myWaveContainer.requestFocus())) {
            return;
        }
        restoreDefaultFocus();
    }

    public final void restoreDefaultFocus() {
        if (!requestContentFocus()) requestDefaultFocus();
    }

    public final void openSearch() {
        openGlobalSearch();
    }

    /** Back held down: straight to the exit question. */
    public final void onBackLongPress() {
        showExitDialog();
    }

    public final void onGroupsDrawerClosing() {
        isDrawerOpen = false;
        if (groupAdapter2 != null) groupAdapter2.notifyDataSetChanged();
    }

    /** Text size and scale of the screen, as the settings set them. */
    public final void applyDisplaySettings() {
        if (countLabel2 != null) {
            AppUtils.applyTextSizeWithConfig(countLabel2, AppUtils.getUiTextSize(this), 4);
        }
        if (filmsAdapter != null) filmsAdapter.notifyDataSetChanged();
    }

    public final void moveFocusToContent() {
        focusContent();
    }

    /** Highlights the side menu row of the content shown. */
    public final void updateMenuSelection() {
        String type = contentType != null ? toPrefContentType(contentType) : "films";
        View films = findViewById(R.id.filmsIndicator);
        View series = findViewById(R.id.seriesIndicator);
        View favorites = findViewById(R.id.favorisIndicator);
        View history = findViewById(R.id.historyIndicator);
        boolean special = isFavoritesView || isHistoryView;
        if (films != null) films.setVisibility(!special && "films".equals(type) ? View.VISIBLE : View.INVISIBLE);
        if (series != null) series.setVisibility(!special && "series".equals(type) ? View.VISIBLE : View.INVISIBLE);
        if (favorites != null) favorites.setVisibility(isFavoritesView ? View.VISIBLE : View.INVISIBLE);
        if (history != null) history.setVisibility(isHistoryView ? View.VISIBLE : View.INVISIBLE);
    }

    public final void refreshGroups() {
        if (groupAdapter2 != null) groupAdapter2.notifyDataSetChanged();
        // Custom groups made on another screen meanwhile reach the "Add to group" picker.
        preloadMediaGroupCounts();
        refreshGroupHighlight();
    }

    /** An update replaced the playlist content: caches are dropped and the screen reloads. */
    public final void reloadAfterUpdate() {
        cache.clear();
        CacheConfig.clear();
        app.ui.SessionManager.primaryStale = true;
        app.ui.SessionManager.secondaryStale = true;
        reloadContent();
    }

    /** Name and avatar of the active profile in the side menu, read in the background (FilmsActivityTask kind 6). */
    public final void updateProfileHeader() {
        new FilmsActivityTask(this, 6).run();
    }

    /** Watched badges follow the setting and are redrawn. */
    public final void refreshWatchedState() {
        if (filmsAdapter != null) filmsAdapter.notifyDataSetChanged();
        if (groupAdapter != null) {
            groupAdapter.setShowWatchedBadge(watchedBadgeEnabled);
        }
    }

    public final void reloadContent() {
        refreshContent();
    }

    /** Time of day in the toolbar clock, when the layout has one. */
    public final void updateClock() {
        TextView clock = findViewById(R.id.tvClock);
        if (clock != null) {
            clock.setText(android.text.format.DateFormat.getTimeFormat(this).format(new Date()));
        }
    }

    /** Watched and favourite badges of the visible rows. */
    public final void refreshBadges() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRangeChanged(0, recyclerView.getAdapter().getItemCount());
        }
    }

    public final void updateEmptyState() {
        boolean empty = filmsAdapter == null || filmsAdapter.getItemCount() == 0;
        isEmptyState = empty;
        if (!empty) {
            if (durationText != null) durationText.setVisibility(View.GONE);
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the group named by contentId (a group id) of a type, as a notification or link asks. */
    public final void openContent(String contentId, long groupId, boolean grouped, Runnable onComplete) {
        long id = groupId;
        try {
            if (id <= 0 && contentId != null) id = Long.parseLong(contentId.trim());
        } catch (NumberFormatException e) {
            Log.w("FilmsActivity", "openContent: identifiant invalide " + contentId);
            return;
        }
        loadContent(contentType != null ? contentType : "films", id, grouped, onComplete);
    }

    /** Stores the group order of the reorder mode; notify pushes it to the other screens. */
    public final void saveGroupOrder(boolean notify) {
        FilmsGroupsAdapter adapter = groupsAdapter != null ? groupsAdapter : groupAdapter2;
        if (adapter == null || adapter.groups == null) return;
        final ArrayList<GroupEntity> groups = new ArrayList<>(adapter.groups);
        runInBackground(() -> {
            GroupDao dao = AppDatabase.getInstance(getApplicationContext()).getGroupDao();
            int order = 0;
            for (GroupEntity group : groups) {
                if (group == null || group.getId() <= 0) continue;
                dao.updateOrder(order++, group.getId());
            }
            if (notify) {
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"));
            }
        });
    }

    public final void selectGroup(long groupId) {
        selectedGroupId = groupId;
        if (groupAdapter2 != null) groupAdapter2.setSelectedGroupById(groupId);
        scrollToSelectedPosition(groupId);
    }

    /** Favourites and history lists have a filter button; other lists don't. */
    public final void updateSpecialViewState(boolean special) {
        setFilterVisible(special);
        updateMenuSelection();
    }

    public final void resetLoadState() {
        fetchedCount = 0;
        dataLoadEnabled = true;
        isLoading = false;
    }

    public final void updateHeaderTitle(String groupName, String type) {
        TextView title = headerTitle;
        if (title != null && groupName != null) {
            title.setText(groupName);
        }
    }

    public final void clearContent() {
        allItems.clear();
        if (filmsAdapter != null) filmsAdapter.setItems(new ArrayList());
        clearDetails();
    }

    /** All-groups view of films or series: the group list is shown instead of content. */
    public final void showGroupSelector() {
        if (contentRecycler != null) {
            contentRecycler.setVisibility(View.VISIBLE);
            contentRecycler.requestFocus();
        }
        refreshGroupItems();
    }

    public final void refreshGroupHighlight() {
        if (groupAdapter2 != null && selectedGroupId != 0) {
            groupAdapter2.setSelectedGroupById(selectedGroupId);
        }
    }

    /** Counts of films and series per group, loaded once in the background. */
    public final void preloadMediaGroupCounts() {
        if (isPreloadRunning) return;
        long userId = profileSession != null ? profileSession.getActiveUserId() : -1L;
        long playlistId = profileSession != null ? profileSession.getActivePlaylistId() : -1L;
        if (userId == -1L || playlistId == -1L) return;
        isPreloadRunning = true;
        final AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        disposables.add(Single.fromCallable(() -> {
                    app.ui.SessionManager.loadPrimary(userId, playlistId, db);
                    app.ui.SessionManager.loadSecondary(userId, playlistId, db);
                    // The playlist's custom groups by type, which the "Add to group" picker lists.
                    groupCache2.put("VOD", db.getGroupDao().getCustomGroups(userId, playlistId, "VOD"));
                    groupCache2.put("SERIE", db.getGroupDao().getCustomGroups(userId, playlistId, "SERIE"));
                    return Boolean.TRUE;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new FilmsCallback(this, 0), new FilmsCallback(this, 1)));
    }

    public final void schedulePreloadCounts() {
        refreshHandler.postDelayed(this::preloadMediaGroupCounts, 300L);
    }

    /** "position / total" of the item the grid is on, in the category indicator. */
    public final void updateCategoryIndicator(int position) {
        if (countLabel2 == null) return;
        int shown = filmsAdapter != null ? filmsAdapter.getItemCount() : 0;
        int total = Math.max(shown, loadedCount);
        if (total == 0) {
            countLabel2.setText("");
            return;
        }
        countLabel2.setText((Math.min(Math.max(position, 0) + 1, total)) + " / " + total);
    }

    /** The clear-all button shows in a non-empty history list only. */
    public final void updateClearAllButton() {
        View container = findViewById(R.id.clearButtonContainer);
        if (container == null) return;
        // The history list is the history adapter's when it is attached.
        RecyclerView.Adapter shown = recyclerView != null ? recyclerView.getAdapter() : null;
        boolean show = isHistoryView && shown != null && shown.getItemCount() > 0;
        container.setVisibility(show ? View.VISIBLE : View.GONE);
        View button = findViewById(R.id.btnClearAll);
        if (button != null) {
            button.setFocusable(show);
            if (show) button.setOnClickListener(v -> showClearHistoryDialog());
        }
    }

    // ---- Members other screens and tasks call ----

    /** The pending reload the playlist change left, run once the screen is in front. */
    public Runnable pendingReloadAction;

    public final void setDetailFragment(Runnable reloadAction) {
        pendingReloadAction = reloadAction;
        if (reloadAction != null && isActivityResumed) {
            pendingReloadAction = null;
            mainHandler.post(reloadAction);
        }
    }

    /**
     * Details row of a card's options popup (DialogClickListener kind 1): the film's or series'
     * details open, as a card click opens them.
     */
    public final void applyExplicitSortPref(Object item) {
        if (item == null) return;
        handleItemClick(item);
    }

    public static HashMap<String, Long> buildFavoriteUpdateTimes(AppDatabase database, long playlistId, long userId, String filter) {
        return loadFavoriteTimestamps(database, playlistId, userId, filter);
    }

    /** Stops running list and side menu animations. */
    public final void cancelAnimations() {
        clearRecyclerAnimations();
        if (fadeAnimatorSet != null) fadeAnimatorSet.cancel();
        if (menuAnimatorSet != null) menuAnimatorSet.cancel();
        if (focusAnimatorSet != null) focusAnimatorSet.cancel();
    }

    /** Leaves search: the query is dropped and the search field closes. */
    public final void clearSearchState() {
        isSearchActive = false;
        searchActive = false;
        lastQuery = null;
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    /** Runs the refresh a group change left pending. */
    public final void flushPendingRefresh() {
        if (!pendingRefresh) return;
        pendingRefresh = false;
        refreshContent();
    }

    private final Runnable flushRefreshTask = this::flushPendingRefresh;

    /** Queues one content refresh a little later; repeated calls fold into one. */
    public final void postDelayedRefresh() {
        pendingRefresh = true;
        refreshHandler.removeCallbacks(flushRefreshTask);
        refreshHandler.postDelayed(flushRefreshTask, 300L);
    }

    /** Rows marked dirty (watched, favourite) are redrawn. */
    public final void refreshDirtyState() {
        if (dirtyCount > 0 && recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        dirtyCount = 0;
    }

    /** RIGHT from the group panel buttons: into the content. */
    public final boolean handleNavigationKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return requestContentFocus();
        }
        return false;
    }

    /** UP/DOWN inside a vertical list: the previous or next row takes the focus; the ends keep it. */
    public final boolean handleVerticalNavigation(RecyclerView list, int keyCode) {
        View focused = list.getFocusedChild();
        if (focused == null) return false;
        int position = list.getChildAdapterPosition(focused);
        RecyclerView.Adapter adapter = list.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) return false;
        int target = keyCode == KeyEvent.KEYCODE_DPAD_UP ? position - 1 : position + 1;
        if (target < 0 || target >= adapter.getItemCount()) return true;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(target);
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            list.scrollToPosition(target);
            list.post(new FilmsFocusTask(this, target, 8));
        }
        return true;
    }

    public final boolean isBusy() {
        return isLoading || isLoading2 || groupsLoading || isAnimating();
    }

    /** Items that can go into a custom group: films and series. */
    public final boolean isSelected(Object item) {
        return item instanceof FilmEntity || item instanceof SerieEntity;
    }

    /** Films once premium access is granted; force drops the cached lists first. */
    public final void loadFilms(boolean force) {
        if (force) cache.clear();
        loadInitialContent("films");
    }

    public final void showPremiumRequired(String feature) {
        AppUtils.makeToast(this, getString(R.string.cloud_sync_premium_required_message), Toast.LENGTH_LONG).show();
        Log.d("FilmsActivity", "Premium requis pour " + feature);
    }

    public final void onItemFocused(int position, Object item) {
        focusedPosition = position;
        updateCategoryIndicator(position);
        showItemDetails(item);
    }

    public final void updateSelectedItem(Object item) {
        currentItemKey = buildItemKey(item);
    }

    /** "Add to group" from the My Wave item menu. */
    public final void onItemOptionSelected(Object item) {
        showGroupPicker(getCurrentFocus(), item);
    }

    public final void onItemSelected(Object item) {
        showItemDetails(item);
    }

    /** The details panel shows a film or a series. */
    public final void showItemDetails(Object item) {
        if (item instanceof FilmEntity) {
            bindFilmDetails((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            bindSerieDetails((SerieEntity) item);
        }
    }

    public final void setCurrentItem(Object item) {
        updateSelectedItem(item);
        showItemDetails(item);
    }

    public final void selectHistoryItem(Object item) {
        setCurrentItem(item);
    }

    public final void restoreInitialFocus() {
        requestDefaultFocus();
    }

    public final void refreshFavoritesList() {
        showFavorites();
    }

    /** The history list is read again when it is the list shown. */
    public final void refreshHistory() {
        if (isHistoryView) switchToHistory();
    }

    /** Scrolls the grid to a position (offset pixels from the top) and focuses that row. */
    public final void scrollAndFocusItem(int position, int offset) {
        if (recyclerView == null) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
        recyclerView.post(() -> {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) holder.itemView.requestFocus();
        });
    }

    /** After a rename: the header shows the new group name. */
    public final void updateDetailsView() {
        updateHeaderTitle(currentGroupName, contentType);
        refreshGroupHighlight();
    }

    /** UP/DOWN on a row of the group list (contentRecycler). */
    public final boolean moveFocusVertically(int keyCode) {
        return contentRecycler != null && handleVerticalNavigation(contentRecycler, keyCode);
    }

    /** UP/DOWN on a row of a vertical list (history rows). */
    public final boolean moveFocusFromParent(RecyclerView list, int keyCode) {
        return handleVerticalNavigation(list, keyCode);
    }

    /** Runs an action after the current key event, on the main thread. */
    public final void scheduleAction(Runnable action) {
        mainHandler.post(action);
    }

    /** A new group starts at its top: scroll position and remembered focus are reset. */
    public final void resetView() {
        focusedPosition = 0;
        savedPosition = 0;
        lastScrollPosition = 0;
        if (recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /**
     * Answer of the parental lock check of ensureFavoriteGroup: a locked group shows the locked
     * message, runs onFallback and asks its PIN; an open one is remembered for the session, then
     * onSuccess runs unless the user moved on to another item meanwhile.
     */
    static final class ParentalCheckCallback extends BoolCallback {
        final FilmsActivity activity;
        final Long itemId;
        final GroupEntity category;
        final EpisodeDaoImpl dao;
        final long userId;
        final long playlistId;
        final Runnable onSuccess;
        final boolean isFilm;
        final Runnable onFallback;

        ParentalCheckCallback(FilmsActivity activity, Long itemId, GroupEntity category, EpisodeDaoImpl dao,
                              long userId, long playlistId, Runnable onSuccess, boolean isFilm, Runnable onFallback) {
            this.activity = activity;
            this.itemId = itemId;
            this.category = category;
            this.dao = dao;
            this.userId = userId;
            this.playlistId = playlistId;
            this.onSuccess = onSuccess;
            this.isFilm = isFilm;
            this.onFallback = onFallback;
        }

        @Override
        public void onResult(boolean locked) {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (locked) {
                activity.showLockedGroup(category);
                onFallback.run();
                // The group opens once its parental PIN is given (ActionConfirmListener type 1).
                app.ui.ActionConfirmListener unlock = new app.ui.ActionConfirmListener(activity, itemId, category, dao, userId, playlistId, onSuccess);
                app.support.CommonUtils.showPinConfirmDialog(activity, userId,
                        activity.getString(com.apollogroup.tvplayer.R.string.dialog_parental_verify_title),
                        activity.getString(com.apollogroup.tvplayer.R.string.dialog_parental_verify_message),
                        activity.getString(com.apollogroup.tvplayer.R.string.dialog_parental_verify_button),
                        (app.ui2.ParentalAccessListener) (close, button) -> unlock.onConfirm((app.ui.DispatchRunnable2) close, button), null, null);
                return;
            }
            ConcurrentHashMap unlocked = (ConcurrentHashMap) dao.pendingIds;
            Set ids = (Set) unlocked.computeIfAbsent(EpisodeDaoImpl.cacheKey(userId, playlistId),
                    key -> ConcurrentHashMap.newKeySet());
            ids.add(category.getId());
            if (activity.isDifferentFrom(category.getId(), itemId)) return;
            activity.clearSelection();
            onSuccess.run();
        }
    }

    // Set when the films screen opened the custom group manager (TaggedHolder kind 15).
    public boolean openedGroupManager;
    /** Grouped view: the section shown and the item index within it; the count label follows. */
    public final void showGroup(GroupData group, int index) {
        contentAdapter = group;
        groupedPosition = index;
        updateCountLabel(group, index);
    }


    /** Puts a series loaded with its details in place of the grid item with the same id. */
    public void replaceSerie(SerieEntity serie) {
        replaceGridItem(serie, serie.id, true);
    }

    /** Puts a film loaded with its details in place of the grid item with the same id. */
    public void replaceFilm(FilmEntity film) {
        replaceGridItem(film, film.id, false);
    }

    private void replaceGridItem(Object item, int id, boolean serie) {
        FilmsAdapter adapter = filmsAdapter;
        if (adapter == null || item == null) {
            return;
        }
        synchronized (adapter.listLock) {
            ArrayList list = adapter.items;
            for (int i = 0; i < list.size(); i++) {
                Object current = list.get(i);
                boolean same = serie
                        ? current instanceof SerieEntity && ((SerieEntity) current).id == id
                        : current instanceof FilmEntity && ((FilmEntity) current).id == id;
                if (same) {
                    list.set(i, item);
                    return;
                }
            }
        }
    }

    /** The default grid content, hidden while My Wave is shown. */
    public final View getContentContainer() {
        return defaultContentView != null ? defaultContentView : findViewById(R.id.default_content_container);
    }

    /** The integrated group menu beside the grid, hidden while My Wave is shown. */
    public final View getHeaderContainer() {
        return detailPanel != null ? detailPanel : findViewById(R.id.integrated_films_menu_container);
    }

    /** The modal fragment container laid over the grid. */
    public final View getOverlayContainer() {
        return findViewById(R.id.modal_fragment_container);
    }

    /** Reapplies the My Wave settings and pending content of the shown MyWaveFragment. */
    public final void reloadMyWave() {
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag("MyWaveFragment");
        if (fragment instanceof MyWaveFragment && fragment.isAdded()) {
            MyWaveFragment wave = (MyWaveFragment) fragment;
            wave.applySettings(k1_2.myWaveSettings(this), true);
            wave.applyPendingUpdate();
        }
    }

    /** Keys are ignored until its blockedUntil, e.g. while a group options dialog opens. */
    public final EpgFragment.InputGuard inputGuard = new EpgFragment.InputGuard();

    /** The grid shows a catalogue of films or series, the lists paged by QueryTask. */
    public final boolean isMovies() {
        return "films".equalsIgnoreCase(contentType) || "series".equalsIgnoreCase(contentType);
    }

    /** A search filters the grid: it is not paged. */
    public final boolean isSearching() {
        return isSearchMode || isSearchActive;
    }

    /**
     * The grid neared its end (scroll listener kind 5): the next page of the current group is read
     * off the UI thread the way its first page was (QueryTask paging from fetchedCount) and appended
     * by FilmsCallback mode 2. A page that arrives after another group was opened is dropped.
     */
    public final void loadNextPage() {
        if (isLoading || !dataLoadEnabled) return;
        isLoading = true;
        final long userId = SessionManager.getInstance(this).getActiveUserId();
        final long playlistId = SessionManager.getInstance(this).getActivePlaylistId();
        final long requestId = requestCounter.get();
        java.util.concurrent.ExecutorService pageExecutor = Executors.newSingleThreadExecutor();
        pageExecutor.execute(() -> {
            ArrayList page = null;
            try {
                page = (ArrayList) new QueryTask(5, userId, playlistId, this).call();
            } catch (Exception e) {
                Log.e("FilmsActivity", "Page suivante impossible", e);
            }
            final ArrayList result = page;
            runOnUiThread(() -> {
                isLoading = false;
                if (result != null && requestId == requestCounter.get()) {
                    new FilmsCallback(this, 2).accept(result);
                }
            });
        });
        // The queued page still loads; the thread ends after it.
        pageExecutor.shutdown();
    }

    /**
     * Last watch time of each film and series of the history entries (keys as movieKey/serieKey),
     * for the kinds the filter keeps ("films", "series", "all"). The newest entry of an item wins.
     */
    public static HashMap<String, Long> buildHistoryUpdateTimes(String filter, ArrayList history) {
        HashMap<String, Long> map = new HashMap<>();
        if (history == null) return map;
        boolean includeFilms = filter == null || "all".equalsIgnoreCase(filter) || "films".equalsIgnoreCase(filter);
        boolean includeSeries = filter == null || "all".equalsIgnoreCase(filter) || "series".equalsIgnoreCase(filter);
        for (Object item : history) {
            if (!(item instanceof com.albevo.wave_iptv.entity.WatchHistoryEntity)) continue;
            com.albevo.wave_iptv.entity.WatchHistoryEntity entry = (com.albevo.wave_iptv.entity.WatchHistoryEntity) item;
            if (entry.isDeleted || entry.contentId == null || !android.text.TextUtils.isDigitsOnly(entry.contentId)
                    || entry.contentId.isEmpty()) continue;
            String key;
            if (includeFilms && "MOVIE".equalsIgnoreCase(entry.contentType)) {
                key = movieKey(entry.playlistId, Long.parseLong(entry.contentId));
            } else if (includeSeries && "SERIE".equalsIgnoreCase(entry.contentType)) {
                key = serieKey(entry.playlistId, Long.parseLong(entry.contentId));
            } else {
                continue;
            }
            Long known = map.get(key);
            if (known == null || entry.watchedAt > known) map.put(key, entry.watchedAt);
        }
        return map;
    }

    /** Keys currently held down (auto-repeating), by key code. */
    public final android.util.SparseBooleanArray heldKeys = new android.util.SparseBooleanArray();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        heldKeys.put(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0);
        return super.dispatchKeyEvent(event);
    }

    /** Whether the key is being held down (a long press still repeating). */
    public boolean isKeyHeld(int keyCode) {
        return heldKeys.get(keyCode, false);
    }

    /** Id of the VOD category opened last (-1: the virtual "all" category). */
    public long currentCategoryId = -1L;
    /** Marks the current group as the selected one in the groups list. */
    public final void updateGroupSelection() {
        if (groupAdapter2 != null && currentGroupId > 0) {
            groupAdapter2.setSelectedGroupById(currentGroupId);
        }
    }

    /** A group taking the focus opens its content in the current type. */
    public final void onGroupFocused(GroupEntity group) {
        if (group == null) return;
        openCategory(group.getId(), group.getName(), contentType);
    }

    /** The details panel's release-date text (castText) of the given screen. */
    public static TextView castText(FilmsActivity activity) {
        return activity.castText;
    }

    /** Group lists of the integrated menu held in memory, by content section (films, series). */
    public final java.util.concurrent.ConcurrentHashMap<String, List<GroupEntity>> groupsBySection = new java.util.concurrent.ConcurrentHashMap<>();

    /** Where renames of the integrated menu's groups are stored (GroupActionTask 1). */
    public final GroupStore groupStore = new GroupStore();

    /** Stores a group's new name as its custom name; runs off the UI thread. */
    public final class GroupStore {
        public void renameGroup(long groupId, String name) {
            GroupDao dao = AppDatabase.getInstance(getApplicationContext()).getGroupDao();
            GroupEntity group = dao.getGroupById(groupId);
            if (group == null) {
                throw new IllegalStateException("Group " + groupId + " not found");
            }
            group.setCustomName(name);
            dao.updateGroup(group);
        }
    }
}
