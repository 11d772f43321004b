package com.albevo.wave_iptv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;

import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import app.details.CastAndCrew;
import app.details.Person;
import app.iptv.update.FetchFallback;
import app.lookup.DetailLookup;
import app.support2.LoadRequest;
import app.tmdb.FilmDetailsUpdate;
import app.tmdb.MetadataDetails;
import app.tmdb.MovieSummary;
import app.tmdb.TmdbApi;
import app.ui.ContentMoreInfoHolder;
import app.ui.ContentMoreInfoTask;
import app.ui.ContentScrollRunnable;
import app.ui.DispatchingClickListener;
import app.ui.FocusHandler;
import app.ui.MoreInfoItemAdapter;
import app.ui.ResultCallback;
import app.ui.UiTaskRunnable;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * "More info" screen of a film or series, opened from its details screen with the TMDB id and the
 * texts already known (extras extra_*). It shows the header (backdrop, poster, title, rating,
 * date, genres, duration, overview), a trailer button and a row of sections: cast, TMDB
 * recommendations, similar titles, and the matching rows of the user's playlists. Focusing a
 * section button loads it after a short delay; clicking loads it at once.
 */
public class ContentMoreInfoActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public static final int INITIAL_VALUE = 0;
    public static final String DEFAULT_VALUE = "ContentMoreInfo";

    public static final int SECTION_CAST = 0;
    public static final int SECTION_RECOMMENDATIONS = 1;
    public static final int SECTION_SIMILAR = 2;
    public static final int SECTION_LIBRARY = 3;
    /** Delay before a focused section loads, so moving across the buttons does not load each one. */
    public static final long SECTION_LOAD_DELAY_MS = 300L;

    public AppDatabase database;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final ExecutorService executor = Executors.newFixedThreadPool(2);

    // What the screen shows, from the intent.
    public String contentType;
    public String tmdbId;
    public String title;
    public String posterUrl;
    public String backdropUrl;
    public String rating;
    public String releaseDate;
    public String genres;
    public String duration;
    public long userId = -1L;
    public long playlistId = -1L;
    /** Local id of the film or series the screen was opened from; -1 when absent. */
    public long contentId = -1L;

    public View contentRoot;
    public View scrollContainer;
    public HorizontalScrollView buttonScrollView;
    public LinearLayout sectionButtons;
    public RecyclerView recyclerView;
    public TopSnappingLinearLayoutManager layoutManager;
    public ProgressBar progressBar;
    public TextView emptyView;
    public final ArrayList<Button> buttons = new ArrayList<>();
    public Button selectedButton;

    public int currentSection = SECTION_CAST;
    public int loadedSection = -1;
    public boolean pendingLoad;
    /** Bumped by every section load; a result is shown only while it is still the latest. */
    public int loadSequence;
    /** Loads the focused section once the delay has passed (ContentScrollRunnable kind 0). */
    public ContentScrollRunnable loadRunnable;

    public final HashMap<Long, String> playlistNames = new HashMap<>();
    public MoreInfoItemAdapter moviesAdapter;
    public MoreInfoItemAdapter seriesAdapter;
    public MoreInfoItemAdapter channelsAdapter;
    public MoreInfoItemAdapter castAdapter;
    public MoreInfoItemAdapter recommendationsAdapter;
    public MoreInfoItemAdapter similarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_more_info);
        database = AppDatabase.Companion.getInstance(getApplicationContext());

        Intent intent = getIntent();
        contentType = intent.getStringExtra("extra_content_type");
        tmdbId = intent.getStringExtra("extra_tmdb_id");
        title = intent.getStringExtra("extra_title");
        posterUrl = intent.getStringExtra("extra_poster_url");
        backdropUrl = intent.getStringExtra("extra_backdrop_url");
        rating = intent.getStringExtra("extra_rating");
        releaseDate = intent.getStringExtra("extra_release_date");
        genres = intent.getStringExtra("extra_genres");
        Object durationExtra = intent.getExtras() != null ? intent.getExtras().get("extra_duration") : null;
        duration = durationExtra != null ? String.valueOf(durationExtra) : null;
        userId = intent.getLongExtra("extra_user_id", -1L);
        playlistId = intent.getLongExtra("extra_playlist_id", -1L);
        Object sourceId = intent.getExtras() != null ? intent.getExtras().get("extra_source_content_id") : null;
        if (sourceId instanceof Number) contentId = ((Number) sourceId).longValue();

        contentRoot = findViewById(R.id.contentMoreInfoRoot);
        buttonScrollView = findViewById(R.id.hsvMoreInfoSections);
        scrollContainer = buttonScrollView;
        sectionButtons = findViewById(R.id.llMoreInfoSections);
        recyclerView = findViewById(R.id.rvMoreInfoItems);
        progressBar = findViewById(R.id.pbMoreInfoLoading);
        emptyView = findViewById(R.id.tvMoreInfoEmpty);
        layoutManager = new TopSnappingLinearLayoutManager(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        loadRunnable = new ContentScrollRunnable(this, 0);
        ContentMoreInfoHolder holder = new ContentMoreInfoHolder(this);
        castAdapter = new MoreInfoItemAdapter(holder);
        recommendationsAdapter = new MoreInfoItemAdapter(holder);
        similarAdapter = new MoreInfoItemAdapter(holder);
        moviesAdapter = new MoreInfoItemAdapter(holder);
        seriesAdapter = new MoreInfoItemAdapter(holder);
        channelsAdapter = new MoreInfoItemAdapter(holder);

        bindHeader();
        addSectionButton(R.string.more_info_section_cast, SECTION_CAST);
        addSectionButton(R.string.more_info_section_recommendations, SECTION_RECOMMENDATIONS);
        addSectionButton(R.string.more_info_section_similar, SECTION_SIMILAR);
        addSectionButton(R.string.more_info_section_library, SECTION_LIBRARY);

        Button trailerButton = findViewById(R.id.btnMoreInfoTrailer);
        trailerButton.setOnClickListener(new ContentMoreInfoTask(this, ContentMoreInfoTask.TRAILER));

        loadPlaylistNames();
        if (!buttons.isEmpty()) {
            setSelectedButton(buttons.get(0));
            buttons.get(0).requestFocus();
        }
        loadSection(SECTION_CAST);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }

    public final boolean isMovie() {
        return "MOVIE".equalsIgnoreCase(contentType);
    }

    /** TMDB media kind as the lookups take it: 1 = movie, 2 = tv. */
    public final int mediaKind() {
        return isMovie() ? 1 : 2;
    }

    public final void bindHeader() {
        ((TextView) findViewById(R.id.tvMoreInfoTitle)).setText(title == null ? "" : title);
        StringBuilder meta = new StringBuilder();
        for (String part : new String[]{rating, releaseDate, genres, duration}) {
            if (TextUtils.isEmpty(part) || "null".equals(part)) continue;
            if (meta.length() > 0) meta.append("  •  ");
            meta.append(part);
        }
        ((TextView) findViewById(R.id.tvMoreInfoMeta)).setText(meta);
        ImageView poster = findViewById(R.id.ivMoreInfoPoster);
        if (!TextUtils.isEmpty(posterUrl)) Glide.with(this).load(posterUrl).into(poster);
        ImageView backdrop = findViewById(R.id.ivMoreInfoBackdrop);
        if (!TextUtils.isEmpty(backdropUrl)) Glide.with(this).load(backdropUrl).into(backdrop);
        // The overview comes from TMDB in the device language.
        executor.execute(new ContentMoreInfoTask(this, ContentMoreInfoTask.OVERVIEW));
    }

    /** Runs on the executor: the overview of the title, shown on the main thread. */
    public final void fetchOverview() {
        if (TextUtils.isEmpty(tmdbId) || !TmdbApi.hasNoApiKeyRequirement()) return;
        String language = Locale.getDefault().toLanguageTag();
        String overview;
        if (isMovie()) {
            FilmDetailsUpdate details = TmdbApi.fetchMovieDetails(tmdbId, language, null, language);
            overview = details.overview;
        } else {
            MetadataDetails details = TmdbApi.fetchTvDetails(tmdbId, language, null, language);
            overview = details.overview;
        }
        if (!TextUtils.isEmpty(overview)) {
            mainHandler.post(new ContentMoreInfoTask(this, ContentMoreInfoTask.SHOW_OVERVIEW, overview));
        }
    }

    public final void showOverview(String overview) {
        if (isFinishing() || isDestroyed()) return;
        ((TextView) findViewById(R.id.tvMoreInfoOverview)).setText(overview);
    }

    public final void addSectionButton(int titleRes, int section) {
        Button button = new Button(this);
        button.setText(titleRes);
        button.setFocusable(true);
        button.setOnFocusChangeListener(new FocusHandler(this, button, section));
        button.setOnClickListener(new DispatchingClickListener(this, button, section, 1));
        sectionButtons.addView(button);
        buttons.add(button);
    }

    /** Marks button as the focused one of the row (the others lose the mark). */
    public final void highlightButton(Button button) {
        for (Button b : buttons) {
            b.setActivated(b == button);
        }
    }

    /** Marks button as the section shown. */
    public final void setSelectedButton(Button button) {
        selectedButton = button;
        for (Button b : buttons) {
            b.setSelected(b == button);
        }
    }

    /** A section got focus: it is loaded after a short delay, unless focus moves on first. */
    public final void selectSection(int section) {
        if (section < 0) return;
        currentSection = section;
        handler.removeCallbacks(loadRunnable);
        if (section == loadedSection) {
            pendingLoad = false;
            return;
        }
        pendingLoad = true;
        handler.postDelayed(loadRunnable, SECTION_LOAD_DELAY_MS);
    }

    /** Shows section now (a click on its button). */
    public final void loadSection(int section) {
        if (section < 0) return;
        handler.removeCallbacks(loadRunnable);
        pendingLoad = false;
        currentSection = section;
        loadContent();
    }

    /** Loads the current section: cached adapters show at once, the others are fetched. */
    public final void loadContent() {
        int section = currentSection;
        loadedSection = section;
        int sequence = ++loadSequence;
        MoreInfoItemAdapter adapter = adapterFor(section);
        recyclerView.setAdapter(adapter);
        recyclerView.post(new ContentScrollRunnable(this, 1));
        if (adapter.getItemCount() > 0) {
            showState(false, false);
            return;
        }
        showState(true, false);
        CompletableFuture<?> future;
        switch (section) {
            case SECTION_CAST:
                future = CompletableFuture
                        .supplyAsync(new DetailLookup(tmdbId, Locale.getDefault().toLanguageTag(), mediaKind(), 0), executor)
                        .exceptionally(new FetchFallback(4))
                        .thenApply(ContentMoreInfoActivity::castOf);
                break;
            case SECTION_RECOMMENDATIONS:
                future = CompletableFuture.supplyAsync(new ContentMoreInfoTask(this, ContentMoreInfoTask.RECOMMENDATIONS), executor)
                        .exceptionally(new FetchFallback(5));
                break;
            case SECTION_SIMILAR:
                future = CompletableFuture.supplyAsync(new ContentMoreInfoTask(this, ContentMoreInfoTask.SIMILAR), executor)
                        .exceptionally(new FetchFallback(6));
                break;
            default:
                future = CompletableFuture.supplyAsync(new ContentMoreInfoTask(this, ContentMoreInfoTask.LIBRARY), executor)
                        .exceptionally(new FetchFallback(2));
                break;
        }
        future.thenAccept(new ContentMoreInfoTask(this, section, sequence));
    }

    public static List<?> castOf(Object credits) {
        return credits instanceof CastAndCrew ? ((CastAndCrew) credits).cast : Collections.emptyList();
    }

    /** Runs on the main thread with the items of a section load. */
    public final void showSectionItems(int section, int sequence, List<?> items) {
        if (isFinishing() || isDestroyed()) return;
        MoreInfoItemAdapter adapter = adapterFor(section);
        adapter.setItems(items);
        if (sequence != loadSequence) return;
        showState(false, adapter.getItemCount() == 0);
    }

    public final void showState(boolean loading, boolean empty) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public final MoreInfoItemAdapter adapterFor(int section) {
        switch (section) {
            case SECTION_CAST:
                return castAdapter;
            case SECTION_RECOMMENDATIONS:
                return recommendationsAdapter;
            case SECTION_SIMILAR:
                return similarAdapter;
            default:
                return isMovie() ? moviesAdapter : seriesAdapter;
        }
    }

    /** Runs on the executor: a TMDB list ("recommendations" or "similar") as entries. */
    public final List<LoadRequest> fetchTmdbList(String list) {
        if (TextUtils.isEmpty(tmdbId) || !TmdbApi.hasNoApiKeyRequirement()) return Collections.emptyList();
        String path = (isMovie() ? "movie/" : "tv/") + tmdbId.trim() + "/" + list;
        List<MovieSummary> summaries = TmdbApi.fetchMediaList(path, Locale.getDefault().toLanguageTag());
        ArrayList<LoadRequest> out = new ArrayList<>();
        for (MovieSummary s : summaries) {
            out.add(new LoadRequest(String.valueOf(s.id), s.title, s.overview, s.releaseDate, s.voteAverage,
                    s.posterPath, s.backdropPath, null, null, false, mediaKind(), localMatches(String.valueOf(s.id))));
        }
        return out;
    }

    /** Runs on the executor: the user's films or series that carry tmdbId (playlist rows). */
    public final List<?> localMatches(String id) {
        if (database == null || TextUtils.isEmpty(id) || userId < 0) return Collections.emptyList();
        if (isMovie()) {
            if (playlistId < 0) return Collections.emptyList();
            ArrayList<String> keys = new ArrayList<>();
            keys.add(id.trim());
            return database.getFilmDao().listByIdsFiltered(userId, playlistId, keys);
        }
        return database.getSerieDao().findByTmdbId(userId, id.trim());
    }

    /** Loads the names of the user's playlists; shown under local rows. */
    public final void loadPlaylistNames() {
        executor.execute(new ContentMoreInfoTask(this, ContentMoreInfoTask.PLAYLISTS));
    }

    /** Runs on the executor. */
    public final void fetchPlaylistNames() {
        if (database == null || userId < 0) return;
        List<?> playlists = database.getPlaylistDao().getPlaylistsForUser(userId);
        mainHandler.post(new UiTaskRunnable(this, playlists, 5));
    }

    /**
     * Opens a TMDB entry: with no local row the "not in your playlists" message shows; otherwise
     * the row of the current playlist is preferred, else the first one.
     */
    public static void openRequest(ContentMoreInfoActivity activity, LoadRequest request) {
        if (request == null || request.entities.isEmpty()) {
            activity.showUnavailable();
            return;
        }
        Object chosen = request.entities.get(0);
        for (Object entity : request.entities) {
            long entityPlaylist = entity instanceof FilmEntity ? ((FilmEntity) entity).playlistId
                    : entity instanceof SerieEntity ? ((SerieEntity) entity).addedAt : -1L;
            if (entityPlaylist == activity.playlistId) {
                chosen = entity;
                break;
            }
        }
        activity.openContent(chosen);
    }

    /** Opens a card: a person's page, a film's or series' details, or a TMDB entry. */
    public final void openContent(Object item) {
        if (item instanceof LoadRequest) {
            openRequest(this, (LoadRequest) item);
        } else if (item instanceof Person) {
            Person person = (Person) item;
            Intent intent = new Intent(this, ActorDetailsActivity.class);
            intent.putExtra("extra_actor_id", String.valueOf(person.id));
            intent.putExtra("extra_actor_name", person.name);
            String profileUrl = TmdbApi.buildImageUrl("w342", person.profilePath);
            if (!TextUtils.isEmpty(profileUrl)) {
                intent.putExtra("extra_actor_profile_url", profileUrl);
            }
            startActivity(intent);
        } else if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            executor.execute(new androidx.media3.exoplayer.audio.h_2(this, film, 3, film.playlistId, userId));
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            executor.execute(new androidx.media3.exoplayer.audio.h_2(this, serie, 4, serie.addedAt, userId));
        } else {
            showUnavailable();
        }
    }

    public final void showUnavailable() {
        AppUtils.makeToast(this, getString(R.string.more_info_not_in_playlists), Toast.LENGTH_SHORT).show();
    }

    /** The shown title as an entry (for the trailer lookup). */
    public final LoadRequest currentRequest() {
        return new LoadRequest(tmdbId, title, null, releaseDate, 0d, posterUrl, backdropUrl, null, null,
                false, mediaKind(), Collections.emptyList());
    }

    /** Looks the trailer up on TMDB; the result goes through ResultCallback kind 0. */
    public final void playTrailer() {
        LoadRequest request = currentRequest();
        CompletableFuture.supplyAsync(new ContentMoreInfoTask(this, ContentMoreInfoTask.TRAILER), executor)
                .whenComplete(new ResultCallback(this, request, 0));
    }

    /** Runs on the executor: the YouTube key of the title's trailer, or null. */
    public final String fetchTrailerKey() {
        if (TextUtils.isEmpty(tmdbId) || !TmdbApi.hasNoApiKeyRequirement()) return null;
        String language = Locale.getDefault().toLanguageTag();
        return isMovie() ? TmdbApi.fetchMovieDetails(tmdbId, language, null, language).trailerKey
                : TmdbApi.fetchTvDetails(tmdbId, language, null, language).trailerKey;
    }

    /** "title trailer" for a YouTube search; null for a blank title. */
    public final String buildSearchQuery(String requestTitle) {
        if (TextUtils.isEmpty(requestTitle)) return null;
        return requestTitle.trim() + " " + getString(R.string.search_trailer);
    }

    /** Opens the trailer in the YouTube app when there is one, else in a browser. */
    public final void openTrailer(Uri webUri, Uri appUri, String searchQuery) {
        if (appUri != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, appUri));
                return;
            } catch (ActivityNotFoundException e) {
                Log.d(DEFAULT_VALUE, "No YouTube app for " + appUri);
            }
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        } catch (ActivityNotFoundException e) {
            Log.w(DEFAULT_VALUE, "No viewer for trailer " + webUri + " (" + searchQuery + ")");
            onTrailerUnavailable();
        }
    }

    public final void onTrailerUnavailable() {
        if (isFinishing() || isDestroyed()) return;
        AppUtils.makeToast(this, getString(R.string.toast_trailer_not_available), Toast.LENGTH_SHORT).show();
    }
}
