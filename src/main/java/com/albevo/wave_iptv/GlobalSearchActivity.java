/*
 * Runs a global search screen where a typed or spoken query, a filter button and a playlist scope
 * lead into performSearch, which takes one of three paths. With the "all" filter the list becomes
 * a vertical list of movie, series and channel sections, each loading pages in parallel on
 * actorExecutor. With "actors" it scans pages of actor results from searchRepository until enough
 * are collected. Any other filter runs one background SearchRunnable on queryExecutor whose
 * results fill a grid. Late work is dropped by comparing each task's request id with
 * activeRequestId and its snapshot with cancelCounter, both advanced whenever a search is reset or
 * the mode changes. onCreate wires views, adapters and listeners in a fixed order, and onDestroy
 * cancels loaders and shuts the executors down.
 */
package com.albevo.wave_iptv;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.leanback.widget.VoiceSearchListener;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.material.datepicker.SearchGridSpacing;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import app.lookup.ActorSearchSupplier;
import app.lookup.AppCacheManager;

import app.ui.ClickDispatcher;
import app.ui.ActivityTask;
import app.ui.AppRepositories;
import app.ui.ContentUpdateTask;
import app.ui.DialogDismissListener;
import app.ui.FavoritesManager;
import app.ui.FilmKey;
import app.ui.FilterClickListener;
import app.ui.FocusChangeListener;
import app.ui.GlobalSearchAdapter;
import app.ui.GlobalSearchKeyListener;
import app.ui.GlobalSearchResultConsumer;
import app.ui.GlobalSearchTask;
import app.ui.GridFocusHandler;
import app.ui.GroupItem;
import app.ui.ItemKeyListener;
import app.ui.NonScrollingGridLayoutManager;
import app.ui.ResultConsumer2;
import app.ui.ResultConsumer4;
import app.ui.SearchClickHandler;
import app.ui.SearchCompletionConsumer;
import app.ui.SearchEntry;
import app.ui.SearchErrorHandler;
import app.ui.SearchPageFunction;
import app.ui.SearchResult;
import app.ui.SearchResultObserver;
import app.ui.SearchResultPredicate;
import app.ui.SearchRunnable;
import app.ui.GlobalSearchSectionViewHolder;
import app.ui.SearchResultsAdapter;
import app.ui.SectionLoadRunnable;
import app.ui.SectionPageCallback;
import app.ui.UiTask;

import app.history.RecentKeywordsAdapter;

import app.tmdb.Person;
import app.tmdb.TmdbApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import androidx.core.content.ContextCompat;

import app.bridge.TaggedHolder;

import app.common.ContentFilter;

import app.util.AppUtils;
import app.util.ContentType;
import app.util.MultiHelper;
import app.util.MultiTypeHandler;
import app.util.SearchIndexManager;
import app.util.TextNormalizer;
import app.util.TextSize;

import app.auth.SessionManager;

/**
 * Shared state below is touched both on the main thread and on worker threads, so the collections
 * read by workers are guarded by synchronizing on the collection itself, and the request id they
 * compare against is volatile.
 */
public class GlobalSearchActivity extends BaseActivity {
    public static final int INITIAL_VALUE = 0;

    public SearchView searchView;
    public RecyclerView resultsRecycler;
    public RecyclerView keywordsRecycler;
    public RecentKeywordsAdapter keywordAdapter;
    public LinearLayout loadingContainer;
    public LinearLayout emptyStateContainer;
    public TextView emptyMessageView;
    /**
     * onCreate maps the stored filter key "channels" to filterEpg, so that button stands for
     * channels even though its view id mentions EPG.
     */
    public Button filterAll, filterMovies, filterSeries, filterEpg, filterPrograms, filterActors, defaultFilterButton;
    public Button searchModeButton; // Bouton de mode de recherche
    public Button activeModeButton;
    public ImageButton voiceSearchButton;
    /**
     * Filter key that drives the whole screen: "all" selects the sectioned layout, "actors"
     * selects the actor scan, and any other value goes to the single background query.
     */
    public String searchFilter = "all";
    public String lastQuery = "";
    public String currentQuery = "";
    /**
     * Search mode: "title", "description" or "all". The initializer is overridden with "title" in
     * onCreate, and getSortModeIndex and updateModeButtonLabel both treat unknown values as
     * "title".
     */
    public String sortField = "all";
    /**
     * True from the moment performSearch starts a search until resetSearchState, a mode change or
     * the completion handler clears it.
     */
    public boolean searchInProgress = false;
    public boolean resultsPending = false;
    public final ContentFilter searchLock = new ContentFilter(0);
    public SearchIndexManager recentKeywordStore;
    public MultiHelper settings;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public boolean keyboardVisible = false;
    /**
     * One-shot request to open voice input once the screen is ready. It is set from the
     * "extra_start_voice_search" intent extra and cleared by startPendingVoiceSearch before the
     * voice start is posted.
     */
    public boolean voiceStartRequested;
    public boolean voicePending = false;
    /**
     * When true, createVoiceIntent takes the language from the system configuration rather than
     * from this activity's resources. startVoiceInput always sets it to true.
     */
    public boolean useDeviceLocale = true;
    /**
     * Set after startListening succeeds. The next startVoiceRecognition uses it to stop and cancel
     * the running session before starting a new one.
     */
    public boolean listening = false;
    public SpeechRecognizer speechRecognizer;
    public TextNormalizer sectionLoader;
    public UiTask pendingRunnable;
    /**
     * The no-argument Handler binds to the looper of the thread running the field initializer,
     * which is the main thread for an activity. onDestroy removes all of its callbacks.
     */
    public final Handler mainHandler = new Handler();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Each search takes the next value from requestCounter and stores it in activeRequestId. A
     * worker whose stored id no longer matches stops or throws its result away.
     */
    public final AtomicLong requestCounter = new AtomicLong(0); // unique recherche
    /**
     * Every cancellation (reset, leaving sectioned mode, destroy) increments this counter. Section
     * tasks carry the value read at start and give up once it differs.
     */
    public final AtomicLong cancelCounter = new AtomicLong(0);  // snapshot annulation
    /**
     * Volatile because worker threads read it through isActiveRequest while the main thread
     * replaces it.
     */
    public volatile long activeRequestId = 0;
    /**
     * Actor paging state. searchActorsPage stops once maxPage is known (greater than zero) and
     * startPage has gone past it. A maxPage of 0 means the last page is not known yet.
     */
    public final HashSet<String> loadedIds = new HashSet<>();
    public int startPage = 1;
    public int maxPage = 0;
    public AppCacheManager searchRepository;
    public GlobalSearchAdapter actorsAdapter;
    public View playlistSwitcher;
    public TextView playlistNameView;
    public boolean allPlaylists = true;
    public long selectedPlaylistId = -1L;
    public final ArrayList<PlaylistEntity> playlists = new ArrayList<>();
    public final ArrayList<Long> selectedPlaylistIds = new ArrayList<>();
    public final HashMap<Long, String> playlistNames = new HashMap<>();
    public final HashMap<Long, String> groupNames = new HashMap<>();

    public AppRepositories resultsAdapter;
    public AppDatabase database;
    /**
     * Registered on the decor view's tree observer at the end of onCreate and removed in
     * onDestroy, so its layout callbacks stop once the screen is gone.
     */
    public final GroupItem layoutListener = new GroupItem(this, 1);

    public NonScrollingGridLayoutManager gridLayoutManager;
    public TopSnappingLinearLayoutManager topSnappingLayoutManager;
    public SearchGridSpacing itemDecoration;

    /**
     * Five worker threads for the single-filter query, the playlist load in onCreate and other
     * background jobs. onDestroy calls shutdown, not shutdownNow, so jobs already running may
     * finish.
     */
    public final ExecutorService queryExecutor = Executors.newFixedThreadPool(5);
    public final androidx.lifecycle.MutableLiveData<List<Object>> searchResults =
            new androidx.lifecycle.MutableLiveData<>();

    /**
     * Keys of the "all" sections that have not finished loading. While it is non-empty,
     * updateResultsVisibility keeps the list hidden behind the loading container.
     */
    public final HashSet<FilmKey> loadingSections = new HashSet<>();
    /**
     * Rows asked for per section page in loadSectionPage.
     */
    private static final int SECTION_PAGE_SIZE = 25;
    /**
     * Actor scan budget: a follow-up batch reads at most 6 pages and aims for 20 actors, while the
     * first batch of a search reads up to 20 pages but stops at 8 actors, so the first results
     * appear sooner.
     */
    private static final int ACTORS_SCAN_SEARCH_PAGES = 6;
    private static final int ACTORS_SCAN_INITIAL_PAGES = 20;
    private static final int ACTORS_TARGET_RESULTS = 20;
    private static final int ACTORS_TARGET_RESULTS_INITIAL = 8;

