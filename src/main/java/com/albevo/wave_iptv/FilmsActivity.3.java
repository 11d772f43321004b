package com.albevo.wave_iptv;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.recyclerview.widget.RecyclerView;
import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.ui.EntityListAdapter;
import app.ui.FilmSortComparator;
import app.ui.FilmSortComparator2;
import app.ui.FilmsAdapter;
import ui.FilmsController;
import app.ui.FilmsGroupRunnable;
import app.ui.FilmsListener;
import ui.FilmsPresenter;
import app.ui.FilterPredicate;
import app.ui.GroupActionTask;
import app.ui.GroupComparator;
import app.ui.GroupVisibilityFilter;
import app.ui.IndexCallback;
import app.ui.ItemFocusCallback;
import app.ui.SortAnimationListener;
import app.ui.WidthAnimatorListener2;

import media.MediaRepository;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import app.auth.SessionManager;

import filter.FilmFilter;
import app.util.SettingsProvider;
import content.ContentFilter;
import app.history.FilmHistoryAdapter;
import app.data.dao.FadeOutListener;

/**
 * Films screen with a side menu ordered from saved settings, groups loaded per profile and
 * playlist, and a sortable item list. Helper classes in app.ui receive this activity and read its
 * public fields.
 */
public class FilmsActivity extends BaseActivity implements
        View.OnFocusChangeListener,
        ItemFocusCallback,
        FilmsListener,
        IndexCallback {
    /**
     * Menu expand and collapse timings in milliseconds.
     */
    private static final long ANIMATION_DURATION_MS = 150;
    private static final long LABEL_FADE_OUT_DURATION_MS = 80;
    private static final long LABEL_FADE_IN_DURATION_MS = 100;
    private static final long ANIMATION_START_DELAY_MS = 30;

    public h_2 leanbackHelper;
    public GroupDao groupDao;
    public FilmsController controller;
    public GroupVisibilityDao groupVisibilityDao;
    public LinearLayout contentLayout;
    public String currentTitle;
    public View staticMenuView;
    public TextView[] menuTextViews;
    public AlertDialog alertDialog;
    public SearchView searchView;
    public AnimatorSet focusAnimatorSet;
    public int expandedMenuWidth;
    public int collapsedMenuWidth;
    public DrawerLayout drawerLayout;
    public float menuTranslationOffset;
    public String contentType;
    public EntityListAdapter groupAdapter;
    public View filterView;
    public TextView countLabel;
    public MediaRepository mediaRepository;
    public ExecutorService executor;
    public FilmsPresenter presenter;
    public FilmsAdapter filmsAdapter;
    public RecyclerView recyclerView;
    public String currentGroupName;
    public ImageView posterView;
    public FilmHistoryAdapter historyAdapter;
    public BroadcastReceiver networkReceiver;
    public TextView castText;
    public SessionManager profileSession;
    public RatingBar ratingBar;
    public boolean watchedBadgeEnabled;
    public final ArrayList pendingTasks;
    /**
     * The sort methods read and write this as the sort direction flag.
     */
    public boolean isVisibleToUser;
    public String sortType;
    public final ArrayList allItems;
    public boolean isLoading;
    public boolean lastLoadedDirectFilms;
    public int retryCount;
    public boolean explicitSortPref;
    public boolean isFavoritesView;
    public boolean isCustomOrder;
    public final ContentFilter cacheManager;
    public final ConcurrentHashMap groupCache2;
    public final ExecutorService backgroundExecutor;
    public final ArrayList pendingItems;
    public boolean isSearchActive;
    public boolean isHistoryView;
    public long lastClickTime;
    public long pendingDetailsRequestId;
    public final AtomicLong requestCounter2;
    // Menu UI state
    public boolean menuExpanded;
    public boolean isFocusLocked;
    public long lastUpdateTime;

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
        boolean profileHidden = ((HashSet) sideMenuOrderManager.hiddenItems).contains("profile");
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
        ArrayList<String> savedOrder = sideMenuOrderManager.getOrderedItems();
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
            ArrayList<String> savedOrder = sideMenuOrderManager.getOrderedItems();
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
            String normalizedSortType = normalizeSortKey(sortKey);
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
        finalSortType = normalizeSortKey(finalSortType);
        sortType = finalSortType;
        isVisibleToUser = sortOrder;

        // Sauvegarder le choix de l'utilisateur
        persistSortType(finalSortType);

        saveSortOrder(sortOrder);
        persistSortTypeExplicitFlag(true);

        updateSortViewState(sheetView);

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
            String contentType = toContentTypeCode(preferredType);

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
            HashSet<String> existingGroupIds = new HashSet<>();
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
                filteredGroups.add(buildAllGroupEntity(playlistId, userId, contentType));
                filteredGroups.sort(sortComparator);
            }

            // FILTRE: Exclure les groupes sans contenu (uniquement pour VOD et SERIE)
            // LIVE (Chaînes) : Afficher TOUS les groupes
            if ("VOD".equalsIgnoreCase(contentType) || "SERIE".equalsIgnoreCase(contentType)) {
                List<GroupEntity> groupsWithContent = new ArrayList<>();
                for (GroupEntity group : filteredGroups) {
                    if (hasContentForGroup(db, group, userId, playlistId, contentType)) {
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

}
