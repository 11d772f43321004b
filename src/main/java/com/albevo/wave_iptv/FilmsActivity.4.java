package com.albevo.wave_iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import app.ui.CacheConfig;
import app.ui.CacheLoadCallback;
import app.ui.CategoryAdapter;
import components.ContentHelper;
import components.DetailsHelper;
import app.ui.EntityDetailsTask;
import app.ui.FilmsActivityTask;
import app.ui.FilmsAdapter;
import app.ui.FilmsCallback;
import app.ui.FilmsCommand;
import app.ui.FilmsFocusTask;
import app.ui.FilmsListener;
import components.FocusHelper;
import app.ui.GridController;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import components.LayoutFocusTask;
import components.MenuAdapter;
import components.MenuFocusTask;
import app.ui.QueryTask;
import app.ui.Selectable;
import app.ui.SerieDetailsTask3;
import app.ui.SerieLoadTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import lc.f_2;

import session.SessionManager;

import mc.e_2;

import app.util.DateFormatter;

/**
 * Screen listing films and series by group. It holds a group menu, a content grid and a detail
 * panel, and loads both kinds of content for the active user and playlist.
 */
public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {

    /**
     * One shared interpolator instance, reused across all instances of this screen.
     */
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public String currentItemKey;
    public TextView groupText;
    public DrawerLayout drawerLayout;
    public RecyclerView contentRecycler;
    public String contentType;
    public ContentHelper contentHelper;
    public RecyclerView menuRecycler;
    public View menuPrimaryButton;
    public View menuSecondaryButton;
    public TextView drawerTitleText;
    public View menuTopButton;
    public MenuAdapter menuAdapter;
    public ExecutorService executor;
    public Handler mainHandler;
    public FilmsAdapter filmsAdapter;
    public RecyclerView recyclerView;
    public TextView detailText;
    public GridController receiverGroupsUpdated;
    public TextView filmsMenuLabel;
    public BroadcastReceiver networkReceiver;
    public TextView castText;
    public TextView chainesMenuLabel;
    public DetailsHelper detailsHelper;
    public TextView directorText;
    public View focusedView;
    public TextView castText2;
    public TextView countryText;
    public TextView ageText;
    public RatingBar ratingBar;
    public final HashMap cache;
    public boolean detailsVisible;
    public View menuView;
    public boolean isFiltered;
    public long lastUpdateTime;
    public final FocusHelper focusHelper;
    public final Handler mainHandler2;
    public boolean focusRestoreRequested;
    public int lastScrollPosition;
    public final HashMap filterParams;
    public boolean isHistoryView;
    public int dirtyCount;
    public int lastPosition;
    public boolean isSelected;
    public String favoriteType;
    public boolean isCustomOrder;
    public final ConcurrentHashMap groupCache2;
    public final nc.a_2 cacheManager;
    public final ConcurrentHashMap cacheMap;
    public final ArrayList pendingTasks;
    public boolean isLoading2;
    public boolean isDrawerOpen;
    public boolean isScrolling;
    public boolean contentLoaded2;
    public boolean explicitSortPref;
    public boolean focusPending;
    public boolean groupsChanged;
    public boolean confirmPending;
    public boolean confirmShown;
    public volatile boolean isCancelled;
    public volatile boolean isPreloadRunning;
    public boolean animationsEnabled;
    public boolean contentLoaded;
    public long lastLoadTime;
    public String pendingQuery;
    public final AtomicLong requestCounter2;
    public final nc.a_2 cacheLock;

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
                                            focusMenuItem(itemCount - 1);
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
                                        focusMenuItem(0);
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

        uc.b_2 filmsFlow =
                new uc.b_2(
                        new QueryTask(
                                2,
                                userId,
                                playlistId,
                                db
                        ),
                        1
                );

        uc.b_2 seriesFlow =
                new uc.b_2(
                        new QueryTask(
                                1,
                                userId,
                                playlistId,
                                db
                        ),
                        1
                );

        vc.c_2 loadFlow = f_2.f(
                        filmsFlow,
                        seriesFlow,
                        new com.google.firebase.functions.a_2(6)
                )
                .e(zc.f_2.a);
        e_2 mainScheduler = mc.b_2.a();

        new vc.c_2(loadFlow, mainScheduler, 0)
                .b(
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
        adapter.contentType = toContentTypeCode(key);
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

        setDetailText(item.description);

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
        if (item.genres != null && !item.genres.isEmpty()) {
            chainesMenuLabel.setText(item.genres);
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
            int orientation = ((LinearLayoutManager) layoutManager).p;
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
}
