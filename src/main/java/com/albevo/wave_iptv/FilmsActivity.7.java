package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.n_2;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.auth.ActiveUserResolver;
import app.auth.EpisodeDaoImpl;
import app.auth.SessionManager;
import app.core.TaskRegistry;
import app.dao.SerieDaoImpl;
import app.history.FilmHistoryAdapter;
import app.lookup.ActionTask;
import app.text.StringUtils;
import app.ui.BoolCallback;
import app.ui.DataSource;
import app.ui.EntityDetailsTask;
import app.ui.EntityListAdapter;
import app.ui.FilmDetailsRunnable;
import app.ui.FilmsAdapter;
import app.ui.FilmsBatchRunnable;
import app.ui.FilmsFocusTask;
import app.ui.FilmsGroupsAdapter;
import app.ui.FilmsListener;
import app.ui.FilmsLoadRunnable;
import app.ui.FilmsLoadTask4;
import app.ui.FilmsSerieRunnable;
import app.ui.FilmsStringRunnable;
import app.ui.FocusFallbackTask;
import app.ui.FocusRequestTask2;
import app.ui.GroupData;
import app.ui.IndexCallback;
import app.ui.ItemFetchFunction;
import app.ui.ItemFocusCallback;
import app.ui.MapRemoveConsumer;
import app.ui.Selectable;
import app.ui.SerieDetailsTask3;
import app.ui.ThreadPriorityRunnable;
import app.ui.UiTask;
import app.ui.ViewActionRunnable;
import app.ui.ViewUpdateTask;
import app.util.AppUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Écran de navigation des films et séries.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {
    public AnimatorSet animatorSet;
    public ShapeableImageView posterImage;
    public ViewUpdateTask filterHolder;
    public TextView subtitleText;
    public WeakReference activityRef;
    public String currentTitle;
    public int savedPosition;
    public String contentType;
    public String cacheKey;
    public ImageButton backButton;
    public View leftPanel;
    public EntityListAdapter groupAdapter;
    public RecyclerView groupRecycler;
    public TextView countLabel;
    public View filterPanel;
    public TextView castText;
    public TextView genreText;
    public GroupData contentAdapter;
    public FilmsGroupsAdapter groupAdapter2;
    public ExecutorService executor;
    public Handler mainHandler;
    public Handler uiHandler;
    public DataSource dataSource;
    public int animationStep;
    public int animationDuration;
    public AppDatabase database;
    public int pageSize;
    public SerieDaoImpl dataObserver;
    public int lastRestoreDelay;
    public FilmsAdapter filmsAdapter;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public String currentGroupName;
    public View detailsContainer;
    public ImageView posterView;
    public View pendingFocusView;
    public FilmHistoryAdapter historyAdapter;
    public TextView durationText;
    public BroadcastReceiver networkReceiver;
    public TextView movieTitle;
    public TextView movieInfo;
    public TextView movieDescription;
    public View menuView;
    public TextView countryText;
    public TextView directorText;
    public SessionManager profileSession;
    public ActiveUserResolver profileSwitcher;
    public RatingBar ratingBar;
    public final HashMap cache;
    public final Handler cancelHandler;
    public View focusedView;
    public boolean isFiltered;
    public final ArrayList pendingItems;
    public final Set activeKeys;
    public volatile boolean lookupEnabled;
    public int groupedPosition;
    public String activeFilter;
    public int pendingFocusId;
    public final ArrayList allItems;
    public boolean useStepAnimation;
    public boolean isFocusLocked;
    public boolean waitingForAdapter;
    public int retryCount;
    public boolean gridMode;
    public int dirtyCount;
    public int lastPosition;
    public boolean isSelected;
    public boolean isFavoritesView;
    public String pendingQuery;
    public final TaskRegistry taskRegistry;
    public final ConcurrentHashMap groupCache2;
    public final ExecutorService backgroundExecutor;
    public final ArrayList pendingTasks;
    public boolean isHistoryView;
    public boolean focusRestored;
    public volatile boolean cancelled;
    public boolean animationsEnabled;
    public ArrayList pendingGroups;
    public int firstVisiblePosition;
    public boolean isSchedulingLoad;
    public long requestStartTime;
    public long lastUpdateTime;
    public long autoScrollDeadline;
    public String sortType;
    public final AtomicLong requestCounter;
    public boolean menuShown;
    public final Handler autoHideHandler;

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
                    view.post(new n_2(this, focusId, view, 10));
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
            currentTitle = itemKey(item);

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
            UserEntity u = (UserEntity) profileSession.activeUser.d();
            name = u != null ? u.getName() : null;
            // A missing or blank name falls back to the generic profile label.
            if (name == null || name.trim().isEmpty()) {
                name = getString(com.apollogroup.tvplayer.R.string.text_profil);
            }
        }

        // The action is passed to the unlock request and is not run here.
        profileSwitcher.requestUnlock(new androidx.media3.transformer.t_2(this, name, uid, action, 3));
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
            String key = itemKey(cached);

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
                runOnUiThread(new FilmDetailsRunnable(this, key, cached, 0));
                return;
            }

            // Lookups run only while lookupEnabled is set. Partial details are shown first when
            // the key matches the filter.
            if (lookupEnabled) {
                if (matchesFilter(key)) {
                    runOnUiThread(new EntityDetailsTask(this, cached, 0));
                }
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
            String key = itemKey(cached);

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

            if (lookupEnabled) {
                if (matchesFilter(key)) {
                    runOnUiThread(new SerieDetailsTask3(this, cached, 0));
                }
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
            clearSelectionState();
            onSuccess.run();
            return;
        }

        // Otherwise the callback decides which of onSuccess or onFallback follows.
        dao.checkParentalLock(
                userId,
                playlistId,
                category.getId(),
                new BoolCallback(this, itemId, category, dao, userId, playlistId, onSuccess, isFilm, onFallback)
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

        com.bumptech.glide.request.BaseRequestOptions baseOptions = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) getImageRequestOptions().clone()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .priority(com.bumptech.glide.Priority.HIGH);

        // l'image actuelle sert de placeholder pendant le chargement
        com.bumptech.glide.request.BaseRequestOptions req = current != null
                ? (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) baseOptions.s(current)).j(current)).k(current)
                : baseOptions;

        ac.m_2 crossFade = new ac.m_2(240, true);
        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(this)
                .load(url)
                .apply(req);
        com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions transition = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions();
        transition.a = crossFade;
        request.transition(transition).into(target);
    }
}
