package com.albevo.wave_iptv;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.leanback.app.h_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.apollogroup.tvplayer.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.auth.SessionManager;
import app.bridge.DelegateHandler;
import app.history.FilmHistoryAdapter;
import app.lookup.ActionTask;
import app.lookup.PlaybackTask;
import app.ui.CategoryAdapter;
import app.ui.CategoryLoadTask;
import app.ui.DataSource;
import app.ui.DismissListener;
import app.ui.FavoritesLoader;
import app.ui.FilmGroupSelectedCallback;
import app.ui.FilmsActivityTask;
import app.ui.FilmsAdapter;
import app.ui.FilmsAdapterRunnable;
import app.ui.FilmsFilterDialogListener;
import app.ui.FilmsFocusRunnable;
import app.ui.FilmsFocusTask;
import app.ui.FilmsGroupsAdapter;
import app.ui.FilmsListener;
import app.ui.FilmsUiTask;
import app.ui.GridController;
import app.ui.GroupListAdapter;
import app.ui.GroupPickerDismissListener;
import app.ui.HistoryAdapterRunnable;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import app.ui.SortHelper;
import app.ui2.GroupPickerPopup;
import app.util.AppUtils;
import app.util.MultiHelper;
import app.util.TextSize;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener, FilmsListener, IndexCallback, ItemFocusCallback {
    public ShapeableImageView posterImage;
    public GridLayoutManager gridLayoutManager;
    public String contentFilter;
    public SearchView searchView;
    public RecyclerView contentRecycler;
    public String contentType;
    public String cacheKey;
    public ImageButton menuButton;
    public GroupListAdapter groupAdapter;
    public RecyclerView groupRecycler;
    public TextView countLabel;
    public View placeholderView;
    public TextView historyIndicator;
    public TextView favoritesIndicator;
    public FilmsGroupsAdapter groupAdapter2;
    public ExecutorService backgroundExecutor;
    public Handler mainHandler;
    public FavoritesLoader favoritesLoader;
    public FilmsAdapter filmsAdapter;
    public boolean uiReady;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public String currentGroupName;
    public String previousCategory;
    public TextView detailText;
    public TextView filmsMenuLabel;
    public TextView countLabel2;
    public TextView durationText;
    public BroadcastReceiver networkReceiver;
    public SortHelper sortHelper;
    public TextView castText;
    public TextView chainesMenuLabel;
    public DataSource dataSource;
    public h_2 setRecyclerBottomGradient;
    public TextView directorText;
    public View overlayView;
    public TextView castText2;
    public i_2 player;
    public TextView countryText;
    public SessionManager sessionManager;
    public TextView ageText;
    public long currentGroupId;
    public boolean needsReset;
    public boolean isLoading;
    public final AtomicLong requestCounter;
    public String lastQuery;
    public final Handler filterHandler;
    public final ArrayList displayedItems;
    public boolean firstFocusDone;
    public int loadedCount;
    public boolean endReached;
    public boolean loadingMore;
    public int currentPage;
    public int currentOffset;
    public boolean isFavoritesView;
    public String favoriteType;
    public boolean menuOpen;
    public boolean isHistoryView;
    public boolean groupsLoaded;
    public boolean confirmPending;
    public boolean pendingGroupFocus;
    public final RecyclerView.AdapterDataObserver adapterObserver;
    public boolean contentLoaded;
    public ArrayList pendingGroups;
    public long lastLoadTime2;
    public long lastFocusTime;
    public long lastClickTime;
    public int focusRetryCount;
    public final Handler animationHandler;
    public final AtomicLong requestCounter2;
    public volatile boolean isCancelled2;
    public final Handler mainHandler2;
    public final Handler focusHandler;
    public final GridController gridController;

    public final void setupGrid() {
        this.recyclerView = findViewById(R.id.rvFilmThumbnails);
        this.recyclerView.setHasFixedSize(true);
        // 12 cached views equals two full rows of the 6-column grid.
        this.recyclerView.setItemViewCacheSize(12);
        this.recyclerView.setFocusable(true);
        this.recyclerView.setFocusableInTouchMode(true);
        RecyclerView.ItemAnimator g2 = this.recyclerView.getItemAnimator();
        if (g2 instanceof androidx.recyclerview.widget.q_2) {
            ((androidx.recyclerview.widget.q_2) g2).g = false;
        }
        this.gridLayoutManager = new GridLayoutManager(6);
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
        this.setRecyclerBottomGradient = new h_2(
                com.bumptech.glide.c_2.c(this).e(this),
                new DelegateHandler(this.filmsAdapter, 18),
                this.filmsAdapter.preloadSizeProvider);
        // This listener takes filmsAdapter and its preloadSizeProvider, so it must be built after
        // the adapter.
        this.recyclerView.addOnScrollListener(this.setRecyclerBottomGradient);
        this.filmsAdapter.setOnFocusChangeListener(this);
        refreshWatchedBadge();
        if (this.filmsAdapter != null) {
            this.filmsAdapter.itemListener = this;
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
        cacheKey = buildCacheKey(groupId, groupName, resolvedType);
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

        btnCancel.setOnClickListener(new DismissListener(dialog, 2));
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
            playerIntent.putExtra("videoUrl", film.videoUrl);
            playerIntent.putExtra("posterUrl", film.posterUrl);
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
                SharedPreferences prefs = (SharedPreferences) MultiHelper.getInstance(this).prefs;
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
            final int indexToFocus = resolveScrollIndex(filmsAdapter.items.size());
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
}