    /**
     * The thread count is clamped to 2..4. For example, 8 cores gives min(4, 8) = 4 threads, and 1
     * core gives max(2, 1) = 2 threads.
     */
    public final ExecutorService actorExecutor = Executors.newFixedThreadPool(
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()))
    );
    /**
     * Between one and two threads: min(2, cores), raised to at least 1.
     */
    public final ExecutorService sectionExecutor = Executors.newFixedThreadPool(
            Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors()))
    );
    /**
     * Set by updateLayoutManager to whether searchFilter is "all". When true, the list shows
     * actorsAdapter sections; when false, it shows the resultsAdapter grid.
     */
    public boolean actorMode = false;
    public final ArrayList<SearchEntry> sections = new ArrayList<>();
    /**
     * Same entries as sections, keyed by section type, in insertion order, so a section can be
     * looked up by key when paging or refreshing.
     */
    public final LinkedHashMap<FilmKey, SearchEntry> sectionsByKey = new LinkedHashMap<>();
    public final LinkedHashMap<Object, Object> groupCache = new LinkedHashMap<>();
    /**
     * One loader per section type, created on demand by loadSectionPage. cancelSectionLoaders
     * shuts each one down and empties the map, so the next search builds fresh loaders.
     */
    public final LinkedHashMap<FilmKey, TextNormalizer> sectionLoaders = new LinkedHashMap<>();

    /**
     * Depth-first and pre-order: a direct EditText child wins over anything nested in an earlier
     * sibling group. Returns null when the tree holds none. It is used to reach the text field
     * inside the SearchView.
     */
    public static EditText findFirstEditText(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
            if (child instanceof ViewGroup) {
                EditText found = findFirstEditText((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads the first locale of the system-wide configuration from Resources.getSystem(), which
     * ignores any locale override applied to this app. It falls back to Locale.getDefault() when
     * the list is empty or reading fails.
     */
    public static Locale getSystemLocale() {
        Locale systemLocale = null;
        try {
            Resources system = Resources.getSystem();
            if (system != null) {
                LocaleList list = system.getConfiguration().getLocales();
                if (list != null && !list.isEmpty()) {
                    systemLocale = list.get(0);
                }
            }
        } catch (Exception ignored) {
            // ignore
        }
        if (systemLocale == null) {
            systemLocale = Locale.getDefault();
        }
        return systemLocale;
    }

    /**
     * Wraps a Person as a search result of type "actor" with no time range (-1). A positive rating
     * is formatted with one decimal in Locale.US, so 7.26 becomes "7.3" with a dot. A zero or
     * negative rating leaves the rating field unset.
     */
    public static SearchResult toActorItem(Person actor) {
        String rawName = actor.name;
        String name = rawName == null ? "" : rawName;
        String id = String.valueOf(actor.id);
        SearchResult item = new SearchResult(0);
        item.startTime = -1L;
        item.endTime = -1L;
        item.id = id;
        item.title = name;
        item.type = "actor";
        item.imageUrl = actor.profileUrl;
        item.data = actor;
        double rating = actor.rating;
        if (rating > 0d) {
            item.rating = String.format(Locale.US, "%.1f", rating);
        }
        return item;
    }

    /**
     * Sort key for results. A Person payload wins over the text rating. Otherwise the text is
     * trimmed and a comma is read as a decimal point, so "7,5" gives 7.5. Negative values clamp to
     * 0, and blank or unparseable text gives 0.
     */
    public static double parseRating(Object item) {
        if (item instanceof SearchResult) {
            Object meta = ((SearchResult) item).data;
            if (meta instanceof Person) {
                return Math.max(0d, ((Person) meta).rating);
            }
            String rawRating = ((SearchResult) item).rating;
            if (rawRating == null || rawRating.trim().isEmpty()) {
                return 0d;
            }
            try {
                return Math.max(0d, Double.parseDouble(rawRating.trim().replace(',', '.')));
            } catch (NumberFormatException e) {
                return 0d;
            }
        }
        if (item instanceof Person) {
            return Math.max(0d, ((Person) item).rating);
        }
        return 0d;
    }

    public static String trimText(CharSequence value) {
        return value == null ? "" : value.toString().trim();
    }

    /**
     * True when at least one activity can handle ACTION_RECOGNIZE_SPEECH, which is the fallback
     * path used by launchVoiceIntent. Any exception during the query counts as unavailable.
     */
    public final boolean isVoiceSearchAvailable() {
        try {
            if (getPackageManager() == null) return false;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            return !getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    //  Réinitialise l’état de recherche (annule les requêtes en cours)
    public final void resetSearchState() {
        // Storing a fresh id makes every id held by running tasks stale at once. performSearch
        // then increments the counter again, so consecutive searches get ids two apart.
        activeRequestId = requestCounter.incrementAndGet();
        // Invalidates the cancel snapshots carried by section tasks, even when they belong to the
        // current request id.
        cancelCounter.incrementAndGet();
        synchronized (groupCache) {
            groupCache.clear();
        }
        synchronized (loadingSections) {
            loadingSections.clear();
        }
        // Only cancels the main loader, which stays usable, whereas cancelSectionLoaders below
        // also shuts down and discards the per-section loaders.
        if (sectionLoader != null) {
            sectionLoader.cancel();
        }
        cancelSectionLoaders();
        // Resets actor paging to page 1 with an unknown last page, so the next actor batch starts
        // from the beginning.
        loadedIds.clear();
        startPage = 1;
        maxPage = 0;
        searchInProgress = false;
    }

    /**
     * Maps the mode to an index: "title" → 0, "description" → 1, "all" → 2. Unknown values fall
     * back to 0.
     */
    public final int getSortModeIndex() {
        switch (sortField) {
            case "title":
                return 0;
            case "all":
                return 2;
            case "description":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Holds the map lock for the whole pass, so loadSectionPage cannot pick up a loader that is
     * being torn down. Each loader's worker is shut down, its posted callbacks dropped, its work
     * cancelled and its cache cleared before the map is emptied.
     */
    public final void cancelSectionLoaders() {
        synchronized (sectionLoaders) {
            for (TextNormalizer loader : sectionLoaders.values()) {
                if (loader != null) {
                    loader.worker.shutdown();
                    loader.handler.removeCallbacksAndMessages(null);
                    loader.cancel();
                    loader.cache.clear();
                }
            }
            sectionLoaders.clear();
        }
    }

    //  Vérifie que la session utilisateur est valide
    public final boolean hasUserSession() {
        // Both the user and the active playlist must be set (not -1). Otherwise a toast is shown
        // and false is returned.
        SessionManager sessionManager = SessionManager.getInstance(this);
        long userId = sessionManager.getActiveUserId();
        long playlistId = sessionManager.getActivePlaylistId();

        if (userId != -1 && playlistId != -1) {
            return true;
        }
        AppUtils.makeToast(this, getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Posted so the scroll runs after any pending layout of the new items. It does nothing while
     * the list is missing, has no adapter or has no items.
     */
    public final void scrollResultsToTop() {
        if (resultsRecycler == null || resultsRecycler.getAdapter() == null
                || resultsRecycler.getAdapter().getItemCount() <= 0) {
            return;
        }

        resultsRecycler.post(new GlobalSearchTask(this, 1));
    }

    /**
     * Returns whether focus could be moved into results. In sectioned mode the answer comes from
     * actorsAdapter.focusFirstSection; in grid mode a scroll to the top is posted and true is
     * returned.
     */
    public final boolean hasScrollableResults() {
        if (resultsRecycler == null || resultsRecycler.getVisibility() != View.VISIBLE
                || resultsRecycler.getAdapter() == null
                || resultsRecycler.getAdapter().getItemCount() <= 0) {
            return false;
        }

        if (actorMode && actorsAdapter != null) {
            return actorsAdapter.focusFirstSection(resultsRecycler);
        }
        scrollResultsToTop();
        return true;
    }

    /**
     * Focuses the inner text field when one exists, else the SearchView itself. showSoftInput
     * returns false when the keyboard did not open, and in that case the input method is toggled
     * instead.
     */
    public final void showKeyboard() {
        EditText editText = findFirstEditText(searchView);
        View target = editText != null ? editText : searchView;
        Log.d("GlobalSearchActivity", "showKeyboard appelé, target=" + (editText != null ? "EditText" : "SearchView"));
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && !imm.showSoftInput(target, 0)) {
            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * Does nothing when no view has focus, because the keyboard is closed through the focused
     * view's window token.
     */
    public final void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View target = getCurrentFocus();
        if (target != null) imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    /**
     * Locale from this activity's own resources, which can differ from getSystemLocale when the
     * app overrides its configuration. It is used for the actor search language.
     */
    public final Locale getCurrentLocale() {
        LocaleList locales = getResources().getConfiguration().getLocales();
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        return Locale.getDefault();
    }

    public final String getQueryText() {
        if (searchView == null) {
            return "";
        }
        return trimText(searchView.getQuery());
    }

    /**
     * Makes sure the search field is visible, then closes the keyboard and clears focus from the
     * field so typing and dictation do not compete. After that it picks a voice path.
     */
    public final void startVoiceInput() {
        View searchInputContainer = findViewById(R.id.searchInputContainer);
        if (searchInputContainer != null && searchInputContainer.getVisibility() != View.VISIBLE) {
            showSearchInput();
        }

        hideKeyboard2();
        if (searchView != null) {
            searchView.clearFocus();
            View editText = findFirstEditText(searchView);
            if (editText != null) {
                editText.clearFocus();
            }
        }

        useDeviceLocale = true;
        voicePending = false;

        // isRecognitionAvailable can throw on some devices, so a failure counts as no in-app
        // recognizer.
        boolean recognitionAvailable = false;
        try {
            recognitionAvailable = SpeechRecognizer.isRecognitionAvailable(this);
        } catch (Exception ignored) {
        }
        boolean assistantAvailable = isVoiceSearchAvailable();
        if (!recognitionAvailable && !assistantAvailable) {
            AppUtils.makeToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
            return;
        }

        // The in-app recognizer is preferred and needs RECORD_AUDIO. The permission request uses
        // code 1002, the same code onRequestPermissionsResult checks. Without a recognizer the
        // external activity is launched instead.
        if (recognitionAvailable) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Demander la permission d'enregistrement audio
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1002);
            } else {
                // La permission est déjà accordée, démarrer la reconnaissance vocale.
                startVoiceRecognition();
            }
        } else {
            launchVoiceIntent();
        }
    }

    public final void startVoiceRecognition() {
        // The recognizer is created once and reused for later sessions; onDestroy destroys it.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(new VoiceSearchListener(this, 1));
        }

        Intent intent = createVoiceIntent();

        try {
            // A session already in progress is stopped and cancelled first, so the new
            // startListening begins from an idle recognizer.
            if (listening) {
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
            }

            // Démarrer l'écoute sans afficher le toast initial
            speechRecognizer.startListening(intent);
            listening = true;

        } catch (Exception e) {
            Log.e("GlobalSearchActivity", "Erreur démarrage reconnaissance vocale", e);
            // On failure the flag is cleared, so the next attempt does not try to stop a session
            // that never started.
            listening = false;
            AppUtils.makeToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same language tag for both the language and the language preference, asks for final
     * results only, and limits them to one, so the best match is the single result.
     */
    public final Intent createVoiceIntent() {
        Locale locale = useDeviceLocale ? getSystemLocale() : getCurrentLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String tag = locale.toLanguageTag();

        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, tag);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, tag);
        speechIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1); // ne prendre que le meilleur résultat
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.ui_rechercher_des_films_series_chaines_tv));
        return speechIntent;
    }

    /**
     * Fallback for devices without an in-app recognizer. The result comes back in onActivityResult
     * with request code 1003. A failed launch, such as no activity being found, shows a toast.
     */
    public final void launchVoiceIntent() {
        Intent speechIntent = createVoiceIntent();
        try {
            startActivityForResult(speechIntent, 1003);
        } catch (Exception e) {
            Log.e("GlobalSearchActivity", "Erreur demarrage reconnaissance vocale (intent)", e);
            AppUtils.makeToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flag is cleared before anything is posted, so repeated calls (from onCreate and from
     * onNewIntent) start voice input only once per request. Posting to the decor view delays the
     * start until after the pending layout.
     */
    public final void startPendingVoiceSearch() {
        if (!voiceStartRequested) return;
        voiceStartRequested = false;

        View decor = getWindow().getDecorView();
        if (decor != null) {
            decor.post(new GlobalSearchTask(this, 3));
        } else {
            startVoiceInput();
        }
    }

    /**
     * Fades the container in from transparent over 150 ms. It does nothing when the container is
     * missing or already visible, so a second call cannot restart the fade.
     */
    public final void showSearchInput() {
        View searchInputContainer = findViewById(R.id.searchInputContainer);
        if (searchInputContainer == null) return;

        if (searchInputContainer.getVisibility() == View.VISIBLE) return; // Déjà visible

        searchInputContainer.setVisibility(View.VISIBLE);
        searchInputContainer.setAlpha(0f);
        searchInputContainer.animate()
                .alpha(1f)
                .setDuration(150)
                .withEndAction(new GlobalSearchTask(this, 0))
                .start();
    }

    /**
     * Met à jour les filtres et contenus de recherche en fonction du mode actif.
     */
    public final void updateFilterButtons() {
        // Choisir le gestionnaire de layout adapté au mode
        updateLayoutManager();

        // Mettre à jour l'état des boutons de filtre
        if (searchModeButton != null) {
            // In actor mode the search-mode button is disabled, taken out of focus navigation and
            // dimmed to half opacity.
            boolean actorFilter = isActorFilter();
            searchModeButton.setEnabled(!actorFilter);
            searchModeButton.setFocusable(!actorFilter);
            searchModeButton.setFocusableInTouchMode(!actorFilter);
            searchModeButton.setAlpha(actorFilter ? 0.5f : 1f);
        }

        // Mettre à jour le hint de recherche en fonction du mode actif
        updateQueryHint();

        // Recalculer la taille des éléments et réorganiser le layout
        updateResultsLayout();
    }

    /**
     * Starts an actor scan with an empty accumulator at page offset 0. The completed list goes to
     * GlobalSearchResultConsumer with the request id and batch kind; errors go to
     * SearchErrorHandler with the same id.
     */
    public final void loadActorsBatch(long requestId, long userId, List<Long> playlistIds, String queryText, boolean initialBatch) {
        final int scanLimit = initialBatch ? ACTORS_SCAN_INITIAL_PAGES : ACTORS_SCAN_SEARCH_PAGES;
        final int targetCount = initialBatch ? ACTORS_TARGET_RESULTS_INITIAL : ACTORS_TARGET_RESULTS;

        Log.d("GlobalSearchActivity", "Actor search batch start requestId=" + requestId
                + " initial=" + initialBatch + " startPage=" + startPage
                + " scanLimit=" + scanLimit + " targetResults=" + targetCount + " query=" + queryText);

        ArrayList<SearchResult> actors = new ArrayList<>();

        searchActorsPage(requestId, userId, playlistIds, queryText, actors, 0, scanLimit, targetCount)
                .thenAccept(new GlobalSearchResultConsumer(this, requestId, initialBatch))
                .exceptionally(new SearchErrorHandler(this, requestId, 0));
    }

    /**
     * Effectue une recherche en prenant en compte le mode (Titre ou Description).
     */
    public final void performSearch(String query) {
        // Queries shorter than three characters after trimming are ignored, so " ab " becomes "ab"
        // and starts nothing, and the current results stay on screen.
        String cleanQuery = trimText(query);
        if (cleanQuery.isEmpty() || cleanQuery.length() < 3) {
            Log.d("GlobalSearchActivity", "Nouvelle recherche annulée (query: '" + cleanQuery + "', inProgress: " + searchInProgress + ")");
            return;
        }

        // Checked before any state is reset, so a rejected search leaves the previous search and
        // its results intact.
        long userId = SessionManager.getInstance(this).getActiveUserId();
        if (userId == -1) {
            showToast(getString(R.string.text_erreur_session_utilisateur));
            return;
        }

        List<Long> playlistIds = getSelectedPlaylistIds();
        if (playlistIds.isEmpty()) {
            showToast(getString(R.string.text_erreur_playlist_non_selectionnee));
            return;
        }

        // The "all" path: a sectioned search whose movie, series and channel sections load in
        // parallel.
        boolean allContent = "all".equals(searchFilter);
        if (allContent) {
            // The layout switch runs before the reset, so actorMode is already true when the
            // section tasks check isCurrentRequest. Otherwise every one of them would return at
            // once.
            updateLayoutManager();
            resetSearchState();
            // The cancel snapshot is read after resetSearchState, so these tasks stay valid until
            // the next cancellation.
            long requestId = requestCounter.incrementAndGet();
            activeRequestId = requestId;
            long cancelSnapshot = cancelCounter.get();
            // Worker tasks get their own copy of the scope, separate from the list the selection
            // code hands back.
            final ArrayList<Long> scopeIds = new ArrayList<>(playlistIds);
            currentQuery = cleanQuery;
            lastQuery = cleanQuery;
            searchInProgress = true;
            resultsPending = false;

            setLoadingVisible(true);
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
            clearResults();
            groupNames.clear();
            // Group names are loaded on the calling thread before any section task starts, so the
            // adapter has them when rows bind. Null or non-positive playlist ids are skipped, and
            // a failing playlist is logged and skipped.
            if (userId != -1 && !scopeIds.isEmpty()) {
                HashMap<Long, String> nextGroupNames = new HashMap<>();
                for (Long playlistId : scopeIds) {
                    if (playlistId == null || playlistId <= 0) {
                        continue;
                    }
                    try {
                        loadGroupNames(userId, playlistId, nextGroupNames);
                    } catch (Exception e) {
                        Log.w("GlobalSearchActivity", "Impossible de charger les noms de groupes pour playlistId=" + playlistId, e);
                    }
                }
                // Built in a separate map and merged only after every playlist is read, so a
                // partial load cannot leave groupNames half filled from an earlier search.
                groupNames.putAll(nextGroupNames);
            }

            // Three sections in a fixed order: movies, series, then channels. That order is the
            // row order on screen.
            ArrayList<SearchEntry> initialSections = new ArrayList<>();
            initialSections.add(new SearchEntry(FilmKey.MOVIES));
            initialSections.add(new SearchEntry(FilmKey.SERIES));
            initialSections.add(new SearchEntry(FilmKey.CHANNELS));

            sections.clear();
            sections.addAll(initialSections);
            sectionsByKey.clear();
            for (SearchEntry section : initialSections) {
                sectionsByKey.put(section.type, section);
            }
            // Every section key is marked loading before any task runs, so updateResultsVisibility
            // cannot show an empty list before the first page arrives.
            synchronized (loadingSections) {
                loadingSections.clear();
                for (SearchEntry section : initialSections) {
                    if (section != null) {
                        loadingSections.add(section.type);
                    }
                }
            }
            // The adapter gets playlist names, compact mode for the all-playlists scope, group
            // names and the new empty sections before the loading rows are drawn.
            if (actorsAdapter != null) {
                actorsAdapter.setSeriesCounts(playlistNames);
                actorsAdapter.setCompactMode(allPlaylists);
                actorsAdapter.setFilmCounts(groupNames);
                actorsAdapter.setItems(sections);
            }
            refreshAdapters();

            // Marquer toutes les sections comme en cours de chargement (skeletons visibles)
            List<CompletableFuture<Void>> sectionFutures = new ArrayList<>();
            // Each section is flagged loading and redrawn, then its first page is requested on
            // actorExecutor. The page index passed is the section's current count, and 0 is the
            // final flag given to SectionLoadRunnable.
            for (SearchEntry section : initialSections) {
                FilmKey key = section.type;
                int limitCount = section.count;
                section.loading = true;
                if (actorsAdapter != null) {
                    actorsAdapter.refreshSection(key);
                }
                sectionFutures.add(CompletableFuture.runAsync(
                        new SectionLoadRunnable(this, cancelSnapshot, requestId, userId, scopeIds, cleanQuery, key, limitCount, 0),
                        actorExecutor));
            }

            // Mettre à jour l'affichage selon l'état des sections
            updateResultsVisibility();

            // Et sécuriser en fin de batch global
            if (sectionFutures.isEmpty()) {
                searchInProgress = false;
            } else {
                // Fires once all three section tasks end, normally or not. The handler gets the
                // snapshot and id, so it can ignore a search that has since been replaced.
                CompletableFuture.allOf(sectionFutures.toArray(new CompletableFuture[0]))
                        .whenComplete(new SearchCompletionConsumer(this, cancelSnapshot, requestId));
            }
            return;
        }

        // Annuler les requêtes précédentes et incrémenter le compteur
        resetSearchState();

        final long requestId = requestCounter.incrementAndGet();
        activeRequestId = requestId;

        currentQuery = cleanQuery;
        lastQuery = cleanQuery;
        searchInProgress = true;
        resultsPending = false;

        // Rewinds the grid adapter to page 0 with the new query and its loading-more state before
        // the old items are cleared.
        if (resultsAdapter != null) {
            resultsAdapter.currentPage = 0;
            resultsAdapter.setQuery(cleanQuery);
            resultsAdapter.setLoadingMore(true);
            resultsAdapter.reload();
        }

        setLoadingVisible(true);
        resultsRecycler.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);

        // On vide la liste pour recommencer proprement
        searchResults.setValue(Collections.emptyList());

        // The actor scan restarts from page 1 with an unknown last page and no ids seen yet, then
        // runs the larger first batch.
        if (isActorFilter()) {
            startPage = 1;
            maxPage = 0;
            loadedIds.clear();
            loadActorsBatch(requestId, userId, playlistIds, cleanQuery, true);
            return;
        }

        // The filter, mode and scope are captured now, so the background task keeps the values
        // from submit time even if the user changes them while it runs.
        final String filter = searchFilter;
        final String mode = sortField;
        final boolean allPlaylistsScope = allPlaylists;
        final ArrayList<Long> scopeIds = new ArrayList<>(playlistIds);

        // Exécuter la recherche en arrière-plan
        CompletableFuture.runAsync(
                new SearchRunnable(this, allPlaylistsScope, requestId, userId, scopeIds, cleanQuery, filter, mode), queryExecutor);
    }

    /**
     * Only used in sectioned mode. The checks run in order: any key still in loadingSections shows
     * the loader; otherwise any section with results shows the list; otherwise a section still
     * loading, or empty with more pages, keeps the loader; only then is the empty message shown.
     */
    public final void updateResultsVisibility() {
        if (!actorMode) {
            return;
        }
        boolean hasAny = false;
        boolean anyStillLoading = false;
        for (SearchEntry section : sections) {
            if (section == null) {
                continue;
            }
            if (!section.results.isEmpty()) {
                hasAny = true;
            }
            // A section with no results that still reports more pages counts as loading, since its
            // first rows may still come.
            if (section.loading || (section.results.isEmpty() && section.hasMore)) {
                anyStillLoading = true;
            }
        }

        // On n'affiche la liste (et donc les vraies données) que lorsqu'aucune section n'est encore en skeleton/loading.
        boolean anySectionLoading;
        synchronized (loadingSections) {
            anySectionLoading = !loadingSections.isEmpty();
        }

        if (anySectionLoading) {
            // En cours de chargement: on garde la liste cachée (skeletons) et on affiche le container loading.
            setLoadingVisible(true);
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
            return;
        }

        if (hasAny) {
            setLoadingVisible(false);
            resultsRecycler.setVisibility(View.VISIBLE);
            emptyStateContainer.setVisibility(View.GONE);
        } else if (anyStillLoading) {
            // Si quelque chose est encore marqué loading, on reste sur l'état loading.
            setLoadingVisible(true);
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        } else {
            setLoadingVisible(false);
            showEmptyState(getEmptyMessage());
        }
    }

    /**
     * Empties every per-search section structure, group names included, and hands the adapter an
     * empty list. Locked collections are cleared under their own locks.
     */
    public final void clearResults() {
        sections.clear();
        sectionsByKey.clear();
        synchronized (groupCache) {
            groupCache.clear();
        }
        synchronized (loadingSections) {
            loadingSections.clear();
        }
        groupNames.clear();
        if (actorsAdapter != null) {
            actorsAdapter.setFilmCounts(groupNames);
            actorsAdapter.setItems(Collections.emptyList());
        }
    }

    /**
     * Order of choice: the single selected playlist when the scope is not "all"; then every loaded
     * playlist; then the session's active playlist; else an empty list. For example, allPlaylists
     * false with selectedPlaylistId 42 gives [42].
     */
    public final List<Long> getSelectedPlaylistIds() {
        if (!allPlaylists && selectedPlaylistId != -1L) {
            return Collections.singletonList(selectedPlaylistId);
        }
        if (!selectedPlaylistIds.isEmpty()) {
            return new ArrayList<>(selectedPlaylistIds);
        }
        long activeId = SessionManager.getInstance(this).getActivePlaylistId();
        if (activeId != -1L) {
            return Collections.singletonList(activeId);
        }
        return Collections.emptyList();
    }

    /**
     * Adds id → label pairs into the caller's map. A non-blank custom name wins over the original
     * name, labels are trimmed, and groups whose label is blank either way get no entry. A
     * database error is logged and leaves the map as filled so far.
     */
    public final void loadGroupNames(long userId, long playlistId, HashMap<Long, String> names) {
        try {
            ArrayList<GroupEntity> groups = database.getGroupDao().getByPlaylist(playlistId);
            if (groups.isEmpty()) return;

            // --- Filtrage des groupes masqués ---
            LinkedHashMap<Long, Boolean> visibilityMap = database.getGroupVisibilityDao()
                    .getVisibilityMap(userId);
            HashSet<Long> visible = new HashSet<>(Math.max(16, groups.size() * 2));

            for (GroupEntity group : groups) {
                if (group == null) continue;
                String label = group.getCustomName();
                if (label == null || label.trim().isEmpty()) {
                    label = group.getOriginalName();
                }
                if (label != null && !label.trim().isEmpty()) {
                    names.put(group.getId(), label.trim());
                }

                Boolean v = visibilityMap.get(group.getId());
                boolean isVisible = (v != null) ? v : group.isVisible();
                if (isVisible) visible.add(group.getId());
            }
            return;

        } catch (Exception e) {
            Log.e("GlobalSearchActivity",
                    "Erreur resolveVisibleGroupIdsForPlaylist playlistId=" + playlistId, e);
        }
    }

    /**
     * Clears the loading-more state and rolls the adapter's page back by one, so the same page can
     * be asked for again. nextPage 3 gives currentPage 2, and nextPage 0 clamps to 0.
     */
    public final void ignoreLoadMore(int nextPage, String reason) {
        if (resultsAdapter != null) {
            resultsAdapter.setLoadingMore(false);
            resultsAdapter.currentPage = Math.max(0, nextPage - 1);
        }
        Log.d("GlobalSearchActivity", "loadMoreResults ignore (" + reason + "), page=" + nextPage);
    }

    /**
     * Shows the message container and hides both the list and the loader, whatever state they were
     * in.
     */
    public final void showEmptyState(String message) {
        emptyStateContainer.setVisibility(View.VISIBLE);
        emptyMessageView.setText(message);
        resultsRecycler.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Showing the loader also hides the list and the empty state. Hiding it leaves them as they
     * are, so the caller decides what becomes visible.
     */
    public final void setLoadingVisible(boolean visible) {
        loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            resultsRecycler.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        }
    }

    public final void showToast(String message) {
        AppUtils.makeToast(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Both the English filter keys and the French labels are accepted, so "films" and "movies"
     * both mean FILMS. Filters without a mapping, such as "actors", go straight to the plain
     * no-results text.
     */
    public final String getEmptyMessage() {
        if (recentKeywordStore != null) {
            String filter = searchFilter != null ? searchFilter.toLowerCase(Locale.ROOT) : "";
            EnumSet<ContentType> types;
            switch (filter) {
                case "all":
                case "tout":
                    types = EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS);
                    break;
                case "movies":
                case "films":
                    types = EnumSet.of(ContentType.FILMS);
                    break;
                case "series":
                case "séries":
                    types = EnumSet.of(ContentType.SERIES);
                    break;
                case "channels":
                case "chaînes tv":
                    types = EnumSet.of(ContentType.CHANNELS);
                    break;
                case "programs":
                case "programmes tv":
                    types = EnumSet.of(ContentType.EPG);
                    break;
                default:
                    types = EnumSet.noneOf(ContentType.class);
                    break;
            }
            if (!types.isEmpty()) {
                // For each positive playlist id, when recentKeywordStore.isScopeCovered returns
                // true for the filter's content types, the message asks the user to retry because
                // indexing is in progress, instead of reporting no results.
                List<Long> playlistIds = getSelectedPlaylistIds();
                if (playlistIds.isEmpty()) {
                    long playlistId = SessionManager.getInstance(this).getActivePlaylistId();
                    if (playlistId == -1) {
                        return getString(R.string.no_results_found);
                    }
                    playlistIds = Collections.singletonList(playlistId);
                }
                for (Long playlistId : playlistIds) {
                    if (playlistId != null && playlistId > 0 && recentKeywordStore.isScopeCovered(playlistId, types)) {
                        return getString(R.string.search_indexing_in_progress_retry);
                    }
                }
            }
        }
        return getString(R.string.no_results_found);
    }

    /**
     * Replaces the default close animation with a cross-fade.
     */
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A section task's result still counts only when no cancellation happened since it started,
     * its request is still the active one, and the screen is still in sectioned "all" mode.
     */
    public final boolean isCurrentRequest(long cancelSnapshot, long requestId) {
        return cancelSnapshot == cancelCounter.get()
                && isActiveRequest(requestId)
                && actorMode
                && "all".equals(searchFilter);
    }

    public final boolean isActiveRequest(long requestId) {
        return requestId == activeRequestId;
    }

    /**
     * Runs on a worker thread and blocks there. It checks the request, posts a task for this
     * section to the UI thread, fetches one page through the section's loader and waits for it,
     * then checks again before posting the rows to the UI.
     */
    public final void loadSectionPage(long cancelSnapshot, long requestId, long userId, ArrayList<Long> playlistIds,
                                      String queryText, FilmKey section, int page, boolean append) {
        if (!isCurrentRequest(cancelSnapshot, requestId)) return;

        runOnUiThread(new androidx.media3.exoplayer.audio.h_2(this, section, 6, cancelSnapshot, requestId));

        List<SearchResult> items = Collections.emptyList();
        if (isActiveRequest(requestId) && !playlistIds.isEmpty() && page >= 0) {
            try {
                TextNormalizer loader;
                // Loader lookup and creation share the lock, so two tasks for the same section
                // cannot each create a loader, and cancelSectionLoaders cannot clear the map
                // midway.
                synchronized (sectionLoaders) {
                    loader = sectionLoaders.get(section);
                    if (loader == null) {
                        loader = new TextNormalizer(this, database);
                        sectionLoaders.put(section, loader);
                    }
                }
                // Start time of this page query, passed to the loader with the page, page size and
                // mode.
                long startTime = System.currentTimeMillis();

                List<SearchResult> res;
                // The all-playlists scope uses searchEpgPage with the whole id list. A single
                // scope uses searchSectionPage with only the first id.
                if (allPlaylists) {
                    res = loader.searchEpgPage(requestId, userId, playlistIds, queryText,
                            section.type, page, SECTION_PAGE_SIZE, startTime, sortField).get();
                } else if (playlistIds.isEmpty()) {
                    res = null;
                } else {
                    res = loader.searchSectionPage(requestId, userId, playlistIds.get(0), queryText,
                            section.type, page, SECTION_PAGE_SIZE, startTime, sortField).get();
                }
                // A null or empty page becomes an immutable empty list. A non-empty page is
                // copied, so the UI task owns its own list.
                if (res != null && !res.isEmpty()) {
                    items = new ArrayList<>(res);
                } else {
                    items = Collections.emptyList();
                }
            } catch (Exception e) {
                Log.e("GlobalSearchActivity", "Erreur loadSectionPageBlocking section=" + section + " page=" + page, e);
                items = Collections.emptyList();
            }
        }
        // Second check after the blocking wait: a page that arrives after a newer search or a
        // cancellation is dropped instead of reaching the UI.
        if (!isCurrentRequest(cancelSnapshot, requestId)) return;
        runOnUiThread(new ContentUpdateTask(this, requestId, section, page, items, append));
    }

    /**
     * The switcher appears only when more than one playlist is loaded. The label falls back to the
     * all-playlists text when the selected id has no stored name. Moving right from the search
     * field goes to the switcher only when it is shown, and to the results otherwise.
     */
    public final void updatePlaylistSwitcher() {
        if (playlistSwitcher == null || playlistNameView == null) {
            return;
        }
        boolean shouldShow = playlists.size() > 1;
        playlistSwitcher.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (allPlaylists) {
            playlistNameView.setText(getString(R.string.ui_toutes_les_playlists));
        } else if (playlistNames.containsKey(selectedPlaylistId)) {
            playlistNameView.setText(playlistNames.get(selectedPlaylistId));
        } else {
            playlistNameView.setText(getString(R.string.ui_toutes_les_playlists));
        }
        if (searchView != null) {
            searchView.setNextFocusRightId(shouldShow ? R.id.searchPlaylistSwitcher : R.id.rvSearchResults);
        }
    }

    /**
     * Rebuilds the scope lists from scratch. Null entries and non-positive ids are skipped,
     * duplicate ids are kept once, and a blank name becomes the default label formatted with the
     * id.
     */
    public final void loadPlaylists(long userId, List<PlaylistEntity> playlistList) {
        playlists.clear();
        selectedPlaylistIds.clear();
        playlistNames.clear();
        for (PlaylistEntity entity : playlistList) {
            if (entity == null) {
                continue;
            }
            long playlistId = entity.getPlaylistId();
            if (playlistId <= 0L) {
                continue;
            }
            playlists.add(entity);
            if (!selectedPlaylistIds.contains(playlistId)) {
                selectedPlaylistIds.add(playlistId);
            }
            String name = entity.getName();
            if (name == null || name.trim().isEmpty()) {
                name = getString(R.string.text_playlist_default, playlistId);
            }
            playlistNames.put(playlistId, name);
        }
        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        boolean scopeAll = prefs.getBoolean("global_search_scope_all_playlists", true);
        long savedPlaylistId = prefs.getLong("global_search_scope_playlist_id", -1L);
        // Scope choice: one playlist or none forces a single scope. Otherwise the saved
        // all-playlists choice wins. Otherwise a saved id is kept only if it was loaded. For
        // example, with three playlists, scopeAll false and a saved id 7 that is not loaded, the
        // scope falls back to all and the corrected values are saved.
        if (playlists.size() <= 1) {
            allPlaylists = false;
            selectedPlaylistId = !playlists.isEmpty() ? playlists.get(0).getPlaylistId() : -1L;
        } else if (scopeAll) {
            allPlaylists = true;
            selectedPlaylistId = -1L;
        } else if (playlistNames.containsKey(savedPlaylistId)) {
            allPlaylists = false;
            selectedPlaylistId = savedPlaylistId;
        } else {
            allPlaylists = true;
            selectedPlaylistId = -1L;
            prefs.edit().putBoolean("global_search_scope_all_playlists", allPlaylists)
                    .putLong("global_search_scope_playlist_id", selectedPlaylistId).apply();
        }
        // Afterwards the switcher, the adapters and the actor filter state are refreshed against
        // the new scope.
        updatePlaylistSwitcher();
        refreshAdapters();
        updateActorFilterState(userId);
    }

    /**
     * Choisit le gestionnaire de layout adapté selon le mode (sections "Tout" vs filtre unique).
     * Crée les instances lazy si nécessaires.
     */
    public final void updateLayoutManager() {
        // Nothing changes when the mode stays the same and an adapter is already attached.
        boolean targetActorMode = "all".equals(searchFilter);
        if (actorMode == targetActorMode && resultsRecycler.getAdapter() != null) {
            // Pas de changement de mode nécessaire
            return;
        }

        // Leaving sectioned mode increments cancelCounter, so running section tasks fail
        // isCurrentRequest and their pages never reach the now hidden section adapter.
        if (actorMode && !targetActorMode) {
            cancelCounter.incrementAndGet();
            if (sectionLoader != null) {
                sectionLoader.cancel();
            }
            searchInProgress = false;
        }
        actorMode = targetActorMode;

        if (actorMode) {
            // Enlever la décoration de grille si elle est présente
            if (itemDecoration != null) {
                // The decoration is looked up by identity before removal, and in the grid branch
                // it is added back only when absent, so it is never attached twice.
                boolean found = false;
                for (int i = 0; i < resultsRecycler.getItemDecorationCount(); i++) {
                    if (resultsRecycler.getItemDecorationAt(i) == itemDecoration) {
                        found = true;
                        break;
                    }
                }
                if (found) resultsRecycler.removeItemDecoration(itemDecoration);
            }

            // Created on first use and reused afterwards, so switching modes back and forth keeps
            // one instance.
            if (topSnappingLayoutManager == null) {
                topSnappingLayoutManager = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
            }
            if (resultsRecycler.getLayoutManager() != topSnappingLayoutManager) {
                resultsRecycler.setLayoutManager(topSnappingLayoutManager);
            }
            if (actorsAdapter != null) {
                resultsRecycler.setAdapter(actorsAdapter);
                actorsAdapter.setSeriesCounts(playlistNames);
                actorsAdapter.setCompactMode(allPlaylists); // Mode compact si toutes les playlists
                actorsAdapter.setFilmCounts(groupNames);
            }

        } else {
            // The grid manager is created in onCreate, so it can still be null only if this method
            // runs before that point.
            if (gridLayoutManager != null && resultsRecycler.getLayoutManager() != gridLayoutManager) {
                resultsRecycler.setLayoutManager(gridLayoutManager);
            }
            // Réappliquer la décoration si elle a été enlevée
            if (itemDecoration != null) {
                boolean found = false;
                for (int i = 0; i < resultsRecycler.getItemDecorationCount(); i++) {
                    if (resultsRecycler.getItemDecorationAt(i) == itemDecoration) {
                        found = true;
                        break;
                    }
                }
                if (!found) resultsRecycler.addItemDecoration(itemDecoration);
            }

            if (resultsAdapter != null) {
                resultsRecycler.setAdapter(resultsAdapter);
            }
        }

        // S'assurer que l'adaptateur actif reçoit bien les noms de playlist si besoin
        refreshAdapters();
    }

    /**
     * Propage l'état des playlists (noms, portée, favoris) aux adaptateurs.
     */
    public final void refreshAdapters() {
        // Favourites are enabled only when one playlist is in scope and it is the session's active
        // playlist. For example, selected 5 with active 5 gives true, while the all-playlists
        // scope gives false.
        long activePlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
        boolean favoritesEnabled = !allPlaylists && selectedPlaylistId != -1L && selectedPlaylistId == activePlaylistId;
        if (resultsAdapter != null) {
            resultsAdapter.playlistNames = new HashMap<>(playlistNames);
            resultsAdapter.notifyDataSetChanged();
            resultsAdapter.allPlaylists = allPlaylists;
            resultsAdapter.notifyDataSetChanged();
            resultsAdapter.favoritesEnabled = favoritesEnabled;
            resultsAdapter.notifyDataSetChanged();
            // Long-press is attached to the grid only while favourites are enabled; otherwise the
            // listener is removed.
            if (resultsAdapter.favoritesEnabled) {
                resultsAdapter.setOnItemLongClickListener(new SearchResultPredicate(this, 3));
            } else {
                resultsAdapter.setOnItemLongClickListener(null);
            }
        }
        if (actorsAdapter != null) {
            actorsAdapter.setSeriesCounts(playlistNames);
            // Only on a change, each live section holder's inner adapter is updated and redrawn,
            // and holders already in the right state are skipped.
            if (actorsAdapter.favoritesEnabled != favoritesEnabled) {
                actorsAdapter.favoritesEnabled = favoritesEnabled;
                for (GlobalSearchSectionViewHolder holder : actorsAdapter.activeHolders.values()) {
                    if (holder == null) {
                        continue;
                    }
                    SearchResultsAdapter itemsAdapter = holder.itemsAdapter;
                    if (itemsAdapter.showFavorites == favoritesEnabled) {
                        continue;
                    }
                    itemsAdapter.showFavorites = favoritesEnabled;
                    itemsAdapter.notifyDataSetChanged();
                }
                actorsAdapter.notifyDataSetChanged();
            }
            actorsAdapter.setCompactMode(allPlaylists);
            actorsAdapter.setFilmCounts(groupNames);
        }
    }

    /**
     * Met à jour le hint de la barre de recherche en fonction du mode actif.
     */
    public final void updateQueryHint() {
        // The hint tells the user whether actors or titles are searched. It is set again whenever
        // the filter changes through updateFilterButtons.
        if (searchView == null) return;

        if (isActorFilter()) {
            searchView.setQueryHint(getString(R.string.ui_rechercher_un_acteur));
        } else {
            searchView.setQueryHint(getString(R.string.ui_rechercher_des_films_series_chaines_tv));
        }
    }

    /**
     * Ouvre l'activité de détails d'un acteur.
     */
    public final void openActorDetails(SearchResult actor) {
        // A blank id opens nothing. The extras carry the actor's id, name and image, the scope
        // flag and single id, the active user, and the resolved playlist ids.
        if (actor.id == null || actor.id.trim().isEmpty()) {
            return;
        }

        // On passe l'ID de l'acteur pour charger ses détails et films
        Intent intent = new Intent(this, ActorDetailsActivity.class);
        intent.putExtra("extra_actor_id", actor.id);
        intent.putExtra("extra_actor_name", actor.title);
        intent.putExtra("extra_actor_profile_url", actor.imageUrl);

        // Passer aussi les infos de playlist
        intent.putExtra("extra_search_all_playlists", allPlaylists);
        intent.putExtra("extra_search_playlist_id", selectedPlaylistId);
        intent.putExtra("extra_search_user_id", SessionManager.getInstance(this).getActiveUserId());

        // Passer la liste des IDs sélectionnés (gestion multi-playlist)
        List<Long> selectedIds = getSelectedPlaylistIds();
        // The extras need a primitive array, so the boxed ids are copied one by one in the same
        // order.
        long[] idsArray = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            idsArray[i] = selectedIds.get(i);
        }
        intent.putExtra("extra_search_playlist_ids", idsArray);

        startActivity(intent);
    }

    // Gestion des touches
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Voice-assist and search keys start voice input from anywhere on the screen.
        if (keyCode == KeyEvent.KEYCODE_VOICE_ASSIST || keyCode == KeyEvent.KEYCODE_SEARCH) {
            startVoiceInput();
            return true;
        }

        // === BACK maintenu : dialogue de sortie ===
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 1) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            TextView tvExitTitle = dialogView.findViewById(R.id.tvExitTitle);
            TextView tvExitMessage = dialogView.findViewById(R.id.tvExitMessage);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setView(dialogView)
                    .setCancelable(true);
            AlertDialog dlg = builder.create();

            if (btnCancel != null) btnCancel.setOnClickListener(new DialogDismissListener(dlg, 5));
            if (btnConfirm != null) btnConfirm.setOnClickListener(new ClickDispatcher(this, dlg, 20));

            dlg.show();
            if (btnConfirm != null) btnConfirm.requestFocus();
            return true;
        }

        // Par défaut: laisser passer
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        // Tenter de trouver le champ de texte de SearchView
        View searchEditText = findFirstEditText(searchView);
        boolean searchEditTextHasFocus = searchEditText != null && searchEditText.hasFocus();

        // Vérifier si le champ de saisie de la barre de recherche a le focus et si le clavier est visible
        if ((searchEditTextHasFocus || searchView.hasFocus()) && keyboardVisible) {
            Log.d("GlobalSearchActivity", "onBackPressed: Clavier visible et recherche focusée -> hideKeyboard() uniquement.");
            hideKeyboard2();
            return;
        }

        // Le focus est-il dans la liste des résultats ?
        boolean resultsFocused = resultsRecycler.hasFocus() || resultsRecycler.findFocus() != null;
        if (!resultsFocused) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ViewParent parent = currentFocus.getParent();
                while (parent != null) {
                    if (parent == resultsRecycler) {
                        resultsFocused = true;
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }
        if (resultsFocused && defaultFilterButton != null) {
            Log.d("GlobalSearchActivity", "onBackPressed: Focus sur RecyclerView -> déplacement vers filtres");
            defaultFilterButton.requestFocus();
            return;
        }

        if (keywordsRecycler.hasFocus() || keywordsRecycler.findFocus() != null) {
            // Si les mots-clés ont le focus, on remonte vers le champ de recherche
            Log.d("GlobalSearchActivity", "onBackPressed: Focus sur Keywords -> déplacement vers SearchView");
            searchView.requestFocus();
        } else {
            Log.d("GlobalSearchActivity", "onBackPressed: Aucune condition spécifique -> super.onBackPressed()");
            super.onBackPressed(); // Sortir de l'activité si rien d'autre n'est géré
        }
    }

    /**
     * Views are looked up first, then adapters and listeners are attached. The default filter is
     * applied only after both adapters exist, because applying it can switch layout managers and
     * adapters.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        settings = MultiHelper.getInstance(this);
        database = AppDatabase.getInstance(this);
        recentKeywordStore = SearchIndexManager.getInstance(this);
        searchRepository = new AppCacheManager(this);
        // Read once here. onNewIntent sets the same flag for later intents.
        voiceStartRequested = getIntent() != null && getIntent().getBooleanExtra("extra_start_voice_search", false);

        // Chargeur de sections principal
        sectionLoader = new TextNormalizer(this, database);
        sectionLoader.listener = new TaggedHolder(this, 16);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_keyword);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_keyword);

        searchView = findViewById(R.id.globalSearchView);
        resultsRecycler = findViewById(R.id.rvSearchResults);
        keywordsRecycler = findViewById(R.id.rvRecentKeywords);
        loadingContainer = findViewById(R.id.loadingContainer);
        emptyStateContainer = findViewById(R.id.emptyStateContainer);
        emptyMessageView = findViewById(R.id.tvEmptyMessage);
        playlistSwitcher = findViewById(R.id.searchPlaylistSwitcher);
        playlistNameView = findViewById(R.id.tvSearchPlaylistName);
        ImageView playlistChevron = findViewById(R.id.ivSearchPlaylistChevron);

        filterAll = findViewById(R.id.filterAll);
        filterMovies = findViewById(R.id.filterMovies);
        filterSeries = findViewById(R.id.filterSeries);
        filterEpg = findViewById(R.id.filterEPG);
        filterPrograms = findViewById(R.id.filterPrograms);
        filterActors = findViewById(R.id.filterActors);

        // Référencer le bouton de mode et le bouton voix
        searchModeButton = findViewById(R.id.searchModeButton);

        voiceSearchButton = findViewById(R.id.voiceSearchButton);

        View searchInputContainer = findViewById(R.id.searchInputContainer);
        View searchTrigger = findViewById(R.id.searchTrigger);
        // The input container starts hidden and the trigger button reveals it. Without both views,
        // the field stays as laid out.
        if (searchInputContainer != null && searchTrigger != null) {
            // Masquer le container ; le bouton déclencheur l'affiche
            searchInputContainer.setVisibility(View.GONE);
            searchTrigger.setOnClickListener(new SearchClickHandler(this, 0));
        }
        searchView.setIconified(false);
        updateQueryHint();

        // The close button id is looked up at runtime by its framework resource name. The icon and
        // margin are changed only when the view is found.
        int closeButtonId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(closeButtonId);
        if (closeButton != null) {
            closeButton.setImageResource(R.drawable.ic_clear);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.search_icon_margin);
            closeButton.setLayoutParams(lp);
        }

        // Styling and listeners go on the inner field when one exists; otherwise a click listener
        // on the SearchView itself stands in.
        EditText searchEditText = findFirstEditText(searchView);
        if (searchEditText != null) {
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setHintTextColor(getResources().getColor(R.color.search_hint_color));
            AppUtils.applyTextSizeWithConfig(searchEditText, AppUtils.getUiTextSize(this), 3);
            searchEditText.setImeHintLocales(new LocaleList(Locale.getDefault()));
            searchEditText.setOnClickListener(new SearchClickHandler(this, 1));
            searchEditText.setOnKeyListener(new GlobalSearchKeyListener(this, 1));
        } else {
            searchView.setOnClickListener(new SearchClickHandler(this, 2));
        }
        searchView.setOnQueryTextListener(new MultiTypeHandler(this, 15));
        searchView.setOnKeyListener(new ItemKeyListener(this, searchEditText, 5));

        if (playlistSwitcher != null && playlistNameView != null) {
            playlistSwitcher.setOnClickListener(new SearchClickHandler(this, 3));
            long switchUserId = SessionManager.getInstance(this).getActiveUserId();
            if (switchUserId != -1) {
                // Falls back to a one-off single-thread executor when queryExecutor is unusable.
                // The task is told whether its executor is that temporary one.
                Executor executor = queryExecutor != null && !queryExecutor.isShutdown()
                        ? queryExecutor
                        : Executors.newSingleThreadExecutor();
                boolean isTransientExecutor = executor != queryExecutor;
                executor.execute(new ActivityTask(this, switchUserId, isTransientExecutor, executor, 2));
            } else {
                // Without a user the playlist state is built from an empty list, which leaves a
                // single empty scope.
                loadPlaylists(switchUserId, Collections.emptyList());
            }
        }

        // Configuration du RecyclerView (grille par défaut)
        gridLayoutManager = new NonScrollingGridLayoutManager(3);
        resultsRecycler.setLayoutManager(gridLayoutManager);
        resultsRecycler.setHasFixedSize(true);
        gridLayoutManager.focusHandler = new GridFocusHandler(this);

        itemDecoration = new SearchGridSpacing();
        resultsRecycler.addItemDecoration(itemDecoration);

        // The grid adapter starts with no items, no known ids, a total of 0 and no loading or end
        // state.
        resultsAdapter = new AppRepositories(this);
        resultsAdapter.loadingMore = false;
        resultsAdapter.items.clear();
        resultsAdapter.knownIds.clear();
        resultsAdapter.totalCount = 0;
        resultsAdapter.endReached = false;
        resultsAdapter.setOnItemClickListener(new SearchResultPredicate(this, 4));
        resultsAdapter.setOnItemLongClickListener(new SearchResultPredicate(this, 5));

        // Adaptateur des résultats par sections (filtre "Tout")
        actorsAdapter = new GlobalSearchAdapter(this, new SectionPageCallback(this, 12));

        // Results posted to searchResults reach the grid through this observer, which is bound to
        // this activity's lifecycle.
        searchResults.observe(
                this,
                new SearchResultObserver(this, 0)
        );
        // Utiliser le callback de page pour la pagination
        resultsAdapter.setOnLoadMoreListener(new SearchResultPredicate(this, 0));

        resultsRecycler.setAdapter(resultsAdapter);
        refreshAdapters();

        // searchFilter still holds its initial "all" here, so this switches to the sectioned
        // layout. Applying the stored default filter below can switch it back.
        updateLayoutManager();
        // Optimisations : pré-allocation et caches de vues
        resultsRecycler.setItemViewCacheSize(20);
        resultsRecycler.setDrawingCacheEnabled(true);
        resultsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        resultsRecycler.addOnScrollListener(new androidx.leanback.app.MultiTypeScrollListener(this, 6));

        // Quand on presse haut/bas depuis la liste
        resultsRecycler.setOnKeyListener(new GlobalSearchKeyListener(this, 0));

        // Charger le filtre par défaut depuis les préférences
        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        // "all" is used when no default filter is stored; an unknown key also falls back to the
        // All button.
        String defaultFilterKey = prefs.getString("default_search_filter", "all");

        this.searchFilter = defaultFilterKey;

        // Déterminer le bouton par défaut en fonction de la clé
        switch (defaultFilterKey) {
            case "movies": defaultFilterButton = filterMovies; break;
            case "series": defaultFilterButton = filterSeries; break;
            case "channels": defaultFilterButton = filterEpg; break;
            case "programs": defaultFilterButton = filterPrograms; break;
            case "actors": defaultFilterButton = filterActors; break;
            default: defaultFilterButton = filterAll; break;
        }
        if (defaultFilterButton == null) { // S'assurer qu'une valeur par défaut est toujours définie
            defaultFilterButton = filterAll;
        }

        // Création d'une liste pour appliquer le même FocusChangeListener à tous les boutons
        List<Button> buttons = Arrays.asList(filterAll, filterMovies, filterSeries, filterEpg, filterPrograms, filterActors);
        // One handler receives the chosen button for all six filters. Each click listener adds its
        // own index, 0 to 5.
        ResultConsumer4 filterSelectionHandler = new ResultConsumer4(this, buttons, 2);

        // Appliquer le listener à tous les boutons de la liste
        filterAll.setOnClickListener(new FilterClickListener(this, filterSelectionHandler, 0));
        filterMovies.setOnClickListener(new FilterClickListener(this, filterSelectionHandler, 1));
        filterSeries.setOnClickListener(new FilterClickListener(this, filterSelectionHandler, 2));
        filterEpg.setOnClickListener(new FilterClickListener(this, filterSelectionHandler, 3));
        filterPrograms.setOnClickListener(new FilterClickListener(this, filterSelectionHandler, 4));
        if (filterActors != null) {
            filterActors.setOnClickListener(new FilterClickListener(this, filterSelectionHandler, 5));
        }

        // Gestion de la navigation depuis ces boutons (vers la grille et le rangée de modes)
        for (Button btn : buttons) {
            if (btn == null) continue;
            btn.setOnFocusChangeListener(new FocusChangeListener(5));
            btn.setOnKeyListener(new GlobalSearchKeyListener(this, 2));
        }

        // Activer le filtre par défaut au démarrage
        filterSelectionHandler.accept(defaultFilterButton);
        // Mettre à jour les filtres et layout après avoir défini le bouton par défaut
        updateFilterButtons();

        // Bouton de mode de recherche et sa navigation associée
        activeModeButton = searchModeButton;
        List<Button> modeButtons = Arrays.asList(searchModeButton);
        // "title" overrides the field's initial "all" before the label is first drawn.
        sortField = "title"; // Mode de tri par défaut

        // Listener pour le bouton de mode de recherche
        searchModeButton.setOnClickListener(new SearchClickHandler(this, 5));

        // Gestion du focus et navigation pour le bouton de mode
        for (Button btn : modeButtons) {
            btn.setOnFocusChangeListener(new FocusChangeListener(5));
            btn.setOnKeyListener(new GlobalSearchKeyListener(this, 4));
        }

        // Alignement visuel + set du bouton actif
        Button initialMode = searchModeButton;

        // Only one mode button exists, so it is always marked as the active one.
        for (Button b : modeButtons) {
            boolean isActive = (b == initialMode);
            b.setSelected(isActive);
            b.setActivated(isActive);
        }
        activeModeButton = initialMode;
        updateModeButtonLabel();

        // === Gestion FOCUS ===
        // Focus initial : toujours sur le bouton loupe déclencheur
        View searchTriggerButton = findViewById(R.id.searchTrigger);
        if (searchTriggerButton != null) {
            searchTriggerButton.requestFocus();
        }

        // Gérer le bouton de recherche vocale
        if (voiceSearchButton != null) {
            boolean speechAvailable = false;
            try {
                speechAvailable = SpeechRecognizer.isRecognitionAvailable(this);
            } catch (Exception ignored) {
            }
            if (!speechAvailable && !isVoiceSearchAvailable()) {
                voiceSearchButton.setVisibility(View.GONE);
                voiceStartRequested = false;
            } else {
                voiceSearchButton.setOnClickListener(new SearchClickHandler(this, 4));
                voiceSearchButton.setOnKeyListener(new GlobalSearchKeyListener(this, 3));
            }
        }

        // Recent keywords form a horizontal list with a clear-all entry. Clicks on a keyword and
        // on clear-all go to separate listeners.
        LinearLayoutManager keywordsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        keywordsRecycler.setLayoutManager(keywordsLayoutManager);
        keywordAdapter = new RecentKeywordsAdapter();
        keywordAdapter.keywords = new ArrayList<>();
        keywordAdapter.showClearAll = true;
        keywordAdapter.activity = this;
        keywordAdapter.setOnKeywordClickListener(new SearchResultPredicate(this, 1));
        keywordAdapter.setOnClearAllClickListener(new SearchResultPredicate(this, 2));
        keywordsRecycler.setAdapter(keywordAdapter);

        ((androidx.lifecycle.MutableLiveData) settings.second).observe(
                this,
                new SearchResultObserver(this, 1)
        );
        long userId = SessionManager.getInstance(GlobalSearchActivity.this).getActiveUserId();

        // Actor filtering depends on having a user, so it is checked once here and again after
        // playlists load.
        updateActorFilterState(userId);

        // The posted UI task runs after the first layout. Without a trigger button, the input is
        // shown and any pending voice start is run directly.
        View searchTriggerInit = findViewById(R.id.searchTrigger);
        if (searchTriggerInit != null) {
            searchTriggerInit.post(new UiTask(this, searchTriggerInit, 6));
        } else {
            showSearchInput();
            startPendingVoiceSearch();
        }
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Favourite changes for films, series and channels each have their own observer, tied to
        // this activity's lifecycle.
        FavoritesManager fm = FavoritesManager.getInstance(this);
        fm.filmsLiveData.observe(this, new SearchResultObserver(this, 2));
        fm.seriesLiveData.observe(this, new SearchResultObserver(this, 3));
        fm.channelsLiveData.observe(this, new SearchResultObserver(this, 4));
    }

    /**
     * Teardown order: voice recognizer, lock, main loader, section loaders, posted callbacks, then
     * a cancellation increment, so any task still finishing sees it is stale before the executors
     * stop.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // *** FERMETURE DE LA RECONNAISSANCE VOCALE ***
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        searchLock.dispose();

        // Arrêter les tâches en cours du chargeur de sections et libérer les ressources
        if (sectionLoader != null) {
            sectionLoader.worker.shutdown();
            sectionLoader.handler.removeCallbacksAndMessages(null);
            sectionLoader.cancel();
            sectionLoader.cache.clear();
        }
        cancelSectionLoaders();

        // Supprimer le runnable en attente
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }

        // NETTOYAGE : supprimer tous les callbacks du handler
        mainHandler.removeCallbacksAndMessages(null);

        // Annuler toutes les requêtes en cours
        cancelCounter.incrementAndGet();

        synchronized (groupCache) {
            groupCache.clear();
        }
        synchronized (loadingSections) {
            loadingSections.clear();
        }
        // Section and actor work is interrupted through shutdownNow, while queryExecutor is only
        // shut down, so a running query may complete.
        actorExecutor.shutdownNow();
        sectionExecutor.shutdownNow();
        queryExecutor.shutdown();

        // Réinitialisation du flag de la database uniquement si pas de mise à jour en cours
        SharedPreferences pref = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        // While is_updating is set, the db_in_use_by_ui key is left untouched.
        if (!pref.getBoolean("is_updating", false)) {
            m_2.o(pref, "db_in_use_by_ui", false);
        } else {
            Log.d("GlobalSearchActivity", "Mise à jour en cours - conservation de la base de données");
        }

        // Libération de la db
        database = null;

        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Keeps the new intent as the current one. A voice extra on it raises the one-shot flag and
     * starts voice input right away.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.getBooleanExtra("extra_start_voice_search", false)) {
            voiceStartRequested = true;
            startPendingVoiceSearch();
        }
    }

    /**
     * Only request code 1002 is handled. After a grant the in-app recognizer is used when it is
     * available, otherwise the speech activity, otherwise a toast. A denial shows the
     * permission-required toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) { // Code pour la requête RECORD_AUDIO
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission accordée, démarrer la reconnaissance vocale
                boolean speechAvailable = false;
                try {
                    speechAvailable = SpeechRecognizer.isRecognitionAvailable(this);
                } catch (Exception ignored) {
                }
                if (speechAvailable) {
                    startVoiceRecognition();
                } else if (isVoiceSearchAvailable()) {
                    launchVoiceIntent();
                } else {
                    AppUtils.makeToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Permission refusée, afficher un message à l'utilisateur
                AppUtils.makeToast(this, getString(R.string.toast_voice_permission_required), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only a successful 1003 result with data is used. Its first entry replaces the query, and the
     * true argument submits it as a search.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty() && searchView != null) {
                searchView.setQuery(results.get(0), true);
            }
        }
    }

    /**
     * Toggles the favourite state of a film, series or channel, taken either directly or from a
     * result's payload. Results of type "program" and EPG entries are not toggled. Returns true
     * only when a toggle was started.
     */
    public final boolean openDetails(Object item) {
        Object details = null;
        if (item instanceof FilmEntity
                || item instanceof SerieEntity
                || item instanceof ChaineTVEntity) {
            details = item;
        } else if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;
            // For program results the payload is never unwrapped, so they fall through to false.
            if (!"program".equals(result.type)) {
                details = result.data;
            }
        }
        if (details == null) {
            return false;
        }
        if (details instanceof EPGEntity) {
            return false;
        } else if (details instanceof FilmEntity) {
            FilmEntity fe = (FilmEntity) details;
            FavoritesManager fm = FavoritesManager.getInstance(this);
            fm.toggleFilm(fe.localId, new ResultConsumer2(this, fm, fe, 5));
            return true;
        } else if (details instanceof SerieEntity) {
            SerieEntity se = (SerieEntity) details;
            FavoritesManager fm = FavoritesManager.getInstance(this);
            fm.toggleSerie(se.seriesId, new ResultConsumer2(this, fm, se, 6));
            return true;
        } else if (details instanceof ChaineTVEntity) {
            ChaineTVEntity ce = (ChaineTVEntity) details;
            FavoritesManager fm = FavoritesManager.getInstance(this);
            fm.toggleChannel(ce.id, new ResultConsumer2(this, fm, ce, 4));
            return true;
        }
        return false;
    }

    /**
     * Actor results and Person objects open the actor details screen; anything else goes to the
     * grid adapter's showItem.
     */
    public final void openItem(Object item) {
        if (item instanceof SearchResult && "actor".equals(((SearchResult) item).type)) {
            openActorDetails((SearchResult) item);
            return;
        }
        if (item instanceof Person) {
            openActorDetails(toActorItem((Person) item));
            return;
        }
        if (resultsAdapter != null) {
            resultsAdapter.showItem(item);
        }
    }

    public final boolean isActorFilter() {
        return "actors".equals(searchFilter);
    }

    /**
     * The Actors filter is offered only with an active user and when
     * TmdbApi.hasNoApiKeyRequirement() is true. Focus links between Programs, Actors and the mode
     * button are rewired to skip the hidden button.
     */
    public final void updateActorFilterState(long userId) {
        if (filterActors == null || filterPrograms == null || searchModeButton == null) return;
        boolean enabled = userId != -1L && TmdbApi.hasNoApiKeyRequirement();
        if (filterActors != null && filterPrograms != null && searchModeButton != null) {
            filterActors.setVisibility(enabled ? View.VISIBLE : View.GONE);
            filterPrograms.setNextFocusRightId(enabled ? R.id.filterActors : R.id.searchModeButton);
            searchModeButton.setNextFocusLeftId(enabled ? R.id.filterActors : R.id.filterPrograms);
            // When actors become unavailable while that filter is active, clicking All runs the
            // normal filter listener. The direct assignment is used only when that button is
            // missing.
            if (!enabled && isActorFilter()) {
                if (filterAll != null) {
                    filterAll.performClick();
                } else {
                    searchFilter = "all";
                    updateFilterButtons();
                }
            }
        }
    }

    /**
     * Met à jour l'affichage du libellé du bouton de mode de recherche
     */
    public final void updateModeButtonLabel() {
        String modeLabel;
        switch (sortField) {
            case "title":
                modeLabel = getString(R.string.ui_titre);
                break;
            case "description":
                modeLabel = getString(R.string.ui_description);
                break;
            case "all":
                modeLabel = getString(R.string.ui_titre_desc);
                break;
            default:
                modeLabel = getString(R.string.ui_titre);
                break;
        }

        if (searchModeButton != null) {
            searchModeButton.setContentDescription(getString(R.string.ui_mode_de_recherche) + ": " + modeLabel);
            searchModeButton.setText(modeLabel);
        }
    }

    /**
     * Reapplies the configured text size to the search field and the empty message, scales the
     * loader and empty-state views, and redraws both adapters, so a size changed elsewhere shows
     * on return.
     */
    @Override
    public final void onAfterStart() {
        TextSize size = AppUtils.getUiTextSize(this);
        EditText searchEditText = findFirstEditText(searchView);
        AppUtils.applyTextSizeWithConfig(searchEditText, size, 3);
        AppUtils.applyTextSizeWithConfig(emptyMessageView, size, 2);
        if (loadingContainer != null) {
            AppUtils.applyScaleToViews(loadingContainer, size);
        }
        if (emptyStateContainer != null) {
            AppUtils.applyScaleToViews(emptyStateContainer, size);
        }
        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
        if (keywordAdapter != null) {
            keywordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads one actor page at a time; SearchPageFunction decides whether to continue, passing the
     * growing accumulator along. The scan stops when the request is stale, the last known page is
     * passed, the target count is reached, or pageOffset reaches scanLimit. For example, a first
     * batch stops at 8 actors or after 20 pages.
     */
    public final CompletableFuture<ArrayList<SearchResult>> searchActorsPage(long requestId, long userId,
            java.util.List<Long> playlistIds, String queryText, ArrayList<SearchResult> acc,
            int pageOffset, int scanLimit, int targetCount) {
        if (!isActiveRequest(requestId)) {
            return CompletableFuture.completedFuture(acc);
        }
        if (maxPage > 0 && startPage > maxPage) {
            return CompletableFuture.completedFuture(acc);
        }
        if (targetCount > 0 && acc.size() >= targetCount) {
            return CompletableFuture.completedFuture(acc);
        }
        if (scanLimit > 0 && pageOffset >= scanLimit) {
            return CompletableFuture.completedFuture(acc);
        }

        // The language tag comes from this activity's locale, and the page read is the shared
        // startPage field, not the offset.
        String language = getCurrentLocale().toLanguageTag();
        int actorPage = startPage;

        return CompletableFuture.supplyAsync(
                new ActorSearchSupplier(searchRepository, actorPage, queryText, language, playlistIds, userId),
                searchRepository.executor).thenCompose(new SearchPageFunction(
                this,
                requestId,
                acc,
                pageOffset,
                actorPage,
                scanLimit,
                targetCount,
                userId, playlistIds, queryText));
    }

    /**
     * In sectioned mode it only makes sure the vertical manager is attached and redraws the
     * sections; in grid mode it recomputes the columns.
     */
    public final void updateResultsLayout() {
        if (actorMode) {
            if (topSnappingLayoutManager == null) {
                topSnappingLayoutManager = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
            }
            if (resultsRecycler.getLayoutManager() != topSnappingLayoutManager) {
                resultsRecycler.setLayoutManager(topSnappingLayoutManager);
            }
            if (actorsAdapter != null) {
                actorsAdapter.notifyDataSetChanged();
            }
            return;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int rootHeight = findViewById(R.id.globalSearchView).getRootView().getHeight();
        int keywordsHeight = keywordsRecycler.getVisibility() == View.VISIBLE ? keywordsRecycler.getHeight() : 0;
        View filterContainer = findViewById(R.id.filterContainer);
        int filterHeight = filterContainer != null ? filterContainer.getHeight() : 0;

        // Nombre de colonnes selon la largeur d'une carte (au moins 2, au plus 6 pour les acteurs)
        int cardWidth = getResources().getDimensionPixelSize(
                isActorFilter() ? R.dimen.search_actor_card_width : R.dimen.search_card_width);
        // Columns are the screen width divided by the card width, with at least 2, and at most 6
        // for actors. For example, 1920 px with 240 px actor cards gives 8, capped to 6; 500 px
        // with 300 px cards gives 1, raised to 2.
        int foundSpanCount = Math.max(2, screenWidth / cardWidth);
        if (isActorFilter()) {
            foundSpanCount = Math.min(6, foundSpanCount);
        }

        if (resultsRecycler.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) resultsRecycler.getLayoutManager()).setSpanCount(foundSpanCount);
        }

        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Down from the filter or mode buttons: focus moves into the shown results (the first card,
     * or the list itself while no card is laid out). False when no results are shown, so the
     * default focus search handles the key.
     */
    public final boolean handleDownKey() {
        if (resultsRecycler == null || resultsRecycler.getVisibility() != View.VISIBLE
                || resultsRecycler.getAdapter() == null || resultsRecycler.getAdapter().getItemCount() == 0) {
            return false;
        }
        // Returns null while position 0 is not laid out, and the list then takes focus itself.
        RecyclerView.ViewHolder first = resultsRecycler.findViewHolderForAdapterPosition(0);
        if (first != null && first.itemView.requestFocus()) {
            return true;
        }
        return resultsRecycler.requestFocus();
    }

    /** Center / Enter on the voice button starts voice search, like a click. */
    public final void handleConfirmKey() {
        if (voiceSearchButton != null && voiceSearchButton.getVisibility() == View.VISIBLE) {
            voiceSearchButton.performClick();
        }
    }

    /** Load of the visible results posted after the list came to rest (cancelled on the next scroll). */
    public Runnable pendingVisibleLoad;

    /**
     * Next page of one section of the "all" search, asked by a section row scrolled near its end.
     * Nothing happens outside the sectioned mode, without a current query, while the section is
     * loading or when it has no more pages. The page index is the section's count (next page).
     */
    public final void loadMoreSection(FilmKey key) {
        // Scroll callbacks can come after a mode switch or a reset, so the mode, section and query
        // are all checked again here.
        if (!actorMode || !"all".equals(searchFilter)) return;
        SearchEntry section = sectionsByKey.get(key);
        if (section == null || section.loading || !section.hasMore) return;
        String query = currentQuery == null ? "" : currentQuery.trim();
        if (query.isEmpty()) return;
        long userId = SessionManager.getInstance(this).getActiveUserId();
        List<Long> playlistIds = getSelectedPlaylistIds();
        if (userId == -1 || playlistIds.isEmpty()) return;
        // The loading flag is set before submitting, so repeated near-end scroll callbacks do not
        // queue a second load of the same page.
        section.loading = true;
        if (actorsAdapter != null) {
            actorsAdapter.refreshSection(key);
        }
        try {
            // Carries the current cancel value and active id, so a newer search makes this page
            // stale. The final argument is 1, where the first page in performSearch passes 0.
            actorExecutor.execute(new SectionLoadRunnable(this, cancelCounter.get(), activeRequestId, userId,
                    new ArrayList<>(playlistIds), query, key, section.count, 1));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // The executor is shut down once the screen is destroyed.
            section.loading = false;
        }
    }

    /** Id of the search now running (the active request id). */
    public final long getCurrentSearchId() {
        return activeRequestId;
    }

    /** searchId is still the active search and the screen is in sectioned "all" mode. */
    public final boolean isCurrentSearch(long searchId) {
        return isActiveRequest(searchId) && actorMode && "all".equals(searchFilter);
    }

    /** Paging state of each section of the "all" search, backed by its entry in sectionsByKey. */
    public final LinkedHashMap<FilmKey, app.ui.SectionState> getSectionStates() {
        // A new map is built on each call. It keeps the section order of sectionsByKey and wraps
        // each entry in a new SectionState.
        LinkedHashMap<FilmKey, app.ui.SectionState> states = new LinkedHashMap<>();
        for (java.util.Map.Entry<FilmKey, SearchEntry> e : sectionsByKey.entrySet()) {
            states.put(e.getKey(), new app.ui.SectionState(e.getValue()));
        }
        return states;
    }

    public final List<Long> selectedPlaylistIds() {
        return getSelectedPlaylistIds();
    }

    /** Bumped on every cancellation; a section task compares its snapshot with it. */
    public final AtomicLong getSearchGeneration() {
        return cancelCounter;
    }

    /** Executor of the section loads. */
    public final ExecutorService getExecutor() {
        return actorExecutor;
    }

    /** The full-screen loader shows only while no section has arrived yet and one is loading. */
    public final void updateLoadingState() {
        // Once any section has loaded, this method no longer changes the loader. Before that, the
        // loader shows exactly while some section is loading; with three sections all idle and
        // none loaded it hides.
        boolean anyLoaded = false;
        boolean anyLoading = false;
        for (SearchEntry section : sectionsByKey.values()) {
            anyLoaded |= section.loaded;
            anyLoading |= section.loading;
        }
        if (!anyLoaded) {
            setLoadingVisible(anyLoading);
        }
    }
}
