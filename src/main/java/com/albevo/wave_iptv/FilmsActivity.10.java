package com.albevo.wave_iptv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.n_2;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import broadcast.LocalBroadcaster;
import cache.MemoryCache;
import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import flow.StateHolder;
import history.HistoryController;
import app.auth.SessionManager;
import sync.SyncState;
import sync.SyncStatus;
import app.ui.ChannelSelectTask;
import app.ui.EntityListAdapter;
import app.ui.FilmsAdapter;
import app.ui.FilmsGroupsAdapter;
import app.ui.FilmsListener;
import ui.FilmsLoadTask;
import ui.FilmsReceiver;
import ui.FilmsRunnable;
import app.ui.FilmsScrollFocusRunnable;
import app.ui.GroupData;
import ui.GroupScrollTask;
import app.ui.GroupSelection;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import app.ui.ThreadPriorityRunnable;
import app.ui.ViewUpdateTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Screen that lists films in a grid, with a groups drawer, a search-results mode and a group
 * reorder mode. It tracks focus by hand so the remote's D-pad moves predictably between the side
 * menu, the drawer and the grid.
 */
public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {
    public FilmsRunnable pendingFocusTask;
    public h_2 secondaryScrollListener;
    public ViewUpdateTask pendingUpdateTask;
    public WeakReference pendingViewRef;
    public String pendingTitle;
    public AlertDialog alertDialog;
    public SearchView searchView;
    public UpdateViewModel updateViewModel;
    public DrawerLayout drawerLayout;
    public float drawerOffset;
    public RecyclerView groupsRecyclerView;
    public String contentType;
    public EntityListAdapter searchResultsAdapter;
    public View drawerButton;
    public FrameLayout container;
    public View drawerButtonSecondary;
    public TextView drawerButtonLabel;
    public TextView drawerButtonSecondaryLabel;
    public GroupData selectedSearchGroup;
    public FilmsGroupsAdapter groupsAdapter;
    public ExecutorService executor;
    public Handler mainHandler;
    public Handler uiHandler;
    public FilmsRunnable scheduledTask;
    public AppDatabase database;
    public FilmsAdapter filmsAdapter;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public String currentGroup;
    public View lastFocusedView;
    public ImageView posterView;
    public HistoryController historyController;
    public FilmsReceiver connectivityReceiver;
    public TextView headerTitle;
    public BroadcastReceiver groupNameReceiver;
    public ThreadPriorityRunnable priorityTask;
    public h_2 scrollListener;
    public i_2 audioSink;
    public SessionManager sessionManager;
    public RatingBar ratingBar;
    public final HashMap lookupMap;
    public final Handler pendingHandler;
    public View focusBeforeDrawer;
    public boolean isSearchMode;
    public final ArrayList searchGroups;
    public volatile boolean isActivityResumed;
    public int searchItemIndex;
    public int selectedIndex;
    public final Handler loadHandler;
    public final Handler statusHandler;
    public final ArrayList pendingItems;
    public boolean initialLoadDone;
    public int firstVisiblePosition;
    public boolean layoutReady;
    public boolean pendingReload;
    public boolean restoreFocusOnResume;
    public int focusedPosition;
    public boolean menuExitedRight;
    public long lastUpdateFinishedAt;
    public int lastScrollPosition;
    public boolean isCustomOrder;
    public final ConcurrentHashMap countCache;
    public final MemoryCache memoryCache;
    public final ConcurrentHashMap loadingTasks;
    public final ExecutorService backgroundExecutor;
    public boolean connectivityRegistered;
    public boolean receiversRegistered;
    public boolean menuVisible;
    public boolean groupsLoaded;
    public boolean contentLoaded;
    public volatile boolean isLoadingMore;
    public final RecyclerView.AdapterDataObserver adapterObserver;
    public boolean isInitialized;
    public boolean hasContent;
    public ArrayList groupsList;
    public long selectedGroupId;
    public int retryCount;
    public long lastKeyTime;
    public final Handler refreshHandler;
    public String pendingContentId;
    public final Handler animationHandler;
    public final Handler filterHandler;
    public boolean reorderChanged;
    public boolean reorderPending;
    public boolean isReorderMode;
    public final Handler focusHandler;
    public final FilmsReceiver groupsUpdatedReceiver;
    public final FilmsReceiver groupVisibilityReceiver;
    public final FilmsReceiver contentWatchedReceiver;
    public final MemoryCache thumbnailCache;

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
            h_2 scrollListener = this.scrollListener;
            if (scrollListener != null) {
                recyclerForListeners.removeOnScrollListener(scrollListener);
            }
            h_2 secondary = secondaryScrollListener;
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
            LocalBroadcaster.getInstance(this).unregister(groupVisibilityReceiver);
        } catch (IllegalArgumentException ignored) {}
        try {
            LocalBroadcaster.getInstance(this).unregister(contentWatchedReceiver);
        } catch (IllegalArgumentException ignored) {}
        try {
            LocalBroadcaster.getInstance(this).unregister(groupsUpdatedReceiver);
        } catch (IllegalArgumentException ignored) {}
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
                LocalBroadcaster.getInstance(this).unregister(groupNameReceiver);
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
                SyncState state = (SyncState) ((StateHolder) model.updateState.state).getValue();
                syncRunning = state != null ? state.running : false;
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
                                int nextPosition = nextGridIndex(position, layoutManager.F, itemCount);
                                // -1 means there is no position below. The key is consumed so
                                // focus cannot leave the grid downward.
                                if (nextPosition == -1) {
                                    return true;
                                }
                                // If focusing the computed position fails, the key falls through
                                // to default handling.
                                if (focusGridPosition(layoutManager, recyclerView, nextPosition)) {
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
                                            int spanCount = ((GridLayoutManager) layoutManager).F;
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
            // Enter or center on the groups list calls drawerLayout.d() and consumes the key.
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
                // Called before drawerLayout.d().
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
            LocalBroadcaster.getInstance(this).unregister(groupVisibilityReceiver);
            LocalBroadcaster.getInstance(this).unregister(contentWatchedReceiver);
            LocalBroadcaster.getInstance(this).unregister(groupsUpdatedReceiver);
            if (groupNameReceiver != null) {
                try {
                    LocalBroadcaster.getInstance(this).unregister(groupNameReceiver);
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
            putPreference(editor, "lastGroup", group);
            putPreference(editor, "lastContentType", contentType);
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
            SyncState state = (SyncState) ((StateHolder) model.updateState.state).getValue();
            if (state != null && !state.running && state.status == SyncStatus.COMPLETED) {
                long finishedAt = state.finishedAt;
                // Reload once per finished update
                if (finishedAt > lastUpdateFinishedAt) {
                    reloadAfterUpdate();
                    lastUpdateFinishedAt = finishedAt;
                }
            }
        }
        updateProfileHeader();
        // The guard stops double registration. groupNameReceiver is created once and reused on
        // every later resume.
        if (!receiversRegistered) {
            LocalBroadcaster.getInstance(this).register(groupVisibilityReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
            LocalBroadcaster.getInstance(this).register(contentWatchedReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));
            if (groupNameReceiver == null) {
                groupNameReceiver = new FilmsReceiver(this, 2);
            }
            LocalBroadcaster.getInstance(this).register(groupNameReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
            LocalBroadcaster.getInstance(this).register(groupsUpdatedReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));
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
        int from = adapter.indexOfGroup(selectedGroupId);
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
                                this.groupsAdapter.setSelectedGroupId(selected.getId());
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
            this.executor.execute(new FilmsLoadTask(this, playlistId, userId, query, 1));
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
                recyclerView.post(new n_2(this, manager, position, 9));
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
}
