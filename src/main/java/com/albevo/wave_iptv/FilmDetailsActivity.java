/*
 * Shows one film's details screen. onCreate checks the Intent's film, user and playlist ids and
 * finishes on any gap. It then draws what the passed FilmEntity already holds and starts
 * background loads for provider details, TMDB images, ratings and trailer, watch progress and
 * favourite state. Helper tasks and consumers receive this activity and work through its public
 * fields and methods, so state is shared across a four-thread pool and the main thread, with
 * volatile flags and an AtomicBoolean keeping each load to one at a time. applyFilmData merges
 * TMDB overrides over the entity's values; displayFilmDetails, updateRatings and the image loaders
 * redraw from the merged fields.
 */
package com.albevo.wave_iptv;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.auth.SessionManager;
import app.chooser.ChooserCallback;
import androidx.core.content.ContextCompat;
import app.dialog.AppDialog;
import app.dialog.DialogBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.util.BackdropTransformation;
import com.bumptech.glide.load.MultiTransformation;
import app.lookup.ErrorMapper;
import app.common.ActivityHost;
import app.tmdb.ApiClient;
import app.tmdb.RatingsApi;
import app.tmdb.TmdbApi;
import app.ui.ClickDispatcher;
import app.ui.CompletionCallback;
import app.ui.DetailsViewTask;
import app.ui.DialogDismissListener;
import app.ui.ErrorHandler;
import app.ui.FailureHandler;
import app.ui.FavoriteCheckTask;
import app.ui.FavoritesManager;
import app.ui.FilmDetailsClickListener;
import app.ui.FilmLayoutState;
import app.ui.FilmSyncTask;
import app.ui.FocusRunnable;
import app.ui.MetadataConsumer;
import app.ui.MetadataSupplier;
import app.ui.PosterListener;
import app.ui.ProgressSupplier;
import app.ui.ProgressValue;
import app.ui.StringTriple;
import app.ui.TrailerTask;
import app.ui.FilmDetailsTask;
import app.util.AppUtils;
import app.util.CacheHolder;
import app.util.TopCropTransformation;
import app.util.TextSize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilmDetailsActivity extends BaseActivity {

    private static final String TAG = "FilmDetailsActivity";

    /**
     * Zero serves as the delay for the transition guard posted in onCreate and as the lower bound
     * when the captured poster width and info margin are put back.
     */
    public static final int DEFAULT_ZERO = 0;

    // Helpers de création IdAPI (OMDb/TMDb)
public static ApiClient createIdApi(String accessToken, String accountId, String newToken) {
    // Returns null without trying when any of the three values is empty, and also when the
    // ApiClient constructor throws, after logging a warning; the callers then queue a database
    // task in place of the provider request.
    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(newToken)) {
        return null;
    }
    try {
        return new ApiClient(accessToken, accountId, newToken);
    } catch (Exception ex) {
            Log.w(TAG, "createIdApi: impossible d'instancier IdAPI", ex);
        return null;
    }
}

    /**
     * Fixed pool of four threads created in onCreate; database, credential and TMDB tasks of this
     * screen run here, but the provider request in loadDetailsFromApi does not. onDestroy shuts it
     * down, after which new submissions are rejected.
     */
    public ExecutorService executor;
    /**
     * Main-thread handler created in onCreate, separate from mainHandler; startEnterTransitionOnce
     * and onDestroy clear only mainHandler, not this one.
     */
    public Handler handler;


    /**
     * Set in onCreate from the "selected_film" Parcelable extra; onCreate finishes the activity
     * when it is absent, so later methods mostly only guard against null.
     */
    public FilmEntity filmEntity;
    /**
     * Copied from the entity by applyFilmData; getLookupTitle prefers originalTitle, while
     * playTrailer builds its YouTube search from title.
     */
    public String title, originalTitle;

    /**
     * -1 means unknown: onCreate fills both from the Intent, then from the active session, and
     * finishes if either is still -1; the background syncs and the credential load check for -1
     * before running.
     */
    public long userId = -1, playlistId = -1;
    /**
     * Server URL, user name and password of the playlist. It is volatile because
     * loadPlaylistCredentialsFromDb writes it on a worker thread while getCredentials reads it on
     * the main thread; once set, getCredentials returns it without looking further.
     */
    public volatile StringTriple credentials;
    /**
     * requestPlaylistCredentials flips it with compareAndSet, so at most one credential load is
     * queued while it is set.
     */
    public final AtomicBoolean fetchingCredentials = new AtomicBoolean(false);

    // --- UI Components ---
    public ImageView posterImage;       // Poster principal (miniature)
    public ImageView backgroundPoster;  // Poster en fond (image principale)
    /**
     * Full-screen overlay inflated in onCreate over android.R.id.content, then removed from its
     * parent and nulled once the first data has been drawn.
     */
    public android.view.View loadingView; // Vue de chargement (en overlay)
    public ImageView titleLogo;         // Logo du film
    /**
     * Card holding posterImage; setPosterCardVisible(false) makes it invisible and 1 px wide when
     * the full-screen backdrop is shown.
     */
    public android.view.View posterCard;
    /**
     * Its background drawable is swapped between two gradients by setGradientMode.
     */
    public android.view.View gradientOverlay;
    public TextView titleView;
    public ViewGroup filmInfoContainer;
    public TextView releaseDateView;
    public TextView durationView;
    public TextView genresView;
    public TextView castView;
    /**
     * Made focusable and clickable in onCreate; onResume either resumes its scrolling or puts it
     * back at the top.
     */
    public AutoScrollTextView summaryView;
    /**
     * Hidden by updateRatings when none of the four rating items ends up visible.
     */
    public android.view.View ratingsRow;
    public android.view.View tmdbRatingItem;
    public android.view.View imdbRatingItem;
    public android.view.View rottenRatingItem;
    public android.view.View metacriticRatingItem;
    public TextView filmNoteValue;
    public TextView imdbRatingValue;
    public TextView rottenRatingValue;
    public TextView metacriticRatingValue;
    /**
     * Colour and progress of each gauge are set by bindRating from the score of its rating.
     */
    public CircularProgressIndicator tmdbRatingGauge;
    public CircularProgressIndicator imdbRatingGauge;
    public CircularProgressIndicator rottenRatingGauge;
    public CircularProgressIndicator metacriticRatingGauge;
    /**
     * Text and star icon follow isFavorite through updateFavoriteButton.
     */
    public MaterialButton favoriteButton;
    public MaterialButton trailerButton;
    /**
     * Its label, Watch or Resume with a percentage, comes from updateWatchProgress; onCreate gives
     * it the initial focus.
     */
    public MaterialButton watchButton;
    public MaterialButton moreInfoButton;

    /**
     * Read by onResume: true resumes the summary's scrolling, false scrolls it back to the top and
     * posts FilmDetailsTask kind 7.
     */
    public boolean autoScrollEnabled = false;
    /**
     * Stored favourite state, filled by the background check started in onCreate and returned to
     * the caller by sendResult.
     */
    public boolean isFavorite = false;

    // URLs extra
    public String backdropUrl, logoUrl;
    /**
     * posterUrl holds a TMDB backdrop distinct from the cover; when the background URL equals it,
     * loadPoster switches to the full-screen layout. ratingsKey and the *Override fields take
     * priority over the entity's own values in applyFilmData.
     */
    public String posterUrl, ratingsKey, summaryOverride, releaseDateOverride;
    public String genresOverride, directorOverride, castOverride, durationOverride;
    /**
     * True while a provider details request runs; loadDetailsFromApi and fetchMetadataFromApi
     * start nothing while it is set.
     */
    public volatile boolean detailsLoading = false;
    // Avec la recherche TMDB active et un id valide, les détails locaux sont masqués
    public boolean quickLayout = false;
    /**
     * TMDB id kept as text; hasValidTmdbId rejects blank, "0" and "null".
     */
    public String tmdbId;
    public String titleLogoUrl;
    /**
     * Provider client, built once from the credentials and reused by later provider requests.
     */
    public ApiClient idApi;
    /**
     * Source of the imdb, rotten and metacritic values read by updateRatings; while null, those
     * three rating items are hidden.
     */
    public ActivityHost externalRatings;
    /**
     * With lastMetadataTmdbId it keeps fetchMissingDetails from running two TMDB metadata requests
     * at once or asking again for the id already requested.
     */
    public volatile boolean metadataLoading = false;
    public String lastMetadataTmdbId;
    /**
     * Lets fetchMissingDetails call the provider only once when no TMDB id is known;
     * searchDetailsFallback clears it to allow one more try.
     */
    public boolean noIdFetchAttempted = false;
    /**
     * The trailer lookup is skipped while this is set, and also while lastTrailerTmdbId still
     * equals tmdbId.
     */
    public volatile boolean trailerLoading = false;
    public String lastTrailerTmdbId;
    /**
     * Both stay -1 until onCreate reads them from the layout params, so the width and start margin
     * can be put back after setPosterCardVisible(false) overwrote them with 1 and 0.
     */
    public int posterCardWidth = -1;
    public int infoMarginStart = -1;
    /**
     * startEnterTransitionOnce and onDestroy remove every message on this handler, not only the
     * guard task.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()); // garde anti-blocage pour forcer l'anim d'entrée

    // URL HD de fallback (poster)
    public String fallbackImageUrl;
    /**
     * Cover shown in posterImage, as resolved by resolveCoverUrl; when it is empty,
     * loadPosterImage clears that view instead of loading.
     */
    public String coverUrl;
    public AppDatabase database;
    /**
     * Values shown by displayFilmDetails, each set by applyFilmData to the non-blank override or
     * else the entity's field.
     */
    public String genres, releaseDate, director, cast, duration;
    public String summary;
    public String rating;
    public String trailerUrl;

    // Conserver une référence au poster miniature déjà chargé (utilisé comme preload transition)
    public BitmapDrawable posterDrawable;
    // Indique si l'on a déjà lancé startPostponedEnterTransition pour éviter doublon
    public boolean transitionStarted = false;

    /**
     * Searches the keys tmdb_id, tmdbId and tmdb in that order: first as string extras, then as
     * strings and then ints in the "data" bundle, then as int and finally as long extras. Numbers
     * of zero or less count as absent. Ints and longs are both tried because a typed Bundle getter
     * returns the default when the stored value has another type. Example: only a long extra
     * tmdbId of 550 gives "550". A whitespace-only string is not empty, so it stops the search and
     * ends as null after trimming.
     */
    public static String getTmdbIdFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String id = intent.getStringExtra("tmdb_id");
        if (TextUtils.isEmpty(id)) {
            id = intent.getStringExtra("tmdbId");
        }
        if (TextUtils.isEmpty(id)) {
            id = intent.getStringExtra("tmdb");
        }
        if (TextUtils.isEmpty(id)) {
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                id = data.getString("tmdb_id");
                if (TextUtils.isEmpty(id)) {
                    id = data.getString("tmdbId");
                }
                if (TextUtils.isEmpty(id)) {
                    id = data.getString("tmdb");
                }
                if (TextUtils.isEmpty(id)) {
                    int intId = data.getInt("tmdb_id", 0);
                    if (intId <= 0) {
                        intId = data.getInt("tmdbId", 0);
                    }
                    if (intId <= 0) {
                        intId = data.getInt("tmdb", 0);
                    }
                    if (intId > 0) {
                        id = String.valueOf(intId);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(id)) {
            int intExtra = intent.getIntExtra("tmdb_id", 0);
            if (intExtra <= 0) {
                intExtra = intent.getIntExtra("tmdbId", 0);
            }
            if (intExtra <= 0) {
                intExtra = intent.getIntExtra("tmdb", 0);
            }
            if (intExtra > 0) {
                id = String.valueOf(intExtra);
            }
        }
        if (TextUtils.isEmpty(id)) {
            long longExtra = intent.getLongExtra("tmdb_id", 0L);
            if (longExtra <= 0L) {
                longExtra = intent.getLongExtra("tmdbId", 0L);
            }
            if (longExtra <= 0L) {
                longExtra = intent.getLongExtra("tmdb", 0L);
            }
            if (longExtra > 0L) {
                id = String.valueOf(longExtra);
            }
        }
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Surrounding spaces are trimmed, so " 550 " becomes "550"; a value made only of spaces
        // turns into null here.
        String trimmed = id.trim();
        return !trimmed.isEmpty() ? trimmed : null;
    }

    // Minutes -> "HH:MM:00"
    public static String formatMinutes(int minutes) {
        // Negative input is clamped to zero, so -5 gives "00:00:00"; 135 minutes is 2 h 15 min,
        // "02:15:00". Hours have no cap, so 6000 minutes gives "100:00:00". Locale.US keeps the
        // digits ASCII.
        int total = Math.max(0, minutes);
        return String.format(Locale.US, "%02d:%02d:00", total / 60, total % 60);
    }

    public static boolean isBlank(String value) {
        // Whitespace-only counts as blank here, unlike TextUtils.isEmpty, which several other
        // checks in this class use.
        return value == null || value.trim().isEmpty();
    }

    public static boolean sameUrl(String first, String second) {
        // Both URLs are normalized first, so an escaped value with backslash-slash pairs matches
        // its plain form. Two nulls, or two values that normalize to null, compare as different
        // because the first must be non-empty.
        String normalizedFirst = normalizeUrl(first);
        String normalizedSecond = normalizeUrl(second);
        return !TextUtils.isEmpty(normalizedFirst) && TextUtils.equals(normalizedFirst, normalizedSecond);
    }

    // Nettoie une URL issue de JSON (échappements, crochets, guillemets)
    public static String normalizeUrl(String url) {
        // Every backslash-slash pair becomes a slash, all square brackets and double quotes are
        // removed wherever they appear, and the rest is trimmed; for example ["\/p.jpg"] becomes
        // /p.jpg. Empty input, and a result that is empty or the word null, give null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String cleaned = url.replace("\\/", "/").replace("[", "").replace("]", "").replace("\"", "").trim();
        if (!cleaned.isEmpty() && !"[]".equals(cleaned) && !"null".equalsIgnoreCase(cleaned)) {
            return cleaned;
        }
        return null;
    }

    public static void setTitleLogoVisible(FilmDetailsActivity activity, boolean visible) {
        // Does nothing unless both the logo and the title view exist. The two are exclusive: one
        // is VISIBLE while the other is GONE, and the text title's alpha is forced back to 1 when
        // it is shown.
        if (activity.titleLogo != null && activity.titleView != null) {
            if (activity.filmInfoContainer != null) {
                // A 220 ms AutoTransition on the info container animates the swap; without the
                // container the change happens at once.
                TransitionSet transition = new AutoTransition();
                transition.setDuration(220L);
                transition.setOrdering(TransitionSet.ORDERING_TOGETHER);
                TransitionManager.beginDelayedTransition(activity.filmInfoContainer, transition);
            }
            if (visible) {
                activity.titleLogo.setVisibility(View.VISIBLE);
                activity.titleView.setVisibility(View.GONE);
            } else {
                activity.titleLogo.setVisibility(View.GONE);
                activity.titleView.setVisibility(View.VISIBLE);
                activity.titleView.setAlpha(1.0f);
            }
        }
    }

    // Ajoute jusqu'à "limit" noms distincts (insensible à la casse) d'une liste séparée par des virgules
    public static void addNames(ArrayList<String> names, HashSet<String> seen, String value, int limit) {
        // Blank values, the literal null and [] add nothing, nor does a limit of zero or less. The
        // limit counts only names actually added, so duplicates do not use it up. Example:
        // director "A, B, C" at limit 2 adds A and B; cast "b, D, E, F" at limit 3 then skips b as
        // a duplicate of B and adds D, E and F.
        if (!isBlank(value) && limit > 0) {
            String trimmed = value.trim();
            if (!"null".equalsIgnoreCase(trimmed) && !"[]".equals(trimmed)) {
                String[] parts = trimmed.split(",");
                int added = 0;
                for (String part : parts) {
                    String name = part.trim();
                    if (!name.isEmpty()) {
                        String key = name.toLowerCase(Locale.US);
                        if (!seen.contains(key)) {
                            names.add(name);
                            seen.add(key);
                            if (++added >= limit) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the enter transition is postponed and the content-transition feature
     * requested before super.onCreate and setContentView, because a window feature cannot be
     * requested once content is set. Views are bound next, then the Intent is checked, the known
     * data drawn at once, and background loads started last. A missing id or film ends in a toast
     * and finish().
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Reporter le fade d'entrée jusqu'à ce que l'image soit prête
        postponeEnterTransition();
        // Posted with zero delay, this runs on a later pass of the main loop unless
        // startEnterTransitionOnce removes it first, which the cached-thumbnail path below can do
        // within this same onCreate.
        mainHandler.postDelayed(new FilmDetailsTask(this, 4), DEFAULT_ZERO);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new android.transition.Fade().setDuration(300));
        getWindow().setExitTransition(new android.transition.Fade().setDuration(300));

        super.onCreate(savedInstanceState);

        long tOnCreateStart = System.currentTimeMillis();
        Log.d(TAG, "[PERF] onCreate START");
        
        setContentView(R.layout.film_details_screen);

        // Ajouter un overlay de chargement sur tout l'écran
        ViewGroup root = findViewById(android.R.id.content);
        // Inflated without attaching, then added last to the content root, so it covers the screen
        // until it is removed further down.
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_screen_simple, root, false);
        root.addView(loadingView);

        // Four-slot array handed to DetailsViewTask kind 24; posting it from the main thread means
        // it runs only after onCreate has returned.
        View[] tvViews = new View[4];
        new Handler(Looper.getMainLooper()).post(new DetailsViewTask(this, tvViews, 24));
        executor = Executors.newFixedThreadPool(4);
        handler = new Handler(Looper.getMainLooper());
        database = AppDatabase.getInstance(this);

        // --- Initialisation des vues ---
        posterImage = findViewById(R.id.ivFilmPoster);
        backgroundPoster = findViewById(R.id.ivBackgroundPoster);
        titleLogo = findViewById(R.id.ivFilmTitleLogo);
        posterCard = findViewById(R.id.posterCard);
        gradientOverlay = findViewById(R.id.gradientOverlay);
        titleView = findViewById(R.id.tvFilmTitle);
        filmInfoContainer = findViewById(R.id.filmInfoContainer);
        releaseDateView = findViewById(R.id.tvReleaseDate);
        genresView = findViewById(R.id.tvGenres);
        castView = findViewById(R.id.tvCast);
        summaryView = findViewById(R.id.tvSummary);
        durationView = findViewById(R.id.tvFilmDuration);
        ratingsRow = findViewById(R.id.ratingsRow);
        tmdbRatingItem = findViewById(R.id.tmdbRatingItem);
        imdbRatingItem = findViewById(R.id.imdbRatingItem);
        rottenRatingItem = findViewById(R.id.rottenRatingItem);
        metacriticRatingItem = findViewById(R.id.metacriticRatingItem);
        filmNoteValue = findViewById(R.id.tvFilmNoteValue);
        imdbRatingValue = findViewById(R.id.tvImdbRatingValue);
        rottenRatingValue = findViewById(R.id.tvRottenRatingValue);
        metacriticRatingValue = findViewById(R.id.tvMetacriticRatingValue);
        tmdbRatingGauge = findViewById(R.id.tmdbRatingGauge);
        imdbRatingGauge = findViewById(R.id.imdbRatingGauge);
        rottenRatingGauge = findViewById(R.id.rottenRatingGauge);
        metacriticRatingGauge = findViewById(R.id.metacriticRatingGauge);

        // Boutons
        watchButton = findViewById(R.id.btnWatchMovie);
        trailerButton = findViewById(R.id.btnWatchTrailer);
        favoriteButton = findViewById(R.id.btnFavorite);
        moreInfoButton = findViewById(R.id.btnMoreInfo);
        
        // Initialisation de la vue de fond
        if (titleLogo != null) {
            titleLogo.setVisibility(View.GONE);
            titleLogo.setImageDrawable(null);
        }
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }

        // Only the first reading is kept, so a later call cannot capture the 1 px width written by
        // setPosterCardVisible(false). A match_parent or wrap_content width is negative and is
        // never written back.
        if (posterCard != null && posterCardWidth < 0) {
            ViewGroup.LayoutParams params = posterCard.getLayoutParams();
            if (params != null) {
                posterCardWidth = params.width;
            }
        }
        if (filmInfoContainer != null && infoMarginStart < 0) {
            ViewGroup.LayoutParams info = filmInfoContainer.getLayoutParams();
            if (info instanceof ViewGroup.MarginLayoutParams) {
                infoMarginStart = ((ViewGroup.MarginLayoutParams) info).getMarginStart();
            }
        }
        // Starts in card layout: poster card visible, background at 60 % opacity with the card
        // gradient.
        setPosterCardVisible(true);
        setGradientMode(false);
        if (summaryView != null) {
            summaryView.setFocusable(true);
            summaryView.setFocusableInTouchMode(true);
            summaryView.setClickable(true);
            // FilmDetailsClickListener kinds: 0 summary, 1 watch, 2 trailer, 3 favourite, 4 more
            // info.
            summaryView.setOnClickListener(new FilmDetailsClickListener(this, 0));
        }
        watchButton.setOnClickListener(new FilmDetailsClickListener(this, 1));
        trailerButton.setOnClickListener(new FilmDetailsClickListener(this, 2));
        favoriteButton.setOnClickListener(new FilmDetailsClickListener(this, 3));

        if (moreInfoButton != null) {
            moreInfoButton.setOnClickListener(new FilmDetailsClickListener(this, 4));
        }

        // Activer la visibilité conditionnelle selon la clé TMDB
        updateWatchTrailerVisibility();
        
        if (watchButton != null) {
            // Posted to the button's own queue, so the focus request runs after the view is
            // attached rather than during onCreate.
            watchButton.post(new FocusRunnable(watchButton, 0));
        }

        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "[DEBUG Intent Reçu] Action: " + intent.getAction());
            Log.d(TAG, "[DEBUG Intent Reçu] filmId: " + intent.getIntExtra("filmId", -999));
            Log.d(TAG, "[DEBUG Intent Reçu] userId: " + intent.getLongExtra("userId", -999));
            Log.d(TAG, "[DEBUG Intent Reçu] playlistId: " + intent.getLongExtra("playlistId", -999));
            Log.d(TAG, "[DEBUG Intent Reçu] has selected_film? " + intent.hasExtra("selected_film"));
        } else {
            Log.e(TAG, "[DEBUG Intent Reçu] INTENT EST NULL!");
        }
        
        if (intent != null) {
            // -1 defaults mark missing values; the check below finishes the activity on any of
            // them.
            int filmId = intent.getIntExtra("filmId", -1);
            SessionManager session = SessionManager.getInstance(this);
            userId = intent.getLongExtra("userId", -1);
            playlistId = intent.getLongExtra("playlistId", -1);
            
            // Fallback
            if (userId == -1) userId = session.getActiveUserId();
            if (playlistId == -1) playlistId = session.getActivePlaylistId();

            // Si l'objet filmEntity est passé via l'Intent, l'utiliser et synchroniser IDs
            FilmEntity passedFilm = intent.getParcelableExtra("selected_film");
            if (passedFilm != null) {
                this.filmEntity = passedFilm;
                filmId = passedFilm.localId;
                // Le filmEntity peut avoir des IDs à jour
                if (passedFilm.lastPosition != -1) userId = passedFilm.lastPosition;
                if (passedFilm.durationMs != -1) playlistId = passedFilm.durationMs;
            }
            
            Log.d(TAG, "[DEBUG Post-Récup] filmId: " + filmId + ", activeUserId: " + userId + ", activePlaylistId: " + playlistId);

            // Returning right after finish() keeps every background load from starting for an
            // incomplete screen.
            if (filmId == -1 || userId == -1 || playlistId == -1) {
                Log.e(TAG, "Données invalides reçues via Intent (filmId, userId ou playlistId manquant)");
                AppUtils.makeToast(this,
                        getString(R.string.toast_error_loading_details_invalid_data),
                        android.widget.Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Queues the background credential load early; while fetchingCredentials is still set,
            // main-thread calls through getCredentials do not queue a second one.
            requestPlaylistCredentials();
            // Récupérer les images envoyées par l'Intent (si présentes)
            backdropUrl = intent.getStringExtra("backdropUrl");
            logoUrl = intent.getStringExtra("logoUrl");
            // The film's subtitle is used as a TMDB id only when the Intent gives no valid one.
            tmdbId = getTmdbIdFromIntent(intent);
            if (!hasValidTmdbId() && filmEntity != null && !TextUtils.isEmpty(filmEntity.subtitle)) {
                tmdbId = filmEntity.subtitle.trim();
            }

            // Version TMDB si la recherche est active ET qu'un TMDB id valide est connu
            quickLayout = TmdbApi.hasNoApiKeyRequirement() && hasValidTmdbId();

            if (filmEntity == null) {
                AppUtils.makeToast(this,
                        getString(R.string.toast_error_loading_movie_details),
                        android.widget.Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Poster miniature mis en cache par l'écran précédent (transition)
            CacheHolder cache = CacheHolder.INSTANCE;
            int cachedFilmId = filmEntity.localId;
            Bitmap cachedBitmap;
            synchronized (cache.cache) {
                cachedBitmap = (Bitmap) cache.cache.remove(String.valueOf(cachedFilmId));
            }
            if (cachedBitmap != null && cachedBitmap.isRecycled()) {
                cachedBitmap = null;
            }
            BitmapDrawable drawable;
            if (cachedBitmap != null) {
                drawable = new BitmapDrawable(getResources(), cachedBitmap);
                posterDrawable = drawable;
                posterImage.setImageDrawable(drawable);
                // With a thumbnail already on screen the postponed transition can start now
                // instead of waiting for the network.
                startEnterTransitionOnce();
            } else {
                posterDrawable = null;
                drawable = null;
            }

            Log.d(TAG, "onCreate - Données FilmEntity reçues: Genres="
                    + (filmEntity.genre != null ? "'" + filmEntity.genre + "'" : "null")
                    + ", Date="
                    + (filmEntity.releaseDate != null ? "'" + filmEntity.releaseDate + "'" : "null")
                    + ", Réal="
                    + (filmEntity.director != null ? "'" + filmEntity.director + "'" : "null")
                    + ", Durée="
                    + (filmEntity.duration != null ? "'" + filmEntity.duration + "'" : "null")
                    + ", Acteurs="
                    + (filmEntity.cast != null ? "'" + filmEntity.cast + "'" : "null"));

            int localFilmId = filmEntity.localId;
            Log.d(TAG, "[PERF] Affichage initial UI START (avec données Intent)");
            // The overrides are still null on this first call, so applyFilmData copies the
            // entity's own values and computes coverUrl and fallbackImageUrl; the returned change
            // flags are not needed here.
            applyFilmData(filmEntity);
            displayFilmDetails();

            // Afficher tout de suite des donnees minimales (sans attendre la DB)
            if (quickLayout) {
                // Tout masquer pour afficher un fond tres leger immediatement
                android.view.View el = findViewById(R.id.releaseDateContainer); if (el != null) el.setVisibility(View.GONE);
                el = findViewById(R.id.genresContainer); if (el != null) el.setVisibility(View.GONE);
                el = findViewById(R.id.ratingsRow); if (el != null) el.setVisibility(View.GONE);
                el = findViewById(R.id.directorContainer); if (el != null) el.setVisibility(View.GONE);
                el = findViewById(R.id.castContainer); if (el != null) el.setVisibility(View.GONE);
                if (summaryView != null) summaryView.setVisibility(View.GONE);
            }
            // In the normal layout loadPoster chooses full-screen or card mode from whether the
            // URL equals posterUrl. In the quick layout the background is loaded here only when it
            // is that TMDB backdrop itself; otherwise nothing is loaded at this point.
            if (!TextUtils.isEmpty(fallbackImageUrl)) {
                if (!quickLayout) {
                    loadPoster(fallbackImageUrl);
                } else {
                    if (!TextUtils.isEmpty(fallbackImageUrl) && !TextUtils.isEmpty(posterUrl) && TextUtils.equals(fallbackImageUrl, posterUrl)) {
                        loadPoster(fallbackImageUrl);
                    }
                }
            }
            // Déclencher le rendu de la transition (si pas déjà fait par le preload)
            startEnterTransitionOnce();
            // Afficher le double background: poster blur et poster net
            loadPosterImage(true, posterDrawable);

            // Retirer l'overlay de chargement
            if (loadingView != null) {
                // The overlay is removed from whatever parent holds it and the field nulled, so no
                // later code can touch a detached view.
                ViewGroup parent = (ViewGroup) loadingView.getParent();
                if (parent != null) {
                    parent.removeView(loadingView);
                }
                loadingView = null;
            }
            Log.d(TAG, "[PERF] Affichage initial UI terminé.");

            // In the quick layout the provider metadata request is skipped; fetchMissingDetails
            // below still runs in both layouts.
            if (!quickLayout) {
                // Lancer la récupération online pour compléter les détails du film
                fetchMetadataFromApi();
            }

            // Compléter les informations manquantes (poster/logo/détails)
            fetchMissingDetails();

            Log.d(TAG, "[PERF] Lancement tâche background (Progression/Favoris) START");
            // Watch progress is read on the executor and handed to MetadataConsumer kind 3 on the
            // main executor; FailureHandler kind 3 receives any exception from either step.
            CompletableFuture.supplyAsync(new ProgressSupplier(this, localFilmId, 0), executor)
                    .thenAcceptAsync(new MetadataConsumer(this, 3), ContextCompat.getMainExecutor(this))
                    .exceptionally(new FailureHandler(this, 3));
            // The favourite button shows the stored state (mode 0: playlist, user and film ids in that order).
            executor.execute(new FavoriteCheckTask(FavoritesManager.getInstance(this), playlistId, userId, localFilmId,
                    favorite -> { isFavorite = (Boolean) favorite; updateFavoriteButton(false); }, 0));
            Log.d(TAG, "[PERF] onCreate END: " + (System.currentTimeMillis() - tOnCreateStart) + " ms");
            return;
        }

        // Intent nul => sortie anticipée
        AppUtils.makeToast(this,
                getString(R.string.toast_error_loading_details_null_intent),
                android.widget.Toast.LENGTH_SHORT).show();
        finish();
    }

    // Appelé quand un autre écran a fini (ex: lecteur vidéo)
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled; the result code and data are ignored, so the database
        // is read again whatever the player returned.
        super.onActivityResult(requestCode, resultCode, data);
        // Requête issue du lecteur vidéo
        if (requestCode == 1001) {
            // Recharger les infos DB au retour du lecteur, en arrière-plan
            FilmEntity film = this.filmEntity;
            if (film != null && userId != -1 && playlistId != -1) {
                // FilmSyncTask kind 2 runs on the executor, keeping the database read off the main
                // thread.
                CompletableFuture.runAsync(new FilmSyncTask(this, film.localId, 2), executor);
            }
        }
    }

    /**
     * Each return to the screen re-syncs the film from the database with FilmSyncTask kind 0,
     * under the same id checks as onActivityResult, then restores the summary's scrolling.
     */
    @Override
    public final void onResume() {
        super.onResume();
        FilmEntity film = this.filmEntity;
        if (film != null && userId != -1 && playlistId != -1) {
            CompletableFuture.runAsync(new FilmSyncTask(this, film.localId, 0), executor);
        }
        AutoScrollTextView summary = this.summaryView;
        if (summary != null) {
            // FilmDetailsTask kind 7 is posted to the summary's own queue after the scroll is
            // reset to the top.
            if (autoScrollEnabled) {
                summary.resumeScroll();
            } else {
                summary.scrollTo(0, 0);
                summaryView.post(new FilmDetailsTask(this, 7));
            }
        }
    }

    /**
     * Images are cleared only when the activity is finishing, so a screen merely hidden behind the
     * player keeps them for onResume. Clearing through Glide cancels the request and releases its
     * resource; the drawable is then nulled as well.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (backgroundPoster != null) {
                Glide.with(this).clear(backgroundPoster);
                backgroundPoster.setImageDrawable(null);
            }
            if (titleLogo != null) {
                Glide.with(this).clear(titleLogo);
                titleLogo.setImageDrawable(null);
            }
            if (posterImage != null) {
                Glide.with(this).clear(posterImage);
                posterImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdown();
        }
    }

    // Appui long sur "retour" : dialogue de sortie
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, with repeat count 0, goes to the superclass as usual; only a held
        // key, which sends repeats, opens the exit dialog and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 1) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            TextView exitTitle = dialogView.findViewById(R.id.tvExitTitle);
            TextView exitMessage = dialogView.findViewById(R.id.tvExitMessage);
            Button cancelButton = dialogView.findViewById(R.id.btnCancel);
            Button confirmButton = dialogView.findViewById(R.id.btnConfirm);
            DialogBuilder builder = new DialogBuilder(this, R.style.AlertDialogTheme);
            builder.setView(dialogView);
            builder.params.cancelable = true;
            AppDialog dialog = builder.create();
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new DialogDismissListener(dialog, 2));
            }
            if (confirmButton != null) {
                // The confirm button gets ClickDispatcher kind 15 with both the activity and the
                // dialog; cancel gets DialogDismissListener kind 2.
                confirmButton.setOnClickListener(new ClickDispatcher(this, dialog, 15));
            }
            dialog.show();
            if (confirmButton != null) {
                // Focus is placed after show(), so confirm is the focused button when the dialog
                // appears.
                confirmButton.requestFocus();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the user's text size with config 1 for the title, 3 for the detail lines and 4 for
     * the four rating values.
     */
    @Override
    public final void onAfterStart() {
        TextSize textSize = AppUtils.getUiTextSize(this);
        AppUtils.applyTextSizeWithConfig(titleView, textSize, 1);
        AppUtils.applyTextSizeWithConfig(releaseDateView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(durationView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(genresView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(castView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(summaryView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(filmNoteValue, textSize, 4);
        AppUtils.applyTextSizeWithConfig(imdbRatingValue, textSize, 4);
        AppUtils.applyTextSizeWithConfig(rottenRatingValue, textSize, 4);
        AppUtils.applyTextSizeWithConfig(metacriticRatingValue, textSize, 4);
    }

    // Envoi le film mis à jour à la liste parent
    public final void sendResult() {
        // Does nothing without a film. The result holds the film id, the favourite state and,
        // under isWatched, the entity's favorite flag, which updateWatchProgress uses as the
        // watched state; each call replaces the earlier result.
        if (filmEntity == null) return;

        Intent result = new Intent();
        result.putExtra("filmId", filmEntity.localId);
        result.putExtra("isFavorite", isFavorite);
        result.putExtra("isWatched", filmEntity.favorite);
        setResult(RESULT_OK, result);
    }

    /**
     * Shows or hides each detail row from the fields applyFilmData filled, so it must run after
     * that method. The release date and summary text are handed to FilmDetailsTask kinds 1 and 2
     * on the executor rather than set here. It ends by refreshing the ratings and the more-info
     * button.
     */
    public final void displayFilmDetails() {
        long tStart = System.currentTimeMillis();
        View releaseDateContainer = findViewById(R.id.releaseDateContainer);
        // The shared row is hidden only when both duration and release date are missing; otherwise
        // each part is shown or hidden on its own.
        if ((duration == null || duration.isEmpty()) && (releaseDate == null || releaseDate.isEmpty())) {
            releaseDateContainer.setVisibility(View.GONE);
        } else {
            releaseDateContainer.setVisibility(View.VISIBLE);
            if (duration != null && !duration.isEmpty()) {
                Log.d(TAG, "displayFilmDetails - Affichage Durée: '" + duration + "' -> Visibilité: VISIBLE");
                durationView.setText(duration);
                durationView.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "displayFilmDetails - Affichage Durée: Données manquantes -> Visibilité: GONE");
                durationView.setVisibility(View.GONE);
            }
            if (releaseDate != null && !releaseDate.isEmpty()) {
                CompletableFuture.runAsync(new FilmDetailsTask(this, 1), executor);
            } else {
                releaseDateView.setVisibility(View.GONE);
            }
        }

        View genresContainer = findViewById(R.id.genresContainer);
        if (genres != null && !genres.isEmpty()) {
            Log.d(TAG, "displayFilmDetails - Affichage Genres: '" + genres + "' -> Visibilité: VISIBLE");
            genresView.setText(genres);
            genresContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "displayFilmDetails - Affichage Genres: Données manquantes -> Visibilité: GONE");
            genresContainer.setVisibility(View.GONE);
        }
        updateRatings();

        // Crédits : 2 réalisateurs max puis 3 acteurs max, sans doublon
        View castContainer = findViewById(R.id.castContainer);
        // Up to two director names come first, then up to three new cast names, so the line holds
        // at most five. For director "A" and cast "a, B" it reads "A, B".
        ArrayList<String> credits = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        addNames(credits, seen, director, 2);
        addNames(credits, seen, cast, 3);
        String creditsText;
        if (credits.isEmpty()) {
            creditsText = "";
        } else {
            creditsText = TextUtils.join(", ", credits);
        }
        if (!TextUtils.isEmpty(creditsText)) {
            Log.d(TAG, "displayFilmDetails - Affichage Credits: '" + creditsText + "' -> Visibilité: VISIBLE");
            castView.setText(creditsText);
            // The people icon is set only together with text and removed otherwise; the padding
            // between icon and text is 16 px.
            castView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_people, 0, 0, 0);
            castView.setCompoundDrawablePadding(16);
            castContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "displayFilmDetails - Affichage Credits: Données manquantes -> Visibilité: GONE");
            castView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            castContainer.setVisibility(View.GONE);
        }

        // A non-empty summary is handed to FilmDetailsTask kind 2 on the executor; an empty one
        // hides the view.
        if (summary != null && !summary.isEmpty()) {
            CompletableFuture.runAsync(new FilmDetailsTask(this, 2), executor);
        } else if (summaryView != null) {
            summaryView.setVisibility(View.GONE);
        }
        Log.d(TAG, "[PERF] displayFilmDetails (partie textuelle): " + (System.currentTimeMillis() - tStart) + " ms");
        updateWatchTrailerVisibility();
    }

    /**
     * Example: " 550 " is valid, while "0", " null " and "" are not.
     */
    public final boolean hasValidTmdbId() {
        if (isBlank(tmdbId)) {
            return false;
        }
        String id = tmdbId.trim();
        return !id.isEmpty() && !"0".equals(id) && !"null".equalsIgnoreCase(id);
    }

    /**
     * Sends a search for the query to the given package only when that package has an activity for
     * ACTION_SEARCH. A missing handler, or any exception while resolving or starting, gives false
     * so the caller can try its next option.
     */
    public final boolean trySearchInPackage(String packageName, String query) {
        try {
            Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
            searchIntent.setPackage(packageName);
            searchIntent.putExtra(android.app.SearchManager.QUERY, query);
            if (searchIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(searchIntent);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Blocking database read; getCredentials calls it only off the main thread. All three playlist
     * values must be non-empty; a partial playlist, or any exception, which is logged, returns
     * null and leaves credentials unset. On success the volatile field is written before
     * FilmDetailsTask kind 5 is posted to the UI thread, so that task can read it.
     */
    public final StringTriple loadPlaylistCredentialsFromDb() {
        if (playlistId == -1) {
            return null;
        }
        try {
            AppDatabase db = this.database;
            // Falls back to the application-wide database instance when the field has not been set
            // yet.
            PlaylistEntity playlist = (db == null ? AppDatabase.getInstance(getApplicationContext()) : db)
                    .getPlaylistDao().getPlaylist(playlistId);
            if (playlist != null && !TextUtils.isEmpty(playlist.getServerUrl())
                    && !TextUtils.isEmpty(playlist.getUsername()) && !TextUtils.isEmpty(playlist.getPassword())) {
                credentials = new StringTriple(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
                runOnUiThread(new FilmDetailsTask(this, 5));
                return credentials;
            }
        } catch (Exception e) {
            Log.w(TAG, "loadPlaylistCredentialsFromDb() failed", e);
        }
        return null;
    }

    // Complète les détails manquants via l'API IPTV
    public final void fetchMetadataFromApi() {
        // Runs only when at least one of nine entity values is missing (a year of zero or less
        // counts as missing) and no provider request is running. The client is reused or built
        // from the credentials. If none can be built, for example because getCredentials returned
        // null on the main thread while the database load is pending, FilmDetailsTask kind 14 is
        // queued instead, provided a database and a playlist id exist.
        FilmEntity film = this.filmEntity;
        if (film != null
                && (isBlank(film.plot) || isBlank(film.director) || isBlank(film.cast) || isBlank(film.genre)
                || isBlank(film.duration) || isBlank(film.releaseDate) || film.year <= 0 || isBlank(film.country)
                || isBlank(film.coverUrl))
                && !detailsLoading) {
            ApiClient api = this.idApi;
            if (api == null) {
                StringTriple creds = getCredentials();
                if (creds != null) {
                    api = createIdApi(creds.first, creds.second, creds.third);
                } else {
                    api = null;
                }
                if (api != null) {
                    this.idApi = api;
                }
            }
            if (api != null) {
                loadDetailsFromApi(api);
                return;
            }
            if (database != null && playlistId != -1) {
                executor.execute(new FilmDetailsTask(this, 14));
            }
        }
    }

    // Complète poster, logo, notes et métadonnées via TMDB
    public final void fetchMissingDetails() {
        // Nothing happens for a missing film, a closing screen, or when
        // TmdbApi.hasNoApiKeyRequirement() is false. It adopts a TMDB backdrop as posterUrl, works
        // out what is still missing, looks for a TMDB id, and then either tries the provider once
        // when no id exists or starts the trailer lookup and the TMDB metadata request, each
        // guarded against running twice for one id.
        if (filmEntity == null || isFinishing() || isDestroyed()) {
            return;
        }
        if (!TmdbApi.hasNoApiKeyRequirement()) {
            return;
        }
        if (TextUtils.isEmpty(posterUrl)) {
            String backdrop = filmEntity.backdropUrl;
            // Only a TMDB image path that is not the cover itself is accepted as the backdrop.
            if (!TextUtils.isEmpty(backdrop) && backdrop.contains("image.tmdb.org/t/p/")) {
                if (!sameUrl(filmEntity.backdropUrl, resolveCoverUrl(filmEntity))) {
                    posterUrl = filmEntity.backdropUrl;
                }
            }
        }
        boolean needsLogo = titleLogo != null && TextUtils.isEmpty(titleLogoUrl);
        boolean missingPoster = TextUtils.isEmpty(posterUrl);
        // One empty override is enough, so metadata is requested until the rating and every detail
        // have a TMDB value.
        boolean missingMetadata = TextUtils.isEmpty(ratingsKey) || TextUtils.isEmpty(summaryOverride)
                || TextUtils.isEmpty(releaseDateOverride) || TextUtils.isEmpty(genresOverride)
                || TextUtils.isEmpty(directorOverride) || TextUtils.isEmpty(castOverride)
                || TextUtils.isEmpty(durationOverride);
        // Unlike onCreate, the subtitle is taken untrimmed here, and the Intent is read again when
        // the subtitle is empty too.
        if (TextUtils.isEmpty(tmdbId)) {
            if (filmEntity != null && !TextUtils.isEmpty(filmEntity.subtitle)) {
                tmdbId = filmEntity.subtitle;
            }
        }
        if (TextUtils.isEmpty(tmdbId)) {
            tmdbId = getTmdbIdFromIntent(getIntent());
        }
        if (TextUtils.isEmpty(tmdbId)) {
            // Pas de TMDB id : tenter une seule fois l'API IPTV
            if ((missingPoster || needsLogo) && !noIdFetchAttempted) {
                noIdFetchAttempted = true;
                ApiClient api = this.idApi;
                if (api == null) {
                    StringTriple creds = getCredentials();
                    if (creds != null) {
                        api = createIdApi(creds.first, creds.second, creds.third);
                    } else {
                        api = null;
                    }
                    if (api != null) {
                        this.idApi = api;
                    }
                }
                if (api != null) {
                    loadDetailsFromApi(api);
                    return;
                }
                if (database != null && playlistId != -1) {
                    executor.execute(new FilmDetailsTask(this, 13));
                }
            }
            return;
        }
        // The trailer lookup also needs a non-empty RatingsApi key. trailerLoading and
        // lastTrailerTmdbId are set before TrailerTask kind 1 is queued, so a second call for the
        // same id returns here.
        if (filmEntity != null && !isFinishing() && !isDestroyed() && TmdbApi.hasNoApiKeyRequirement()
                && !TextUtils.isEmpty(RatingsApi.getApiKey()) && !TextUtils.isEmpty(tmdbId) && !trailerLoading
                && !TextUtils.equals(lastTrailerTmdbId, tmdbId)) {
            String trailerTmdbId = tmdbId;
            trailerLoading = true;
            lastTrailerTmdbId = tmdbId;
            executor.execute(new TrailerTask(this, trailerTmdbId, 1));
        }
        if (!needsLogo && !missingPoster && !missingMetadata) {
            return;
        }
        // Stops a second request for an id that lastMetadataTmdbId already records, even after the
        // first has finished.
        if (TextUtils.equals(lastMetadataTmdbId, tmdbId)) {
            return;
        }
        String metadataTmdbId = tmdbId;
        if (!metadataLoading) {
            metadataLoading = true;
            lastMetadataTmdbId = metadataTmdbId;
            // The language and image language are the same value. A non-English language asks for
            // images in that language, then English, then images without a language: French gives
            // "fr,en,null", English just "en,null". The full tag, such as "fr-FR", is passed as
            // well.
            String language = Locale.getDefault().getLanguage();
            String imageLanguage = Locale.getDefault().getLanguage();
            String imageLanguages = !TextUtils.isEmpty(imageLanguage) && !"en".equalsIgnoreCase(imageLanguage)
                    ? imageLanguage + ",en,null" : "en,null";
            String languageTag = Locale.getDefault().toLanguageTag();
            // MetadataSupplier runs on the executor. Because thenAccept has no executor,
            // MetadataConsumer kind 0 runs on the thread that completed the supplier, or on this
            // thread if it had already finished. ErrorHandler kind 0 gets the id this request was
            // for, and CompletionCallback kind 0 runs after success or failure.
            CompletableFuture.supplyAsync(new MetadataSupplier(metadataTmdbId, language, imageLanguages, languageTag), executor)
                    .thenAccept(new MetadataConsumer(this, 0))
                    .exceptionally(new ErrorHandler(this, 0, metadataTmdbId))
                    .whenComplete(new CompletionCallback(this, 0));
        }
    }

    public final void requestPlaylistCredentials() {
        // Queues FilmDetailsTask kind 3 only when nothing is cached, a playlist id is known and no
        // load is flagged; compareAndSet makes two quick calls queue a single task.
        if (credentials == null && playlistId != -1) {
            if (!fetchingCredentials.compareAndSet(false, true)) {
                return;
            }
            executor.execute(new FilmDetailsTask(this, 3));
        }
    }

    // Poster principal avec miniature en placeholder
    public final void loadPosterImage(boolean enabled, BitmapDrawable drawable) {
        // A false flag makes the call do nothing. Without a cover the view is cleared and the
        // transition started at once, so the postponed entry never waits for an image that cannot
        // load.
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(coverUrl)) {
            posterImage.setImageResource(android.R.color.transparent);
            posterDrawable = null;
            startEnterTransitionOnce();
            return;
        }
        // Placeholder order: the drawable passed in, then the cached thumbnail, then a fully
        // transparent colour.
        if (drawable == null) {
            drawable = posterDrawable;
        }
        String url = coverUrl;
        BaseRequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new MultiTransformation(new CenterCrop(), new TopCropTransformation()))
                .placeholder(drawable == null ? new ColorDrawable(0) : drawable)
                .error(android.R.color.transparent)
                .priority(Priority.HIGH);
        // The thumbnail request loads the same URL untransformed, unanimated and at IMMEDIATE
        // priority, so a picture appears while the centre- and top-cropped request runs at HIGH
        // priority. Both cache the source and the transformed result on disk.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(this).load(url)
                .apply(new RequestOptions()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .priority(Priority.IMMEDIATE));
        // PosterListener kind 0 is attached to the full request, not to the thumbnail.
        Glide.with(this).load(url).apply(options).thumbnail(thumbnailRequest)
                .listener(new PosterListener(this, 0)).into(posterImage);
    }

    // Dimensions actuelles de l'écran
    public final Pair<Integer, Integer> getScreenSize() {
        // Each side is at least 1 px, so the Glide size override never receives zero.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return new Pair<>(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels));
    }

    /**
     * Candidates are tried in order: posterUrl, then film.backdropUrl, then the backdropUrl
     * extra. Each is skipped if it matches the cover.
     */
    public final String resolveBackdropUrl(FilmEntity film) {
        // Example: if posterUrl equals the cover and film.backdropUrl is blank, the backdropUrl
        // extra is returned when it differs from the cover. When all three fail, null makes
        // onCreate skip the background load.
        String candidate = normalizeUrl(posterUrl);
        if (!isBlank(candidate) && !sameUrl(candidate, resolveCoverUrl(film))) {
            return candidate;
        }
        candidate = normalizeUrl(film.backdropUrl);
        if (!isBlank(candidate) && !sameUrl(candidate, resolveCoverUrl(film))) {
            return candidate;
        }
        candidate = normalizeUrl(backdropUrl);
        if (!isBlank(candidate) && !sameUrl(candidate, resolveCoverUrl(film))) {
            return candidate;
        }
        return null;
    }

    // Identifiants de la playlist : Intent, sinon base de données
    public final StringTriple getCredentials() {
        // Order: the cached value, then the serverUrl, username and password extras (all three
        // needed, then cached), then the database. On the main thread the database is not read: a
        // background load is queued and null returned, so main-thread callers must accept null and
        // try later. On a worker thread the database is read at once.
        if (credentials != null) {
            return credentials;
        }
        Intent intent = getIntent();
        String serverUrl = intent != null ? intent.getStringExtra("serverUrl") : null;
        String username = intent != null ? intent.getStringExtra("username") : null;
        String password = intent != null ? intent.getStringExtra("password") : null;
        StringTriple fromIntent;
        if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            fromIntent = new StringTriple(serverUrl, username, password);
        } else {
            fromIntent = null;
        }
        if (fromIntent != null) {
            credentials = fromIntent;
            return credentials;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestPlaylistCredentials();
            return null;
        }
        return loadPlaylistCredentialsFromDb();
    }

    /**
     * The cover comes from film.coverUrl, then from the logoUrl extra. Null means no poster.
     */
    public final String resolveCoverUrl(FilmEntity film) {
        // Both candidates are normalized, so a coverUrl of "null" or "[]" is skipped in favour of
        // the logoUrl extra.
        String candidate = normalizeUrl(film.coverUrl);
        if (!isBlank(candidate)) {
            return candidate;
        }
        candidate = normalizeUrl(logoUrl);
        if (!isBlank(candidate)) {
            return candidate;
        }
        return null;
    }

    /**
     * true gives the full-screen look, with the background fully opaque under the dark gradient;
     * false dims the background to 60 % under the gradient used with the poster card.
     */
    public final void setGradientMode(boolean playSeries) {
        if (backgroundPoster != null) {
            backgroundPoster.setAlpha(playSeries ? 1.0f : 0.6f);
        }
        if (gradientOverlay != null) {
            gradientOverlay.setBackgroundResource(playSeries
                    ? R.drawable.dark_gradient_overlay
                    : R.drawable.gradient_background_overlay);
        }
    }

    /**
     * Hiding keeps the card INVISIBLE but 1 px wide and sets the info container's start margin to
     * 0, so the text moves to the start edge. Showing puts back the captured width only when it is
     * positive and the margin only when it is zero or more; otherwise the current values stay.
     */
    public final void setPosterCardVisible(boolean visible) {
        if (posterCard != null) {
            posterCard.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            ViewGroup.LayoutParams params = posterCard.getLayoutParams();
            if (params != null) {
                if (visible) {
                    if (posterCardWidth > DEFAULT_ZERO) {
                        params.width = posterCardWidth;
                    }
                } else {
                    params.width = 1;
                }
                posterCard.setLayoutParams(params);
            }
        }
        if (filmInfoContainer != null) {
            ViewGroup.LayoutParams lp = filmInfoContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                if (visible) {
                    if (infoMarginStart >= DEFAULT_ZERO) {
                        margin.setMarginStart(infoMarginStart);
                    }
                } else {
                    margin.setMarginStart(DEFAULT_ZERO);
                }
                filmInfoContainer.setLayoutParams(margin);
            }
        }
    }

    /**
     * detailsLoading is set before the request and blocks further calls; this method never clears
     * it. The client passed in is kept for reuse. The request is keyed by the entity's localId;
     * MetadataConsumer kind 1 takes the result, ErrorMapper 11 maps a failure, and
     * CompletionCallback kind 1 runs last.
     */
    public final void loadDetailsFromApi(ApiClient api) {
        if (filmEntity == null) {
            return;
        }
        if (detailsLoading) {
            return;
        }
        detailsLoading = true;
        this.idApi = api;
        api.fetchVodInfo(filmEntity.localId)
                .thenAccept(new MetadataConsumer(this, 1))
                .exceptionally(new ErrorMapper(11))
                .whenComplete(new CompletionCallback(this, 1));
    }

    /**
     * Only the first call starts the postponed transition. It then removes every pending
     * mainHandler message, including the guard posted in onCreate, so that guard cannot run once
     * the transition has begun.
     */
    public final void startEnterTransitionOnce() {
        if (!transitionStarted) {
            transitionStarted = true;
            startPostponedEnterTransition();
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Animated mode hands the change to AppUtils; otherwise the text and star icon are set
     * directly, a filled star with the remove label when isFavorite is true.
     */
    public final void updateFavoriteButton(boolean animate) {
        MaterialButton button = this.favoriteButton;
        if (button == null) {
            return;
        }
        if (animate) {
            AppUtils.animateFavoriteButton(button, isFavorite);
        } else {
            button.setText(getString(isFavorite
                    ? R.string.btn_retirer_des_favoris
                    : R.string.btn_ajouter_aux_favoris));
            favoriteButton.setIconResource(isFavorite
                    ? R.drawable.ic_star_filled
                    : R.drawable.ic_star_empty);
        }
    }

    /**
     * Only the more-info button changes: it is VISIBLE when TmdbApi.hasNoApiKeyRequirement() is
     * true and hasValidTmdbId() holds, and GONE otherwise.
     */
    public final void updateWatchTrailerVisibility() {
        if (moreInfoButton == null) return;
        boolean hasKey = TmdbApi.hasNoApiKeyRequirement();
        boolean showButton = hasKey && hasValidTmdbId();
        moreInfoButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    public final void updateRatings() {
        // The TMDB gauge comes from parsing ratingsKey; the other three come from externalRatings
        // and are hidden while it is null. The row is shown when at least one item ends visible,
        // so a film with no usable score shows no empty row.
        ProgressValue tmdbRating = RatingsApi.parseRating(ratingsKey);
        bindRating(tmdbRatingItem, tmdbRatingGauge, filmNoteValue, tmdbRating);
        ActivityHost ratings = this.externalRatings;
        bindRating(imdbRatingItem, imdbRatingGauge, imdbRatingValue, ratings != null ? (ProgressValue) ratings.imdb : null);
        bindRating(rottenRatingItem, rottenRatingGauge, rottenRatingValue, ratings != null ? (ProgressValue) ratings.rotten : null);
        bindRating(metacriticRatingItem, metacriticRatingGauge, metacriticRatingValue, ratings != null ? (ProgressValue) ratings.metacritic : null);
        if (ratingsRow != null) {
            boolean anyVisible = (tmdbRatingItem != null && tmdbRatingItem.getVisibility() == View.VISIBLE)
                    || (imdbRatingItem != null && imdbRatingItem.getVisibility() == View.VISIBLE)
                    || (rottenRatingItem != null && rottenRatingItem.getVisibility() == View.VISIBLE)
                    || (metacriticRatingItem != null && metacriticRatingItem.getVisibility() == View.VISIBLE);
            ratingsRow.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
        }
    }

    // Copie les données du film (avec les valeurs TMDB prioritaires) et signale les images changées
    public final FilmLayoutState applyFilmData(FilmEntity film) {
        // The previous URLs are saved first so the returned FilmLayoutState can report whether
        // coverUrl and fallbackImageUrl changed. A TMDB backdrop, from the entity or else the
        // backdropUrl extra, becomes posterUrl only when none is set and it is not the cover.
        String previousCoverUrl = coverUrl;
        String previousFallbackUrl = fallbackImageUrl;
        if (TextUtils.isEmpty(posterUrl)) {
            String backdrop = film.backdropUrl;
            if (TextUtils.isEmpty(backdrop)) {
                backdrop = backdropUrl;
            }
            if (!TextUtils.isEmpty(backdrop) && backdrop.contains("image.tmdb.org/t/p/")
                    && !sameUrl(backdrop, resolveCoverUrl(film))) {
                posterUrl = backdrop;
            }
        }
        title = film.title;
        originalTitle = film.originalTitle;
        // Each detail takes the non-blank override, else the entity's value, which may itself be
        // null: with summaryOverride blank the plot is shown, and a summaryOverride set later
        // replaces it on the next call.
        summary = !isBlank(summaryOverride) ? summaryOverride : film.plot;
        rating = !isBlank(ratingsKey) ? ratingsKey : film.score;
        genres = !isBlank(genresOverride) ? genresOverride : film.genre;
        releaseDate = !isBlank(releaseDateOverride) ? releaseDateOverride : film.releaseDate;
        director = !isBlank(directorOverride) ? directorOverride : film.director;
        cast = !isBlank(castOverride) ? castOverride : film.cast;
        duration = !isBlank(durationOverride) ? durationOverride : film.duration;
        trailerUrl = film.trailer;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setSelected(true);
        }
        coverUrl = resolveCoverUrl(film);
        fallbackImageUrl = resolveBackdropUrl(film);
        return new FilmLayoutState(!TextUtils.equals(previousCoverUrl, coverUrl),
                !TextUtils.equals(previousFallbackUrl, fallbackImageUrl));
    }

    /**
     * Percent is position × 100 / total, truncated: 1 800 000 of 6 000 000 ms gives 30. Without a
     * stored total the entity's duration text is parsed; when that fails or is missing, 10 is
     * used, which shows as Resume (10%). 1–99 % shows Resume with the percentage, 0 shows plain
     * Watch, 100 or more shows Watch with the percentage. Any exception leaves the plain Watch
     * label.
     */
    public final void updateWatchProgress(FilmProgressEntity progress) {
        try {
            if (watchButton != null) {
                int percent;
                if (progress != null && progress.getProgress() > 0L) {
                    long position = progress.getProgress();
                    long total = progress.getDuration();
                    if (total > 0L) {
                        percent = (int) (position * 100L / total);
                    } else {
                        FilmEntity film = this.filmEntity;
                        if (film != null && film.duration != null && !film.duration.isEmpty()) {
                            try {
                                // Durée au format HH:MM[:SS]
                                String[] parts = filmEntity.duration.split(":");
                                long durationMs = Long.parseLong(parts[0]) * 3600000L + Long.parseLong(parts[1]) * 60000L
                                        + (parts.length > 2 ? Long.parseLong(parts[2]) * 1000L : 0L);
                                if (durationMs > 0L) {
                                    percent = (int) (position * 100L / durationMs);
                                } else {
                                    percent = 10;
                                }
                            } catch (Exception e) {
                                percent = 10;
                            }
                        } else {
                            percent = 10;
                        }
                    }
                } else {
                    percent = 0;
                }
                String label = percent > 0 && percent < 100 ? getString(R.string.resume) : getString(R.string.watch);
                String suffix = percent > 0 ? " (" + percent + "%)" : "";
                watchButton.setText(label + suffix);
                // The watched flag comes from the progress row when present, else stays as the
                // entity had it. It is stored in film.favorite, and only a change is reported
                // through sendResult.
                boolean watched;
                if (progress != null) {
                    watched = progress.isWatched();
                } else {
                    watched = filmEntity != null && filmEntity.favorite;
                }
                FilmEntity film = this.filmEntity;
                if (film != null) {
                    boolean previous = film.favorite;
                    film.favorite = watched;
                    if (previous != watched) {
                        sendResult();
                    }
                }
            }
        } catch (Exception e) {
            TextView button = this.watchButton;
            if (button != null) {
                button.setText(R.string.watch);
            }
        }
    }

    /**
     * Tries a saved external player first, then the installed video apps: with none, a plain VIEW
     * intent; with one, a direct launch; with several, a chooser whose ChooserCallback kind 12
     * gets all three fallbacks. Any exception, such as no activity for the VIEW intent, ends in a
     * toast.
     */
    public final void playTrailer(String youtubeUrl) {
        Log.d(TAG, "Tentative de lecture de la bande-annonce. URL: " + youtubeUrl);

        // [PERF] Mesurer extraction YouTube ID
        long tExtractStart = System.currentTimeMillis();
        String youtubeID = youtubeUrl;
        if (youtubeUrl != null && !youtubeUrl.isEmpty()) {
            try {
                // For "watch?v=abc&t=9" the part after v= is cut at the first &, giving "abc"; a
                // youtu.be/abc link gives "abc"; any other text is kept whole as the ID. A URL
                // ending in "v=" splits into one part, so indexing fails and the ID becomes null.
                if (youtubeUrl.contains("v=")) {
                    youtubeID = youtubeUrl.split("v=")[1];
                    int ampersandPosition = youtubeID.indexOf('&');
                    if (ampersandPosition != -1) {
                        youtubeID = youtubeID.substring(0, ampersandPosition);
                    }
                } else if (youtubeUrl.contains("youtu.be/")) {
                    youtubeID = youtubeUrl.split("youtu.be/")[1];
                }
                Log.d(TAG, "[TIMER] extractYouTubeId SUCCESS: " + (System.currentTimeMillis() - tExtractStart) + "ms");
            } catch (Exception ignored) {
                Log.d(TAG, "[TIMER] extractYouTubeId FAILED: " + (System.currentTimeMillis() - tExtractStart) + "ms");
                youtubeID = null;
            }
        } else {
            youtubeID = null;
        }

        try {
            Uri httpTrailerUri;
            Uri verifiedTrailerUri;
            String youtubeSearchFallback;

            // With an ID, both the https watch URL and the vnd.youtube: URI are prepared. Without
            // one, a YouTube results URL for the title plus the localized search suffix is used,
            // and the same text is kept for an in-app search. With neither ID nor title there is
            // nothing to open.
            if (!TextUtils.isEmpty(youtubeID)) {
                httpTrailerUri = Uri.parse("https://www.youtube.com/watch?v=" + youtubeID);
                verifiedTrailerUri = Uri.parse("vnd.youtube:" + youtubeID);
                youtubeSearchFallback = null;
            } else if (!TextUtils.isEmpty(title)) {
                // Fallback: open YouTube search results in external player.
                Log.d(TAG, "Aucun ID de trailer, recherche de '" + title + " trailer' sur YouTube.");
                String suffix = getString(R.string.search_trailer);
                youtubeSearchFallback = title + " " + suffix;
                httpTrailerUri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(youtubeSearchFallback));
                verifiedTrailerUri = null;
            } else {
                httpTrailerUri = null;
                verifiedTrailerUri = null;
                youtubeSearchFallback = null;
            }

            if (httpTrailerUri == null) {
                AppUtils.makeToast(this,
                        getString(R.string.toast_trailer_not_available),
                        android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            // Check for saved external player preference
            final ComponentName saved = AppUtils.loadComponentName(this,
                "pref_trailer_player_package",
                "pref_trailer_player_activity"
            );
            // A saved player is tried with the https URI, then the vnd.youtube URI, then an in-app
            // search. If all fail, the saved choice is deleted, a toast is shown, and the code
            // falls through to the app list below; on success it returns.
            if (saved != null) {
                boolean opened = AppUtils.startBrowsableIntent(this, saved, httpTrailerUri, null);
                if (!opened && verifiedTrailerUri != null) {
                    opened = AppUtils.startBrowsableIntent(this, saved, verifiedTrailerUri, null);
                }
                if (!opened && youtubeSearchFallback != null) {
                    opened = trySearchInPackage(saved.getPackageName(), youtubeSearchFallback);
                }
                if (!opened) {
                    AppUtils.removePrefs(this,
                        "pref_trailer_player_package",
                        "pref_trailer_player_activity"
                    );
                    AppUtils.makeToast(this,
                            getString(R.string.toast_external_player_unavailable),
                            android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    return;
                }
            }

            ArrayList<ResolveInfo> candidates = AppUtils.findVideoPlayerApps(this);
            // With no video app found, the system resolves the https URI itself.
            if (candidates.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, httpTrailerUri));
                return;
            } else if (candidates.size() == 1) {
                boolean opened = AppUtils.launchResolveInfoWithData(this, candidates.get(0), httpTrailerUri);
                if (!opened && verifiedTrailerUri != null) {
                    AppUtils.launchResolveInfoWithData(this, candidates.get(0), verifiedTrailerUri);
                    opened = true;
                }
                if (!opened && youtubeSearchFallback != null && candidates.get(0).activityInfo != null) {
                    trySearchInPackage(candidates.get(0).activityInfo.packageName, youtubeSearchFallback);
                }
            } else {
                AppUtils.showComponentChooser(this, candidates, null, false,
                    new ChooserCallback(this, httpTrailerUri, verifiedTrailerUri, youtubeSearchFallback, 12),
                    R.string.chooser_title_open_with);
            }

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'ouverture de la bande-annonce.", e);
            AppUtils.makeToast(this,
                    getString(R.string.toast_video_player_not_available),
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    // Image de fond : backdrop TMDB plein écran, sinon poster de secours
    public final void loadPoster(String url) {
        // Does nothing for an empty URL or a missing background view. Only a URL equal to
        // posterUrl, the TMDB backdrop, gets the full-screen layout: card hidden, dark gradient,
        // and the image decoded at most at screen size and centre-cropped. Any other URL goes to
        // loadPosterFallback in card layout.
        if (!TextUtils.isEmpty(url) && backgroundPoster != null) {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(posterUrl) && TextUtils.equals(url, posterUrl)) {
                setPosterCardVisible(false);
                setGradientMode(true);
                Pair<Integer, Integer> screenPair = getScreenSize();
                RequestBuilder<Drawable> request = Glide.with(this).load(url);
                BaseRequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(screenPair.first, screenPair.second);
                request.apply(options
                        .set(DownsampleStrategy.OPTION, DownsampleStrategy.AT_MOST)
                        .transform(new CenterCrop())
                        .priority(Priority.HIGH))
                        .into(backgroundPoster);
            } else {
                loadPosterFallback(url);
            }
        }
    }

    // Chargement image de fond avec transform
    public final void loadPosterFallback(String posterUrl) {
        // The parameter hides the posterUrl field. Card layout is restored before the empty check,
        // so even an empty URL resets the layout. The image is limited to screen size and passed
        // through CenterCrop, then BackdropTransformation.
        setPosterCardVisible(true);
        setGradientMode(false);
        if (posterUrl == null || posterUrl.isEmpty()) return;
        Pair<Integer, Integer> screenPair = getScreenSize();
        BaseRequestOptions req = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(screenPair.first, screenPair.second)
                .set(DownsampleStrategy.OPTION, DownsampleStrategy.AT_MOST)
            .transform(new MultiTransformation(
                new CenterCrop(),
                new BackdropTransformation()
            ));
        Glide.with(this)
                .load(posterUrl)
                .apply(req)
                .into(backgroundPoster); // utilise directement backgroundPoster (vue existante)

    }

    // Affiche une note (jauge colorée selon le score) ou masque l'élément
    public final void bindRating(View item, CircularProgressIndicator gauge, TextView valueView, ProgressValue ratingValue) {
        // When one of the three views is missing nothing changes. An item is shown only for a
        // score above 0, and hidden otherwise. Colours: 85 and up excellent, 70–84 good, 50–69 ok,
        // 1–49 bad, so 72 draws a gauge in the good colour, animated to 72.
        if (item != null && gauge != null && valueView != null) {
            if (ratingValue != null) {
                int score = ratingValue.progress;
                if (score > 0) {
                    item.setVisibility(View.VISIBLE);
                    valueView.setText(ratingValue.text);
                    gauge.setTrackColor(ContextCompat.getColor(this, R.color.rating_track));
                    gauge.setIndicatorColor(score >= 85
                            ? ContextCompat.getColor(this, R.color.rating_excellent)
                            : score >= 70 ? ContextCompat.getColor(this, R.color.rating_good)
                            : score >= 50 ? ContextCompat.getColor(this, R.color.rating_ok)
                            : ContextCompat.getColor(this, R.color.rating_bad));
                    gauge.setProgressCompat(score, true);
                    return;
                }
            }
            item.setVisibility(View.GONE);
        }
    }


    /** The playlist's provider account (see getCredentials), null while it is not known yet. */
    public final app.ui.ProviderCredentials getProviderCredentials() {
        // Returns null whenever getCredentials does, notably on the main thread before the
        // database load has cached the values.
        app.ui.StringTriple creds = getCredentials();
        return creds != null ? new app.ui.ProviderCredentials(creds.first, creds.second, creds.third) : null;
    }

    // ---- Online details applied to the screen (UiTaskRunnable kind 27) ----

    /** Country from the online details, shown with the other details. */
    public String displayedCountry;
    /** The first details update always redraws and may start the fallback search; later ones do not. */
    public boolean isFirstDetailsPass = true;

    /** Title the online lookups use: the original title when known, else the shown one. */
    public String getLookupTitle() {
        return !isBlank(originalTitle) ? originalTitle : title;
    }

    /** No plot came with the details: the provider's and the database's details are tried once more. */
    public void searchDetailsFallback(String lookupTitle) {
        // Clearing noIdFetchAttempted only matters when fetchMissingDetails reaches its no-id
        // branch with a poster or logo missing; with a TMDB id that call goes on to the trailer
        // and metadata checks instead.
        if (isBlank(lookupTitle) || isFinishing() || isDestroyed()) return;
        noIdFetchAttempted = false;
        fetchMissingDetails();
    }

    /** The details changed: the related content entry ("More info") is shown again when it applies. */
    public void loadRelatedContent(String lookupTitle) {
        // Loads nothing: its only effect is to recheck the more-info button, and even that is
        // skipped for a blank title or a closing screen.
        if (isBlank(lookupTitle) || isFinishing() || isDestroyed()) return;
        updateWatchTrailerVisibility();
    }
}
