package com.albevo.wave_iptv;

import app.dao.SerieDaoImpl;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import com.apollogroup.tvplayer.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import app.ui.FilmsStringRunnable;
import app.ui.FilmsListener;
import app.ui.DrawerStateListener;
import app.ui.ActionFocusListener;
import app.ui.FilmsKeyListener;
import app.ui.FocusTintListener;
import app.ui.FilmsFocusListener;
import app.ui.GridController;
import app.ui.FilmsLiveDataObserver;
import app.ui.ComponentAdapter;
import app.ui.FavoritesManager;
import app.ui.FilmsClickListener;
import app.ui.IndexCallback;
import app.ui.FutureHolder;
import app.ui.ItemFocusCallback;

import app.flow.ValueFlow;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.lifecycle.ActivityHost;

import app.auth.ActiveUserResolver;
import app.auth.SessionManager;

import app.util.AppUtils;
import app.compat.ColorCompat;
import app.broadcast.LocalBroadcastHelper;
import app.update.SyncState;
import app.update.SyncStatus;

/**
 * Films and series browsing screen with a collapsible side menu, a group panel and a thumbnail
 * grid. It reopens the last content type and group when possible.
 */
public class FilmsActivity extends BaseActivity implements
        View.OnFocusChangeListener, ItemFocusCallback, FilmsListener, IndexCallback {

    public h_2 backgroundManager;
    public ShapeableImageView posterImage;
    public GroupDao groupDao;
    public TextView subtitleText;
    public GroupVisibilityDao groupVisibilityDao;
    public WeakReference activityRef;
    public LinearLayout contentLayout;
    public String pendingQuery;
    public View staticMenuView;
    public TextView[] menuTextViews;
    public SearchView searchView;
    public UpdateViewModel updateViewModel;
    public View headerView;
    public int expandedMenuWidth;
    public TextView countText;
    public int collapsedMenuWidth;
    public DrawerLayout drawerLayout;
    public float menuTranslationOffset;
    public RecyclerView contentRecycler;
    public String contentType;
    public ImageButton backButton;
    public View bottomBar;
    public ImageButton viewModeButton;
    public View leftPanel;
    public View detailPanel;
    public View topPanel;
    public RecyclerView groupRecycler;
    public View filterView;
    public TextView countLabel;
    public View defaultContentView;
    public View drawerToggleButton;
    public FrameLayout myWaveContainer;
    public View drawerMenuButton;
    public TextView historyIndicator;
    public TextView favoritesIndicator;
    public ExecutorService executor;
    public Handler mainHandler;
    public AppDatabase db;
    public SerieDaoImpl dataObserver;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public ValueAnimator animator;
    public View placeholderView;
    public ImageView posterView;
    public TextView detailText;
    public TextView filmsMenuLabel;
    public TextView countLabel2;
    public TextView durationText;
    public BroadcastReceiver networkReceiver;
    public TextView castText;
    public TextView chainesMenuLabel;
    public TextView directorText;
    public View menuView;
    public TextView castText2;
    public TextView countryText;
    public SessionManager profileSession;
    public TextView ageText;
    public ActiveUserResolver profileSwitcher;
    public UserDao userDao;
    public RatingBar ratingBar;
    public final AtomicLong requestCounter;
    public int savedPosition;
    public boolean isSchedulingLoad;
    public boolean isFocusLocked;
    public long focusTime;
    public boolean hasPendingEmptyState;
    public boolean pendingRefresh;
    public boolean focusPending;
    public boolean groupsChanged;
    public boolean groupPanelOpen;
    public boolean pendingReload;
    public int panelWidth;
    public final Handler autoHideHandler;
    public String panelContentType;
    public final Handler focusHandler;
    public volatile boolean isAnimating;
    public boolean focusLocked;
    public boolean menuExpanded;
    public boolean isConnected;
    public final Handler refreshHandler;
    public boolean isEnabled;
    public final GridController favoritesCache;
    public final GridController groupVisibilityReceiver;
    public final GridController groupCache;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.films_screen);

        Intent initialIntent = getIntent();
        boolean openMyWave = initialIntent != null && initialIntent.getBooleanExtra("openMyWave", false);
        saveLastScreen(openMyWave ? "mywave" : "films");

        // The extra, when present, is copied into h_2.b so later reads of h_2.b see it. Without
        // the extra, the value is read back from h_2.b instead. The default true applies only if
        // the extra holds a non-boolean.
        if (initialIntent != null && initialIntent.hasExtra("networkConnected")) {
            isEnabled = initialIntent.getBooleanExtra("networkConnected", true);
            android.support.v4.media.session.h_2.b = isEnabled;
        } else {
            isEnabled = android.support.v4.media.session.h_2.b;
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
                ? readStringPref(getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE), "lastContentType")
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
                initialGroup = readStringPref(sp, "lastGroup_films");
            } else if ("series".equalsIgnoreCase(groupContentType)) {
                initialGroup = readStringPref(sp, "lastGroup_series");
            } else {
                initialGroup = null;
            }
            if (initialGroup == null) {
                initialGroup = readStringPref(sp, "lastGroup");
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

        // Indicateur de position dans la catégorie
        if (countLabel2 == null) {
            countLabel2 = findViewById(R.id.tvCategoryPosition);
        }
        if (countLabel2 != null) {
            countLabel2.setVisibility(View.VISIBLE);
            AppUtils.applyTextSizeWithConfig(countLabel2, AppUtils.getUiTextSize(this), 4);
            countLabel2.setTextColor(ColorCompat.getColor(this, android.R.color.white));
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
            backgroundManager = new h_2(this,5);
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

        setupGrid();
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
        if (isConnected) {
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
            searchIcon.setImageTintList(ColorCompat.getColorStateList(this, R.color.icon_selector));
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
                AppUtils.showPremiumPaywall(this, getString(R.string.ui_my_wave), new ComponentAdapter((Object) this, 17));
            }
            requestFocusOnContent();
        }

        setFilterVisible(false);

        getIntent().getBundleExtra("preloadedData");

        // Observateurs LiveData
        FavoritesManager.getInstance(this).favoritesData
                .observe(this, new FilmsLiveDataObserver(this,0));

        FavoritesManager.getInstance(this).favoritesState
                .observe(this, new FilmsLiveDataObserver(this,1));

        ((MutableLiveData) FutureHolder.getInstance().dataSource)
                .observe(this, new FilmsLiveDataObserver(this,4));
        ((MutableLiveData) FutureHolder.getInstance().stateSource)
                .observe(this, new FilmsLiveDataObserver(this,5));

        setupObservers();

        this.profileSession.playlistIdLiveData
                .observe(this, new FilmsLiveDataObserver(this,7));
        LocalBroadcastHelper.getInstance(this).registerReceiver(groupVisibilityReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));

        LocalBroadcastHelper.getInstance(this).registerReceiver(groupCache,
                new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));

        // Écouter les changements de noms de groupes
        if (networkReceiver == null) networkReceiver = new GridController(this, 3);
        LocalBroadcastHelper.getInstance(this).registerReceiver(networkReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));

        bindGroupObservers();

        // Écouter les mises à jour des groupes
        LocalBroadcastHelper.getInstance(this).registerReceiver(favoritesCache,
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
            this.updateViewModel = (UpdateViewModel) new ActivityHost(this).get(UpdateViewModel.class);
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
            SyncState state = (SyncState) ((ValueFlow) model.updateState.source).getValue();
            if (state != null && !state.consumed && state.status == SyncStatus.COMPLETED) {
                long timestamp = state.timestamp;
                if (timestamp > focusTime) {
                    showUpdatePrompt();
                    focusTime = timestamp;
                }
            }
        }

    }

}
