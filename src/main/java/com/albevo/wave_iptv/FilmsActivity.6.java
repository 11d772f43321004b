package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.leanback.widget.k1_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.auth.SessionManager;
import app.data.ItemEntity;
import app.data.dao.AnimatorEndListener;
import app.history.FilmHistoryAdapter;
import app.prefs.FilmFilter;
import app.ui.FallbackFocusRunnable;
import app.ui.FilmsController;
import app.ui.FilmsGroupsAdapter;
import app.ui.FilmsListener;
import app.ui.FilmsScrollFocusRunnable;
import app.ui.FilmsWidthAnimator;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import app.ui.PanelCollapseRunnable;
import app.ui.PanelExpandRunnable;
import app.ui.PlaylistLookupSupplier;
import app.ui.Selectable;
import app.util.SettingsProvider;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, ItemFocusCallback, IndexCallback, FilmsListener {

    public PanelCollapseRunnable hideRunnable;
    public String contentFilter;
    public SearchView searchView;
    public AnimatorSet focusAnimatorSet;
    public View headerView;
    public String contentType;
    public ImageButton backButton;
    public View bottomBar;
    public ImageButton viewModeButton;
    public View detailPanel;
    public RecyclerView groupRecycler;
    public TextView panelTitle;
    public FrameLayout contentFrame;
    public View panelHeader;
    public TextView panelSubtitle;
    public TextView panelCount;
    public ItemEntity currentDetailItem;
    public FilmsGroupsAdapter groupAdapter2;
    public ExecutorService executor;
    public Handler mainHandler;
    public Handler uiHandler;
    public PanelCollapseRunnable scheduledTask;
    public RecyclerView recyclerView;
    public ValueAnimator fadeAnimator;
    public AnimatorSet fadeAnimator2;
    public ImageView posterView;
    public View detailView;
    public FilmHistoryAdapter historyAdapter;
    public TextView countLabel;
    public BroadcastReceiver networkReceiver;
    public PanelExpandRunnable delayedRunnable;
    public TextView castText;
    public TextView castText2;
    public TextView directorText;
    public TextView countryText;
    public TextView ageText;
    public TextView chainesMenuLabel;
    public RatingBar ratingBar;
    public final HashMap cache;
    public View focusedView;
    public long currentGroupId;
    public boolean isFiltered;
    public boolean pendingRefresh;
    public long lastItemId;
    public long lastLoadTime;
    public final AtomicLong requestCounter;
    public final FilmsController controller;
    public String sortType;
    public final Handler delayHandler;
    public boolean isLoading;
    public boolean dataReady;
    public String lastQuery;
    public final ConcurrentHashMap cacheMap;
    public final ConcurrentHashMap groupCache2;
    public final ExecutorService backgroundExecutor;
    public final ArrayList pendingTasks;
    public boolean isHistoryView;
    public boolean initialLoadDone;
    public volatile boolean isCancelled;
    public boolean animationsEnabled;
    public boolean contentLoaded;
    public long lastLoadTime2;
    public int animationStep;
    public boolean isSchedulingLoad;
    public long autoScrollDeadline;
    public long lastClickTime;
    public int animationStartValue;
    public final Handler animationHandler;
    public volatile boolean isCancelled2;
    public boolean focusLocked;
    public final Handler autoHideHandler;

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
        java.util.List<String> itemOrder = settings.getMenuOrder();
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
        countLabel.setText("");
        castText2.setText("");
        castText.setText("");
        directorText.setText("");
        countryText.setText("");
        ageText.setText("");
        ratingBar.setVisibility(View.GONE);
        chainesMenuLabel.setVisibility(View.GONE);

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

    public final CompletableFuture<ItemEntity> fetchItemFuture(Object item) {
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
        ItemEntity cached = (ItemEntity) cacheMap.get(itemId);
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
            if (k1_2.a0(groupRecycler)) return;
        } else if (target == lastIndex && k1_2.Z(groupRecycler)) {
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
        String sort = normalizeSortType(sortType);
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
}
