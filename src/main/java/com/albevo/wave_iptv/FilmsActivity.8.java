package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.media3.exoplayer.audio.m_2;
import androidx.media3.exoplayer.video.k_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.d_2;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import ui.DetailController;
import app.ui.EntityListAdapter;
import app.ui.FilmsActivityTask;
import app.ui.FilmsAdapter;
import app.ui.FilmsCallback;
import app.ui.FilmsListener;
import app.ui.FocusFallbackTask;
import app.ui.GridController;
import ui.GroupContentProvider;
import ui.GroupedLoader;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import app.ui.QueryTask;
import app.ui.ResumeCallback;
import ui.StickyHeaderDecoration;

import core.ActivityComponent;
import app.history.FilmHistoryAdapter;
import app.auth.SessionManager;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import compat.ColorCompat;
import disposables.DisposableSet;
import observers.CallbackObserver;
import operators.ObserverWrapper;
import schedulers.MainThread;
import schedulers.TaskScheduler;
import sources.CallableSource;
import tasks.Deferred;
import threads.ThreadPools;

/**
 * Film list screen. One RecyclerView switches between a grid (FilmsAdapter) and a grouped list
 * (EntityListAdapter with sticky headers), and it also shows the playback history.
 */
public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {

    public AnimatorSet animatorSet;
    public h_2 secondaryScrollListener;
    public GridLayoutManager gridLayoutManager;
    public WeakReference activityRef;
    public LinearLayout contentLayout;
    public View staticMenuView;
    public TextView[] menuTextViews;
    public View headerView;
    public int expandedMenuWidth;
    public int collapsedMenuWidth;
    public DrawerLayout drawerLayout;
    public float menuTranslationOffset;
    public String contentType;
    public String cacheKey;
    public ImageButton actionButton;
    public View overlayView;
    public ImageButton viewModeButton;
    public View anchorView;
    public EntityListAdapter groupAdapter;
    public RecyclerView groupRecycler;
    public TextView countLabel;
    public GroupedLoader groupedLoader;
    public ExecutorService executor;
    public Handler mainHandler;
    public Handler uiHandler;
    public DetailController detailController;
    public int savedPaddingLeft;
    public int savedPaddingTop;
    public int savedPaddingRight;
    public ActivityComponent component;
    public int savedPaddingBottom;
    public FilmsAdapter filmsAdapter;
    public boolean savedClipToPadding;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public String currentGroupName;
    public ValueAnimator fadeAnimator;
    public View bottomBar;
    public AnimatorSet menuAnimatorSet;
    public View detailPanel;
    public FilmHistoryAdapter historyAdapter;
    public TextView groupedStatusText;
    public TextView emptyText;
    public TextView infoText;
    public h_2 scrollListener;
    public SessionManager sessionManager;
    public RatingBar ratingBar;
    public View lastFocusedView;
    public long currentGroupId;
    public boolean groupedMode;
    public boolean groupedExpanded;
    public final ArrayList groupedItems;
    public boolean groupedLoaded;
    public long lastLoadTime;
    public final GroupContentProvider groupContentProvider;
    public int groupedPosition;
    public boolean paddingSaved;
    public boolean sortAscending;
    public String sortType;
    public final Handler refreshHandler;
    public final ArrayList allItems;
    public boolean countsLoading;
    public boolean countsEnabled;
    public boolean returnedFromResult;
    public boolean initialLoadDone;
    public final HashMap filterParams;
    public boolean explicitSort;
    public boolean favoritesView;
    public final ConcurrentHashMap groupCache;
    public final ConcurrentHashMap countCache;
    public final ExecutorService backgroundExecutor;
    public final ArrayList pendingTasks;
    public boolean historyView;
    public boolean panelFocusPending;
    public boolean panelFocusRequested;
    public boolean sidePanelOpen;
    public boolean sidePanelDetailOpen;
    public int animationStep;
    public long lastClickTime;
    public long autoScrollDeadline;
    public long lastRefreshTime;
    public int animationStartValue;
    public final Handler animationHandler;
    public final AtomicLong requestCounter;
    public boolean menuExpanded;
    public boolean menuAnimating;
    public long lastBackPressTime;
    public final GridController gridController;
    public final DisposableSet disposables;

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
            sortAscending = false;
            explicitSort = false;
            return;
        }
        try {
            SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            String sortPref = getPreferenceValue(prefs, "vod_sort_type");
            String explicitKey = scopeKeyToProfile("vod_sort_type_explicit");
            // The profile-scoped key wins when present. The unscoped key is read only as a
            // fallback, and both default to false.
            explicitSort = prefs.contains(explicitKey)
                    ? prefs.getBoolean(explicitKey, false)
                    : prefs.getBoolean("vod_sort_type_explicit", false);

            if (sortPref != null && !sortPref.trim().isEmpty()) {
                sortType = normalizeSortKey(sortPref);
                String sortOrderKey = scopeKeyToProfile("vod_sort_ascending");
                sortAscending = prefs.contains(sortOrderKey)
                        ? prefs.getBoolean(sortOrderKey, false)
                        : prefs.getBoolean("vod_sort_ascending", false);
            } else {
                // No stored sort yet: fall back to date added and persist that default
                sortType = "date_ajout";
                sortAscending = false;
                // Only this branch writes preferences. The no-session and exception paths set the
                // same defaults in memory without saving them.
                persistSortType(sortType);
                saveSortOrder(sortAscending);
                persistSortTypeExplicitFlag(false);
            }
        } catch (Exception e) {
            Log.w("FilmsActivity", "loadSortPreferencesForCurrentPlaylist: unable to load sort preferences", e);
            sortType = "date_ajout";
            sortAscending = false;
            explicitSort = false;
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
        historyView = true;
        favoritesView = false;
        currentGroupName = "Historique de lecture";
        contentType = "historique";
        // History uses group id -2 in its cache key. Grouped mode is left first so the flat list
        // is showing.
        cacheKey = buildCacheKey(-2L, "Historique de lecture", "historique");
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
            runOnUiThread(new FilmsActivityTask(this, 3));
        } else if ((currentAdapter instanceof FilmHistoryAdapter) && currentAdapter == historyAdapter) {
            runOnUiThread(new FilmsActivityTask(this, 4));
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
        icon.setColorFilter(ColorCompat.getColor(this, show ? R.color.colorAccent : android.R.color.white));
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
        icon.setColorFilter(ColorCompat.getColor(this, show ? R.color.colorAccent : android.R.color.white));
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
        if (favoritesView || historyView) {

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
        Deferred source = new CallableSource(localTask, 1).runOn(ThreadPools.BACKGROUND);
        TaskScheduler mainScheduler = MainThread.scheduler();
        CallbackObserver observer = new CallbackObserver(new FilmsCallback(this, 2), new FilmsCallback(this, 3));
        try {
            // NullPointerException passes through unchanged. Any other failure is first handed to
            // d_2.z and then rethrown inside a NullPointerException that carries it as the cause,
            // so callers only ever see that one exception type.
            source.subscribeObserver(new ObserverWrapper(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            d_2.z(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }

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

}
