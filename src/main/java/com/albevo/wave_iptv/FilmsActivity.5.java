package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o1_2;

import app.anim.MenuLabelUpdateListener;
import app.auth.SessionManager;
import app.data.dao.AnimatorEndListener;
import app.ui.EntityListAdapter;
import app.ui.FilmEntityTask;
import app.ui.FilmsActivityTask;
import app.ui.FilmsAdapter;
import app.ui.FilmsHelper;
import app.ui.FilmsListener;
import app.ui.FilmsLoadCallback;
import app.ui.FocusFallbackTask;
import app.ui.GroupData;
import app.ui.GroupLoadTask;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import app.ui.PlaylistNameTask;
import app.ui.SerieDetailsTask3;
import app.ui.ThreadPriorityRunnable;
import app.ui.UiTaskRunnable;
import app.util.DateFormatter;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class FilmsActivity extends BaseActivity implements
        FilmsListener,
        IndexCallback,
        ItemFocusCallback,
        View.OnFocusChangeListener{

    public String currentTitle;
    public SearchView searchView;
    public View headerView;
    public String contentType;
    public String cacheKey;
    public ImageButton backButton;
    public View detailPanel;
    public View leftPanel;
    public View focusedView;
    public EntityListAdapter groupAdapter;
    public View topPanel;
    public View menuPanel;
    public TextView titleText;
    public View activeFocusView;
    public View contentPanel;
    public FrameLayout container;
    public TextView historyIndicator;
    public GroupData contentAdapter;
    public ExecutorService executor;
    public Handler handler;
    public FilmsHelper helper;
    public FilmsAdapter filmsAdapter;
    public RecyclerView recyclerView;
    public String currentGroupName;
    public ValueAnimator fadeAnimator;
    public AnimatorSet fadeAnimator2;
    public ImageView posterView;
    public TextView genreText;
    public TextView countLabel;
    public TextView durationText;
    public BroadcastReceiver networkReceiver;
    public TextView releaseDateText;
    public TextView directorText;
    public ThreadPriorityRunnable contentSource;
    public TextView episodeDurationText;
    public TextView directorNameText;
    public TextView castText;
    public SessionManager profileSession;
    public TextView ageText;
    public RatingBar ratingBar;
    public final HashMap cache;
    public boolean contentLoaded2;
    public View lastFocusedView;
    public long currentGroupId;
    public boolean isFiltered;
    public final ArrayList pendingItems;
    public boolean groupedLoaded;
    public final AtomicLong requestCounter;
    public int groupedPosition;
    public final Handler mainHandler2;
    public int firstVisiblePosition2;
    public int loadedCount;
    public int retryCount;
    public boolean explicitSortPref;
    public int dirtyCount;
    public boolean isSelected;
    public boolean isFavoritesView;
    public String favoriteType;
    public boolean isCustomOrder;
    public final ConcurrentHashMap cacheMap;
    public final ConcurrentHashMap groupCache2;
    public final ArrayList pendingTasks;
    public boolean hasSelection;
    public boolean isFocused;
    public boolean confirmShown;
    public volatile boolean isPreloadRunning;
    public final o1_2 adapterObserver;
    public boolean focusPending;
    public long lastUpdateTime;
    public long autoScrollDeadline;
    public int animationStartValue;
    public final AtomicLong requestCounter2;
    public final nc.a_2 disposables;

    public final void bindSerieDetails(SerieEntity serie) {

        LinearLayout noteContainer = findViewById(R.id.noteContainer);
        LinearLayout genresContainer = findViewById(R.id.genresContainer);
        LinearLayout releaseDateContainer = findViewById(R.id.releaseDateContainer);
        LinearLayout durationContainer = findViewById(R.id.durationContainer);
        LinearLayout directorContainer = findViewById(R.id.directorContainer);
        LinearLayout castContainer = findViewById(R.id.castContainer);


        setImdbId(serie.imdbId);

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
            directorText.setText(serie.originalTitle);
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
            this.castText.setText(castText);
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
        vc.c_2 source = new uc.b_2(loadTask, 1).e(zc.f_2.a);
        mc.e_2 mainScheduler = mc.b_2.a();
        sc.c_2 d = new vc.c_2(source, mainScheduler, 0).b(new FilmsLoadCallback(this, requestId, snapshotGroupId, snapshotContentType, 0), new FilmsLoadCallback(this, requestId, snapshotGroupId, snapshotContentType, 1));
        disposables.b(d);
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
        order = normalizeSortKey(order);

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





}
