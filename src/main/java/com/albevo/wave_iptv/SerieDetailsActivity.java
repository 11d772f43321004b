/*
 * Shows one TV series on a D-pad driven details screen: header text, rating badges, backdrop, a
 * season list with its episodes, an episode spotlight panel and a Play/Resume button. onCreate
 * reads the series parcel from the intent, settles the user and playlist ids, and shows the intent
 * data at once. It then starts, in parallel, the episode and progress load, the
 * playlist-credential read, and the TMDB id lookup that may bring richer text, ratings and
 * per-season metadata. Episodes come from SeriesCache first and from the provider's series_info
 * call second; callers share one series_info future per series under futureLock. Fields such as
 * tmdbId, playlistCredentials, episodesBySeason and episodeProgressMap are written on worker
 * executors and read on the main thread, and several worker results are posted back through
 * mainHandler. Returning from the player updates progress in memory, reselects the watched season
 * and refreshes the Play/Resume button.
 */
package com.albevo.wave_iptv;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.MultiActionRunnable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.audio.i_2;
import androidx.media3.exoplayer.audio.m_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.p0_2;
import androidx.recyclerview.widget.y_2;

import anim.MenuLabelUpdateListener;

import app.auth.SessionManager;
import app.lookup.DetailLookup;
import app.lookup.ListFactory;
import app.lookup.TmdbPersonFetcher;
import app.tmdb.ApiClient;
import app.tmdb.ChannelSelection;
import app.tmdb.RatingsApi;
import app.tmdb.TmdbApi;
import app.ui.ActionClickListener;
import app.ui.BackdropRequestListener;
import app.ui.SerieDetailsClickListener;
import app.ui.DetailsFocusListener;
import app.ui.DetailsKeyListener;
import app.ui.DetailsResultConsumer;
import app.ui.SerieDetailsTask;
import app.ui.DialogDismissListener;
import app.ui.SerieDismissListener;
import app.ui.DialogShowListener;
import app.ui.EpisodeListAdapter;
import app.ui.EpisodeAdapter;
import app.ui.EpisodeLongClickListener;
import app.ui.EpisodesMapRunnable;
import app.ui.FavoriteObserver;
import app.ui.FavoritesManager;
import app.ui.FocusRetryRunnable;
import app.ui.LoadCompletionHandler;
import app.ui.SerieDetailsErrorHandler;
import app.ui.LoadResultConsumer;
import app.ui.LoadSupplier;
import app.ui.OnEpisodeClickListener;
import app.ui.PositionRunnable;
import app.ui.PostedRunnable;
import app.ui.StatusReceiver;
import app.ui.ProgressValue;
import app.ui.SeasonCompletionHandler;
import app.ui.SeasonErrorHandler;
import app.ui.SeasonResultConsumer;
import app.ui.SeasonSelectedListener;
import app.ui.SeriesCache;
import app.ui.SeriesInfoCompletion;
import app.ui.StringTaskRunnable;
import app.ui.StringTriple;
import app.ui.TmdbDetailsConsumer;
import app.ui.TmdbDetailsErrorHandler;
import app.ui.ViewRunnable;
import app.util.AppUtils;
import app.util.BackdropTransformation;
import app.util.MultiTypeHandler;
import app.util.SmoothScrollRunnable;
import app.util.TextSize;

import app.chooser.ChooserCallback;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.local.t_2;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import labels.LabelBuilder;

import json.JsonFieldUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.ActivityHost;

import strings.StringConcat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SerieDetailsActivity extends BaseActivity implements OnEpisodeClickListener {
    private static final String TAG = "SerieDetailsActivity";

    /**
     * Prefix on every START, OK and FAIL timing line, so the API timings can be filtered out of
     * the rest of the log with one search.
     */
    private static final String API_PERF_TAG = "[API PERF]";

    /**
     * Matches an integer written with a zero fraction and captures the integer part: '1399.0' and
     * '1399.00' give '1399', while '1399.5' does not match at all.
     */
    public static final Pattern SERIES_NUMBER_PATTERN = Pattern.compile("^(\\d+)\\.0+$");
    /**
     * Case-insensitive; takes the number that follows a themoviedb.org tv or movie path, so a page
     * address ending in '/tv/1399-some-title' gives '1399' and the slug after it is ignored.
     */
    public static final Pattern TMDB_URL_PATTERN = Pattern.compile("(?i)themoviedb\\.org/(?:tv|movie)/(\\d+)");
    /**
     * Takes the first digit run after a label such as tmdb_id, tmdb-id, tmdbid, id_tmdb, tmdb, tv
     * or movie, with at most six non-digit characters in between; 'tmdb: 1399' and 'TV #1399' both
     * give '1399'. Because 'tv' and 'movie' count as labels, any text containing them followed
     * closely by a number also matches.
     */
    public static final Pattern TMDB_ID_PATTERN =
            Pattern.compile("(?i)(?:tmdb[_-]?id|id_tmdb|tmdb|tv|movie)[^0-9]{0,6}(\\d+)");
    /**
     * Any run of digits; normalizeTmdbId counts these runs and accepts the text only when exactly
     * one run exists.
     */
    public static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");
    /**
     * Matches <br>, <br/> and <br /> in any case, so line breaks can be turned into newlines
     * before the remaining tags are stripped.
     */
    public static final Pattern BR_TAG_PATTERN = Pattern.compile("(?i)<br\\s*/?>");
    /**
     * (?s) lets one tag span several lines; cleanDescription replaces each tag with a single space
     * so words on either side of a tag do not run together.
     */
    public static final Pattern HTML_TAG_PATTERN = Pattern.compile("(?s)<[^>]+>");
    /**
     * Horizontal whitespace only; newlines are deliberately absent from the class so collapsing
     * runs of spaces keeps paragraph breaks intact.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("[ \\t\\x0B\\f\\r]+");

    public View tmdbRatingContainer;
    public View imdbRatingContainer;
    /**
     * Current TMDB id. hasTmdbId and resolveTmdbIdAndLoadDetails normalize it in place, and the
     * episode loader may fill it from the cached or fetched series_info response while it is still
     * empty.
     */
    public String tmdbId;
    public View rottenRatingContainer;
    /**
     * While empty and a logo view exists, resolveTmdbIdAndLoadDetails counts the logo as still
     * needed from TMDB.
     */
    public String logoUrl;
    public View metacriticRatingContainer;
    /**
     * A TMDB backdrop address taken from serieInfo when it differs from the cover; while empty,
     * the backdrop counts as still needed from TMDB.
     */
    public String fallbackBackdropUrl;
    public TextView imdbRatingValue;
    /**
     * This and the following override strings hold TMDB text; each non-empty one takes precedence
     * over the matching serieInfo field in displaySerieInfo, and any empty one makes
     * resolveTmdbIdAndLoadDetails treat details as still needed.
     */
    public String tmdbRatingOverride;
    public TextView rottenRatingValue;
    public String plotOverride;
    public TextView metacriticRatingValue;
    public String releaseDateOverride;
    public CircularProgressIndicator tmdbRatingGauge;
    public String genresOverride;
    public CircularProgressIndicator imdbRatingGauge;
    public String directorOverride;
    public CircularProgressIndicator rottenRatingGauge;
    public String castOverride;
    public CircularProgressIndicator metacriticRatingGauge;
    /**
     * Source of the imdb, rotten and metacritic values that updateRatingsRow casts to
     * ProgressValue; while null, those three badges are hidden.
     */
    public ActivityHost extraRatings;
    public MaterialButton favoriteButton;
    /**
     * Provider client kept by fetchSeriesInfo and resolveTmdbIdViaProvider, so later lookups reuse
     * it instead of building another one from the playlist credentials.
     */
    public ApiClient idApiClient;
    public MaterialButton watchTrailerButton;
    public MaterialButton moreInfoButton;
    public RecyclerView seasonRecyclerView;
    /**
     * The series_info request for the series in futureSeriesId, running or completed; read and
     * replaced only while holding futureLock.
     */
    public CompletableFuture pendingSeriesInfoFuture;
    public RecyclerView episodesRecyclerView;
    public ScrollView detailsScrollView;
    /**
     * Registered on the decor view's tree observer in onCreate and removed in onDestroy, so it
     * never outlives the window.
     */
    public DetailsFocusListener globalFocusListener;
    public ValueAnimator scrollAnimator;
    public String posterUrl;
    public String backdropUrl;
    /**
     * View to focus once the current scroll animation ends; cleared whenever no animation is
     * needed or the scroll state is reset.
     */
    public View scrollTargetView;
    /**
     * Id for which the TMDB details request was sent; resolveTmdbIdAndLoadDetails returns early
     * when tmdbId equals it, which stops repeat requests for the same id.
     */
    public String requestedTmdbId;
    /**
     * When equal to tmdbId, resolveTmdbIdAndLoadDetails returns before starting any TMDB work for
     * that id.
     */
    public String lastMetadataTmdbId;
    /**
     * Set once the TMDB details request has been sent; nothing here resets it, so at most one
     * details request is made per activity instance.
     */
    public boolean tmdbDetailsRequested;
    public View episodeSpotlightPanel;
    /**
     * Id whose ratings fetch was last started; a second start for the same id is skipped even
     * after the first one finished.
     */
    public String lastRatingsTmdbId;
    public TextView spotlightEpisodeNumber;
    public TextView spotlightDuration;
    public TextView spotlightTitle;
    public TextView spotlightDescription;
    public ScrollView spotlightDescriptionScroll;
    public TextView spotlightReadMore;
    public TextView spotlightWatchedChip;
    public TextView spotlightResumeChip;
    /**
     * Episode shown in the spotlight panel; its position in the episode adapter is kept in
     * selectedEpisodeIndex, which is -1 while nothing is selected.
     */
    public EpisodeEntity selectedEpisode;
    public int serieId;
    /**
     * Series parcel from the intent; onCreate finishes the activity when it is missing, so most
     * methods use it without a null check once onCreate has passed that point.
     */
    public SerieEntity serieInfo;
    public EpisodeListAdapter seasonAdapter;
    /**
     * Server URL, username and password. Volatile because the database read on apiExecutor writes
     * it while the main thread reads it.
     */
    public volatile StringTriple playlistCredentials;
    public ImageView backdropImageView;
    public AppDatabase database;
    public ImageView logoImageView;
    public TextView titleView;
    public AutoScrollTextView summaryView;
    public TextView releaseDateView;
    public TextView ratingValueView;
    public TextView genreView;
    public TextView castView;
    /**
     * Season to select after a player return that came before the season adapter was ready; null
     * lets applySeasonSelectionIfReady fall back to season 1 or the lowest season.
     */
    public Integer pendingSeasonValue;
    public View ratingsRow;
    /**
     * Season number to episode list. Filled from the episode load, handed to worker tasks, and
     * replaced by an empty map in setupSeasonAdapter if it is null.
     */
    public Map episodesBySeason = new HashMap<>();
    /**
     * Episode id to EpisodeProgressEntity. A concurrent map because worker tasks read it while the
     * main thread updates it after a player return.
     */
    public ConcurrentHashMap episodeProgressMap = new ConcurrentHashMap<>();
    /**
     * Ensures loadPlaylistCredentialsAsync queues its database read at most once per activity.
     */
    public final AtomicBoolean credentialsLoadStarted = new AtomicBoolean(false);
    /** Défilement du résumé mis en pause pendant l'affichage du dialogue de description. */
    public boolean summaryPausedForDialog = false;
    /**
     * A factor of 1.7 decelerates more sharply than the default of 1.0, so the scroll slows hard
     * as it approaches its target.
     */
    public final DecelerateInterpolator scrollInterpolator = new DecelerateInterpolator(1.7F);
    /**
     * True while a scroll animation runs; dispatchKeyEvent swallows D-pad up and down presses
     * during that time.
     */
    public boolean scrollAnimating = false;
    /**
     * Set to 1 by scrollToBottom and back to 0 when a scroll finishes or is reset; scrollPass is
     * reset together with it.
     */
    public int scrollState = 0;
    public int scrollPass = 0;
    public int selectedEpisodeIndex = -1;
    public boolean spotlightVisible = false;
    public boolean spotlightDescriptionOpen = false;
    /**
     * Registered for 'episode_progress_updated' local broadcasts in onCreate and unregistered in
     * onDestroy.
     */
    public final StatusReceiver progressUpdateReceiver = new StatusReceiver(this, 2);
    /**
     * Two single-thread executors: tasks on each run one at a time in submission order, and the
     * episode load on apiExecutor can run while the progress load on ioExecutor runs.
     */
    public final ExecutorService apiExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean episodesLoading = new AtomicBoolean(false);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public long userId = -1L;
    public long playlistId = -1L;
    public boolean launchPending = false;
    /** Le focus doit revenir sur le bouton Lire/Reprendre au retour du lecteur. */
    public boolean focusRestoreRequested = false;
    /**
     * True until the Play/Resume button first takes focus; set again when the button is disabled
     * while focus was meant for it, so the next enabled state still grabs focus.
     */
    public boolean initialFocusPending = true;
    /**
     * Cleared once the first season selection has been applied, or when a player return takes over
     * the choice of season.
     */
    public boolean initialSeasonSelectionPending = true;
    /** Sélection de saison à appliquer dès que l'adapter des saisons est prêt (retour du lecteur). */
    public boolean pendingSeasonSelection = false;
    /**
     * Holds the task posted in onCreate; markTransitionReady and onDestroy remove every callback
     * on it.
     */
    public final Handler transitionTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Ensures startPostponedEnterTransition is called at most once, however many image paths
     * report ready.
     */
    public boolean transitionStarted = false;
    /**
     * Makes loadMetadata send its series_info request at most once; resolveTmdbIdViaProvider and
     * resolveTmdbIdAndLoadDetails also read it to avoid a second provider lookup.
     */
    public final AtomicBoolean metadataRequested = new AtomicBoolean(false);
    public final Object futureLock = new Object();
    /**
     * Series id of pendingSeriesInfoFuture; -1 until the first request, so any real series id
     * forces a new request the first time.
     */
    public int futureSeriesId = -1;
    /** Les métadonnées TMDB sont attendues : les blocs de texte restent masqués en attendant. */
    public boolean awaitingTmdbDetails = false;
    /**
     * When true, a backdrop without a URL shows the default image instead of an empty view.
     */
    public boolean usePlaceholderPoster = false;
    /**
     * Backdrop state: 1 for empty or loading, 2 for the default image; a value of 3 makes the next
     * loadBackdropImage cross-fade.
     */
    public int imageLoadState = 1;
    /**
     * Limits the provider lookup for a missing TMDB id to a single attempt per activity.
     */
    public boolean tmdbResolutionAttempted = false;
    /**
     * Set before the ratings fetch is queued on tmdbExecutor and blocks another start until
     * cleared; volatile because it is read and cleared on different threads.
     */
    public volatile boolean tmdbFetchInFlight = false;
    /**
     * Season number to ChannelSelection from TMDB; a cached entry with episodes stops
     * fetchSeasonMetadata from asking again.
     */
    public final HashMap seasonMetadataCache = new HashMap<>();
    /**
     * Seasons whose TMDB request was already sent, so each season is requested at most once, even
     * if its first request fails.
     */
    public final HashSet requestedSeasons = new HashSet<>();
    /**
     * Set when the multi-season prefetch actually starts; a call that finds too few or too many
     * seasons leaves it false so a later call can try again.
     */
    public boolean seasonPrefetchStarted = false;
    /**
     * Up to four TMDB detail and ratings calls run at once, and up to six season calls on the
     * executor below.
     */
    public final ExecutorService tmdbExecutor = Executors.newFixedThreadPool(4);
    public final ExecutorService seasonExecutor = Executors.newFixedThreadPool(6);
    /**
     * Season last chosen through onSeasonSelected; the prefetch requests it first and
     * applySeasonSelectionIfReady compares against it.
     */
    public int preferredSeason = -1;
    public final MultiTypeHandler episodeFocusListener = new MultiTypeHandler(this, 17);

    static {
        ((RequestOptions) ((RequestOptions) new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).override(Integer.MIN_VALUE, Integer.MIN_VALUE)).dontTransform();
    }

    /**
     * Returns the elapsedRealtime timestamp to pass to logApiOk or logApiFailure; elapsedRealtime
     * keeps counting through deep sleep and is unaffected by wall-clock changes, so durations stay
     * correct.
     */
    public static long logApiStart(String api, String details) {
        long now = SystemClock.elapsedRealtime();
        if (TextUtils.isEmpty(details)) {
            Log.d(TAG, API_PERF_TAG + " START " + api);
        } else {
            Log.d(TAG, API_PERF_TAG + " START " + api + " | " + details);
        }
        return now;
    }

    /**
     * Joins at most two names from primary and three from secondary, dropping repeats
     * case-insensitively across both. E.g. primary 'A, B, C' and secondary 'b, D, E, F' give 'A,
     * B, D, E, F': 'C' is past the limit of two, and 'b' matches 'B' so it is skipped without
     * counting toward the limit of three. Returns an empty string when neither source yields a
     * name.
     */
    public static String mergeNames(String primary, String secondary) {
        ArrayList names = new ArrayList<>();
        HashSet seen = new HashSet<>();
        appendUniqueNames(names, seen, primary, 2);
        appendUniqueNames(names, seen, secondary, 3);
        if (names.isEmpty()) {
            return "";
        }
        return TextUtils.join(", ", names);
    }

    // Retourne la première URL plausible si la source ressemble à une liste (ex: [url,url])
    public static String firstUrlOf(String raw) {
        // Returns null rather than an empty string when extractUrls finds nothing URL-like.
        ArrayList urls = extractUrls(raw);
        return urls.isEmpty() ? null : (String) urls.get(0);
    }

    /**
     * Returns null when any of the three values is empty or the constructor throws, so callers
     * test for null instead of catching.
     */
    public static ApiClient createIdApi(String serverUrl, String username, String password) {
        if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            try {
                return new ApiClient(serverUrl, username, password);
            } catch (Exception e) {
                Log.w(TAG, "createIdApi: impossible d'instancier IdAPI", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Looks for a TMDB id under 'tmdb_id', 'tmdbId' and 'tmdb', in that order within each step:
     * string extras, strings in the 'data' bundle, ints in that bundle, int extras, then long
     * extras. Numeric values count only above zero. The first hit is passed through
     * normalizeTmdbId, so a string extra of '1399.0' comes back as '1399' and one of 'null' as
     * null.
     */
    public static String extractTmdbIdFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String value = intent.getStringExtra("tmdb_id");
        if (TextUtils.isEmpty(value)) {
            value = intent.getStringExtra("tmdbId");
        }
        if (TextUtils.isEmpty(value)) {
            value = intent.getStringExtra("tmdb");
        }
        if (TextUtils.isEmpty(value)) {
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                value = data.getString("tmdb_id");
                if (TextUtils.isEmpty(value)) {
                    value = data.getString("tmdbId");
                }
                if (TextUtils.isEmpty(value)) {
                    value = data.getString("tmdb");
                }
                if (TextUtils.isEmpty(value)) {
                    // Bundle.getInt returns the default 0 both for a missing key and for a value
                    // of another type, so zero here means the key gave nothing usable.
                    int numeric = data.getInt("tmdb_id", 0);
                    if (numeric <= 0) {
                        numeric = data.getInt("tmdbId", 0);
                    }
                    if (numeric <= 0) {
                        numeric = data.getInt("tmdb", 0);
                    }
                    if (numeric > 0) {
                        value = String.valueOf(numeric);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(value)) {
            int numeric = intent.getIntExtra("tmdb_id", 0);
            if (numeric <= 0) {
                numeric = intent.getIntExtra("tmdbId", 0);
            }
            if (numeric <= 0) {
                numeric = intent.getIntExtra("tmdb", 0);
            }
            if (numeric > 0) {
                value = String.valueOf(numeric);
            }
        }
        if (TextUtils.isEmpty(value)) {
            // Long extras are tried last; an id stored as a long is not found by getIntExtra
            // because the stored type differs, so it only surfaces in this step.
            long longValue = intent.getLongExtra("tmdb_id", 0L);
            if (longValue <= 0L) {
                longValue = intent.getLongExtra("tmdbId", 0L);
            }
            if (longValue <= 0L) {
                longValue = intent.getLongExtra("tmdb", 0L);
            }
            if (longValue > 0L) {
                value = String.valueOf(longValue);
            }
        }
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return normalizeTmdbId(value);
    }

    /**
     * Tries the five keys as text through normalizeTmdbId first, then as positive ints. optString
     * with a null fallback returns null only for a missing key; a numeric 1399 already comes back
     * as '1399' in the first loop.
     */
    public static String extractTmdbIdFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String[] keys = {"tmdb_id", "tmdb", "tmdbId", "tmdbid", "id_tmdb"};
        for (int index = 0; index < 5; index++) {
            String normalized = normalizeTmdbId(json.optString(keys[index], null));
            if (!TextUtils.isEmpty(normalized)) {
                return normalized;
            }
        }
        // Second pass for values the text rules reject: '1399.5' holds two digit runs so
        // normalizeTmdbId returns null, but optInt reads it as a double and truncates it to 1399.
        for (int index = 0; index < 5; index++) {
            int numeric = json.optInt(keys[index], 0);
            if (numeric > 0) {
                return String.valueOf(numeric);
            }
        }
        return null;
    }

    /**
     * Search order: 'info' as an object, 'info' as JSON text, 'serie_data', 'series_data',
     * 'movie_data', 'data', then the root object itself. The first non-empty id wins, so an id
     * nested in 'info' beats one at the top level.
     */
    public static String extractSerieTmdbId(JSONObject root) {
        if (root == null) {
            return null;
        }
        String result = extractTmdbIdFromJson(root.optJSONObject("info"));
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        Object rawInfo = root.opt("info");
        if (rawInfo instanceof String) {
            // Some responses carry 'info' as a string holding JSON; only trimmed text starting
            // with '{' is parsed, and a parse error falls through to the next source.
            String infoText = ((String) rawInfo).trim();
            if (!TextUtils.isEmpty(infoText) && infoText.startsWith("{")) {
                try {
                    String fromInfo = extractTmdbIdFromJson(new JSONObject(infoText));
                    if (!TextUtils.isEmpty(fromInfo)) {
                        return fromInfo;
                    }
                } catch (Exception ignored) {
                    // info n'est pas un JSON valide : on continue avec les autres champs
                }
            }
        }
        String fromSerieData = extractTmdbIdFromJson(root.optJSONObject("serie_data"));
        if (!TextUtils.isEmpty(fromSerieData)) {
            return fromSerieData;
        }
        String fromSeriesData = extractTmdbIdFromJson(root.optJSONObject("series_data"));
        if (!TextUtils.isEmpty(fromSeriesData)) {
            return fromSeriesData;
        }
        String fromMovieData = extractTmdbIdFromJson(root.optJSONObject("movie_data"));
        if (!TextUtils.isEmpty(fromMovieData)) {
            return fromMovieData;
        }
        JSONObject data = root.optJSONObject("data");
        if (data != null) {
            String fromData = extractTmdbIdFromJson(data);
            if (!TextUtils.isEmpty(fromData)) {
                return fromData;
            }
        }
        return extractTmdbIdFromJson(root);
    }

    /**
     * Extrait les URLs éventuelles depuis une chaîne potentiellement enrobée (ex: ["https://.."]).
     */
    public static ArrayList extractUrls(String raw) {
        // Removes escaped slashes, square brackets and double quotes, then collects each distinct
        // http or https URL in order of appearance. A JSON list of two escaped image addresses
        // yields both, unescaped, first one first; a repeated address is kept once. An empty or
        // null input returns an empty list, never null.
        ArrayList found = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) {
            return found;
        }
        String cleaned = raw
                .replace("\\/", "/")
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "");
        Matcher m = Pattern
                .compile("(https?://[^\\s,\\]\"]+)")
                .matcher(cleaned);
        while (m.find()) {
            String u = m.group(1);
            if (!TextUtils.isEmpty(u) && !found.contains(u)) {
                found.add(u);
            }
        }
        if (found.isEmpty()) {
            String trimmed = cleaned.trim();
            if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                found.add(trimmed);
            }
        }
        return found;
    }

    /**
     * Linear scan over every season list, returning the first episode whose id equals episodeId.
     * Returns null for a null id, a null or empty map, or no match; null season lists are skipped.
     */
    public static EpisodeEntity findEpisodeById(String episodeId, Map episodesBySeason) {
        if (episodeId != null && episodesBySeason != null && !episodesBySeason.isEmpty()) {
            for (List seasonEpisodes : (Collection<List>) episodesBySeason.values()) {
                if (seasonEpisodes == null) {
                    continue;
                }
                for (EpisodeEntity ep : (List<EpisodeEntity>) seasonEpisodes) {
                    if (episodeId.equals(ep.id)) {
                        return ep;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A start time of zero or less logs elapsedMs=-1, marking the duration as unknown; a null
     * error is logged as 'unknown'.
     */
    public static void logApiFailure(String api, Throwable error, long startElapsedMs) {
        long durationMs = startElapsedMs > 0L ? SystemClock.elapsedRealtime() - startElapsedMs : -1L;
        String msg = error != null ? (error.getClass().getSimpleName() + ": " + error.getMessage()) : "unknown";
        Log.w(TAG, API_PERF_TAG + " FAIL " + api + " | elapsedMs=" + durationMs + " | " + msg, error);
    }

    /**
     * Pairs with logApiStart; details are appended after a '|' only when non-empty, keeping the
     * line format the same as the START line.
     */
    public static void logApiOk(long startElapsedMs, String api, String details) {
        long durationMs = SystemClock.elapsedRealtime() - startElapsedMs;
        if (TextUtils.isEmpty(details)) {
            Log.d(TAG, API_PERF_TAG + " OK " + api + " | elapsedMs=" + durationMs);
        } else {
            Log.d(TAG, API_PERF_TAG + " OK " + api + " | elapsedMs=" + durationMs + " | " + details);
        }
    }

    // Prend la première valeur exploitable parmi les candidats (première URL si liste)
    public static String firstValidValue(String... candidates) {
        // Returns the first candidate that yields a URL through firstUrlOf, trimmed. A candidate
        // without any http or https address is skipped entirely, so plain text is never returned.
        // With no candidates, or none with a URL, the result is null.
        if (candidates.length == 0) {
            return null;
        }
        for (String c : candidates) {
            String extracted = firstUrlOf(c);
            if (!TextUtils.isEmpty(extracted)) {
                String url = extracted.trim();
                if (!url.isEmpty() && !"[]".equals(url) && !"null".equalsIgnoreCase(url)) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * Compares the lowercased text, and the same text with ellipsis, '.', '!', '?' and ':' removed
     * and trimmed, against known 'no description' phrases. 'No description available.' matches
     * through the punctuation-free form, 'N/A' matches directly. A null argument throws, so
     * callers only pass text they have already checked.
     */
    public static boolean isPlaceholderDescription(String text) {
        String normalized = text.toLowerCase(Locale.ROOT);
        String compact = normalized
                .replace("…", "")
                .replace(".", "")
                .replace("!", "")
                .replace("?", "")
                .replace(":", "")
                .trim();
        return "null".equals(normalized)
                || "n/a".equals(normalized)
                || "na".equals(normalized)
                || "-".equals(normalized)
                || "description indisponible".equals(normalized)
                || "aucune description disponible".equals(normalized)
                || "no description available".equals(normalized)
                || "description unavailable".equals(normalized)
                || "description indisponible".equals(compact)
                || "aucune description disponible".equals(compact)
                || "no description available".equals(compact)
                || "description unavailable".equals(compact);
    }

    /**
     * True when the backdrop candidate yields a URL that is not '[]' or 'null', and either the
     * poster yields no URL or its first URL differs. A backdrop whose first URL equals the
     * poster's returns false.
     */
    public static boolean isDistinctImageUrl(String backdropCandidate, String posterCandidate) {
        String backdrop = firstUrlOf(backdropCandidate);
        if (TextUtils.isEmpty(backdrop) || "[]".equals(backdrop) || "null".equalsIgnoreCase(backdrop)) {
            return false;
        }
        String poster = firstUrlOf(posterCandidate);
        return TextUtils.isEmpty(poster) || !TextUtils.equals(backdrop, poster);
    }

    /**
     * Plain substring test for the TMDB image path; empty or null input returns false.
     */
    public static boolean isTmdbImageUrl(String urlCandidate) {
        if (TextUtils.isEmpty(urlCandidate)) {
            return false;
        }
        return urlCandidate.contains("image.tmdb.org/t/p/");
    }

    /**
     * Starts from cleanDescription; if that yields null the result is null. Raw text with no '<'
     * and no '&' returns the cleaned text. Otherwise the raw text is rendered with Html.fromHtml,
     * which decodes every entity, and that rendering wins unless empty or a placeholder; on any
     * error the cleaned text is used. 'Tom &amp; Jerry' becomes 'Tom & Jerry' either way, but a
     * named accent entity is decoded only by the HTML path.
     */
    public static String normalizeEpisodeDescription(String raw) {
        String cleaned = cleanDescription(raw);
        if (cleaned == null) {
            return null;
        }
        if (TextUtils.isEmpty(raw) || (raw.indexOf('<') < 0 && raw.indexOf('&') < 0)) {
            return cleaned;
        }
        try {
            String html = raw
                    .replace("\\n", "\n")
                    .replace("\\r", "")
                    .trim();
            String compact = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
            if (!TextUtils.isEmpty(compact) && !isPlaceholderDescription(compact)) {
                return compact;
            }
        } catch (Exception e) {
            Log.w(TAG, "normalizeEpisodeDescription: fallback HTML", e);
        }
        return cleaned;
    }

    /**
     * Turns a literal backslash-n into a newline, drops a literal backslash-r, replaces
     * non-breaking spaces, maps <br> to newlines and other tags to spaces, decodes five entities,
     * collapses horizontal whitespace and trims spaces around newlines. 'Line one<br/>
     * <b>two</b>&nbsp;' becomes 'Line one' and 'two' on separate lines. Returns null for null,
     * blank or placeholder text.
     */
    public static String cleanDescription(String raw) {
        if (raw == null) {
            return null;
        }
        String cleaned = raw
                .replace("\\n", "\n")
                .replace("\\r", "")
                .replace('\u00A0', ' ')
                .trim();
        if (cleaned.isEmpty()) {
            return null;
        }
        cleaned = BR_TAG_PATTERN.matcher(cleaned).replaceAll("\n");
        cleaned = HTML_TAG_PATTERN.matcher(cleaned).replaceAll(" ");
        // "&nbsp;" is decoded before "&amp;". As a result, "&amp;nbsp;" ends as the literal text
        // "&nbsp;" and not as a space.
        cleaned = cleaned
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'");
        // Collapsing runs first leaves at most one space beside each newline, so a single pass of
        // each replacement below removes it.
        cleaned = WHITESPACE_PATTERN.matcher(cleaned).replaceAll(" ");
        cleaned = cleaned.replace(" \n", "\n").replace("\n ", "\n").trim();
        if (cleaned.isEmpty() || isPlaceholderDescription(cleaned)) {
            return null;
        }
        return cleaned;
    }

    /**
     * Reduces an id written in many forms to bare digits, or null. Steps: trim and strip one pair
     * of surrounding quotes; reject empty, 'null', 'n/a' and '0'; accept all digits; accept 'N.0';
     * then a themoviedb.org address, a labelled id, and lastly text holding exactly one digit run.
     * E.g. a quoted '1399' gives '1399', '1399.0' gives '1399', 'tmdb:1399' gives '1399', and 'S1
     * ep 2' gives null because two runs are found.
     */
    public static String normalizeTmdbId(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String trimmed = raw.trim();
        // The length check keeps a lone '"' from being treated as an opening and closing quote at
        // once.
        if ((trimmed.startsWith("\"") && trimmed.endsWith("\"")) && trimmed.length() > 1) {
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }
        if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed) || "n/a".equalsIgnoreCase(trimmed)
                || "0".equals(trimmed)) {
            return null;
        }
        if (trimmed.matches("\\d+")) {
            return trimmed;
        }
        Matcher seriesMatcher = SERIES_NUMBER_PATTERN.matcher(trimmed);
        if (seriesMatcher.matches()) {
            return seriesMatcher.group(1);
        }
        Matcher urlMatcher = TMDB_URL_PATTERN.matcher(trimmed);
        if (urlMatcher.find()) {
            return urlMatcher.group(1);
        }
        Matcher labelMatcher = TMDB_ID_PATTERN.matcher(trimmed);
        if (labelMatcher.find()) {
            return labelMatcher.group(1);
        }
        // Un seul nombre dans la chaîne : on le retient, sinon c'est ambigu
        Matcher digitsMatcher = DIGITS_PATTERN.matcher(trimmed);
        String candidate = null;
        int count = 0;
        while (digitsMatcher.find()) {
            String digits = digitsMatcher.group();
            if (TextUtils.isEmpty(digits)) {
                continue;
            }
            count++;
            if (count > 1) {
                candidate = null;
                break;
            }
            candidate = digits;
        }
        return !TextUtils.isEmpty(candidate) ? candidate : null;
    }

    // Convertit une saison (tableau, JSON string ou objet indexé) en tableau d'épisodes
    public static JSONArray resolveSeasonEpisodesArray(Object rawSeason) {
        // Accepts a season as a JSON array (returned as is), as text holding an array or an
        // object, or as an object keyed by episode. Returns null for null, JSONObject.NULL, blank
        // or unparsable text, any other type, or an object without usable entries.
        JSONArray result = null;
        if (rawSeason != null && rawSeason != JSONObject.NULL) {
            if (rawSeason instanceof JSONArray) {
                return (JSONArray) rawSeason;
            }
            if (rawSeason instanceof String) {
                String trimmed = ((String) rawSeason).trim();
                if (TextUtils.isEmpty(trimmed)) {
                    return null;
                }
                try {
                    if (trimmed.startsWith("[")) {
                        return new JSONArray(trimmed);
                    }
                    if (trimmed.startsWith("{")) {
                        // Text holding an object is parsed and sent back through this method, so
                        // it goes through the same key ordering as a real object.
                        return resolveSeasonEpisodesArray(new JSONObject(trimmed));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "resolveSeasonEpisodesArray: impossible de parser la saison JSON string", e);
                }
                return null;
            }
            if (!(rawSeason instanceof JSONObject)) {
                return null;
            }

            JSONObject seasonObj = (JSONObject) rawSeason;
            JSONArray episodes = new JSONArray();

            // Clés numériques d'abord (dans l'ordre), puis les autres clés triées
            ArrayList numericKeys = new ArrayList<>();
            ArrayList otherKeys = new ArrayList<>();
            Iterator<String> keys = seasonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Integer numericKey = null;
                try {
                    numericKey = Integer.parseInt(key);
                } catch (Exception ignored) {
                    // clé non numérique
                }
                if (numericKey != null) {
                    numericKeys.add(numericKey);
                    continue;
                }
                otherKeys.add(key);
            }
            // Integer sort rather than text sort: compared as strings, '10' would come before '2'.
            // E.g. keys '10', '2' and 'x' yield the entries in the order 2, 10, x.
            Collections.sort(numericKeys);
            Collections.sort(otherKeys);

            for (Integer numericKey : (ArrayList<Integer>) numericKeys) {
                appendSeasonEpisodeEntry(episodes, seasonObj.opt(String.valueOf(numericKey)));
            }
            for (String otherKey : (ArrayList<String>) otherKeys) {
                appendSeasonEpisodeEntry(episodes, seasonObj.opt(otherKey));
            }

            if (episodes.length() > 0) {
                result = episodes;
            }
        }
        return result;
    }

    /**
     * Splits raw on commas, trims each part and adds parts not yet in seen, compared lowercased
     * with Locale.US, until limit new names have been added. Duplicates and empty parts do not
     * count toward the limit. 'null', '[]', blank text or a limit of zero or less add nothing.
     * target and seen are shared across calls, which is how mergeNames drops a name repeated in
     * its second source.
     */
    public static void appendUniqueNames(ArrayList target, HashSet seen, String raw, int limit) {
        if (raw != null && !raw.trim().isEmpty() && limit > 0) {
            String trimmed = raw.trim();
            if (!"null".equalsIgnoreCase(trimmed) && !"[]".equals(trimmed)) {
                String[] parts = trimmed.split(",");
                int added = 0;
                for (String part : parts) {
                    String name = part.trim();
                    if (!name.isEmpty()) {
                        String key = name.toLowerCase(Locale.US);
                        if (!seen.contains(key)) {
                            target.add(name);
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
     * Adds an object entry as is, each object inside an array entry, or an object parsed from text
     * starting with '{'. Other types and non-object array items are dropped; a parse error is
     * logged and the entry skipped, while items already added stay in target.
     */
    public static void appendSeasonEpisodeEntry(JSONArray target, Object entry) {
        if (entry != null && entry != JSONObject.NULL) {
            try {
                if (entry instanceof JSONObject) {
                    target.put(entry);
                    return;
                }
                if (entry instanceof JSONArray) {
                    JSONArray items = (JSONArray) entry;
                    for (int index = 0; index < items.length(); index++) {
                        Object item = items.opt(index);
                        if (item instanceof JSONObject) {
                            target.put(item);
                        }
                    }
                    return;
                }
                if (entry instanceof String) {
                    String text = ((String) entry).trim();
                    if (text.startsWith("{")) {
                        target.put(new JSONObject(text));
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "appendSeasonEpisodeEntry: entrée épisode ignorée", e);
            }
        }
    }

    /**
     * Null views are ignored, so callers can pass views that findViewById did not find in this
     * layout.
     */
    public static void setViewAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        view.setAlpha(alpha);
    }

    /**
     * Shows the logo or the title text; at rest exactly one of them is visible. Without animation
     * it swaps visibility at full alpha. With animation both views stay visible for a 220 ms
     * cross-fade, and running animations are cancelled first so a quick second call starts from
     * the alpha values set here. Does nothing when either view is missing.
     */
    public final void toggleLogoAndTitle(boolean showLogo, boolean animate) {
        View logo = this.logoImageView;
        if (logo != null) {
            View title = this.titleView;
            if (title != null) {
                if (!animate) {
                    logo.setAlpha(1.0F);
                    title.setAlpha(1.0F);
                    logo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
                    title.setVisibility(showLogo ? View.GONE : View.VISIBLE);
                    return;
                }
                if (showLogo) {
                    logo.animate().cancel();
                    title.animate().cancel();
                    logo.setAlpha(0.0F);
                    logo.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    title.setAlpha(1.0F);
                    title.animate().alpha(0.0F).setDuration(220L).withEndAction(new ViewRunnable(title, 9)).start();
                    logo.animate().alpha(1.0F).setDuration(220L).start();
                } else {
                    logo.animate().cancel();
                    title.animate().cancel();
                    title.setAlpha(0.0F);
                    title.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.VISIBLE);
                    logo.setAlpha(1.0F);
                    logo.animate().alpha(0.0F).setDuration(220L).withEndAction(new ViewRunnable(logo, 10)).start();
                    title.animate().alpha(1.0F).setDuration(220L).start();
                }
            }
        }
    }

    /**
     * Cherche le prochain épisode pour le bouton Lire sans bloquer l'UI.
     * Sans épisodes en mémoire, bascule sur la recherche rapide en base.
     */
    public final void setupStartResumeButton() {
        // Needs serieInfo and both ids. With episodes in memory, the lookup of the target episode
        // runs on apiExecutor; with none it falls back to setupStartResumeButtonFast. When the
        // preconditions fail the button shows a loading label and is disabled with both listeners
        // removed.
        Button btn = (Button) findViewById(R.id.btnStartResume);
        if (btn == null) {
            Log.e(TAG, "setupStartResumeButton - Erreur critique: Bouton R.id.btnStartResume non trouvé!");
            return;
        }
        m_2.u(new StringBuilder("setupStartResumeButton - Démarrage méthode. User=").append(userId)
                .append(", Playlist="), playlistId, TAG);
        SerieEntity serie = serieInfo;
        if (serie != null && userId != -1L && playlistId != -1L) {
            if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
                // The task receives the current map and progress references; a later reassignment
                // of these fields does not change what it reads.
                Map snapshot = episodesBySeason;
                ConcurrentHashMap progress = episodeProgressMap;
                Log.d(TAG, "setupStartResumeButton - Lancement recherche pour SerieID=" + serieInfo.id);
                apiExecutor.execute(new i_2(24, this, progress, snapshot, btn));
                return;
            }
            Log.w(TAG, "setupStartResumeButton: EpisodesMap vide -> tentative rapide via DB.");
            setupStartResumeButtonFast();
            return;
        }
        Log.w(TAG, "setupStartResumeButton: Abandon car préconditions non remplies. SerieInfo? " + (serie != null)
                + ", UserOK? " + (userId != -1L) + ", PlaylistOK? " + (playlistId != -1L)
                + ", EpisodesMap? " + (episodesBySeason != null && !episodesBySeason.isEmpty()));
        btn.setText(getString(R.string.btn_chargement));
        btn.setEnabled(false);
        btn.setOnClickListener(null);
        btn.setOnLongClickListener(null);
    }

    public final void setupStartResumeButtonFast() {
        // Runs only while the episode map is still empty, so it does not overlap
        // setupStartResumeButton's in-memory lookup; the database lookup for the series id is
        // queued on apiExecutor. Missing preconditions leave the button untouched.
        Button btn = (Button) findViewById(R.id.btnStartResume);
        if (btn == null) {
            Log.e(TAG, "setupStartResumeButtonFast - Erreur critique: Bouton R.id.btnStartResume non trouvé!");
            return;
        }
        if (serieInfo != null && userId != -1L && playlistId != -1L && database != null) {
            if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
                return;
            }
            int id = serieInfo.id;
            apiExecutor.execute(new MultiActionRunnable(this, id, btn, 18));
        }
    }

    public final void applyDeferredBackdrop() {
        // Ends the wait for TMDB details: clears awaitingTmdbDetails, shows the title text,
        // redraws the text from provider data and unhides the blocks onCreate hid. The flag is
        // cleared first, so this runs once per wait, and only while the activity is alive.
        if (awaitingTmdbDetails && serieInfo != null && !isFinishing() && !isDestroyed()) {
            awaitingTmdbDetails = false;
            // With this set, a later loadBackdropImage call without a URL also falls back to the
            // default image instead of an empty view.
            usePlaceholderPoster = true;
            toggleLogoAndTitle(false, false);
            displaySerieInfo();
            showSpotlightViews();
            String desiredBackdrop = firstValidValue(backdropUrl, serieInfo.backdropUrl);
            // The backdrop is used only when its first URL differs from the poster's; otherwise
            // the default image is shown, the state set to 2 and the entry transition released.
            if (!isDistinctImageUrl(desiredBackdrop, firstValidValue(posterUrl, serieInfo.coverUrl))) {
                desiredBackdrop = null;
            }
            if (!TextUtils.isEmpty(desiredBackdrop)) {
                loadBackdropImage(desiredBackdrop);
                return;
            }
            if (backdropImageView != null) {
                configureBackdropImage();
                if (backdropImageView != null) {
                    backdropImageView.setVisibility(View.VISIBLE);
                    backdropImageView.setImageResource(R.drawable.default_image);
                }
                imageLoadState = 2;
                markTransitionReady();
            }
        }
    }

    /**
     * Builds the VideoPlayerActivity intent. Resume applies only when a progress entry exists, its
     * position is above zero and it is not marked watched. E.g. a saved position of 600000 on an
     * unwatched episode gives start_position 600000 and should_resume true; a watched episode
     * starts at 0 with should_resume false.
     */
    public final Intent buildPlayerIntent(EpisodeEntity episode, String containerExtension) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        String episodeId = episode.id;
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("serieId", serieId);
        intent.putExtra("episodeTitle", episode.getTitle());
        intent.putExtra("container_extension", containerExtension);
        // Label for the player, e.g. season 2 episode 5 gives '<serieInfo.imdbId> - S2E5', without
        // zero padding.
        intent.putExtra("filmName", serieInfo.imdbId + " - S" + episode.season + "E" + episode.episodeNum);

        EpisodeProgressEntity progressData = (EpisodeProgressEntity) episodeProgressMap.get(episodeId);
        long startPosition = 0L;
        boolean shouldResume;
        if (progressData != null && progressData.getProgress() > 0L && !progressData.isWatched()) {
            startPosition = progressData.getProgress();
            shouldResume = true;
        } else {
            shouldResume = false;
        }
        intent.putExtra("start_position", startPosition);
        intent.putExtra("should_resume", shouldResume);
        intent.putExtra("direct_episode_click", true);

        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        // On the main thread this may return null and start a background credential load, in which
        // case the three server extras are left out.
        StringTriple credentials = resolvePlaylistCredentials();
        if (credentials != null) {
            intent.putExtra("serverUrl", credentials.first);
            intent.putExtra("username", credentials.second);
            intent.putExtra("password", credentials.third);
        }
        return intent;
    }

    public final void playTrailer(String trailerUrl) {
        // Sans motif reconnu, l'URL est considérée comme étant déjà l'ID de la vidéo
        String videoId = trailerUrl;
        Log.d(TAG, "Tentative de lecture de la bande-annonce pour la série. URL: " + trailerUrl);

        long t0 = System.currentTimeMillis();
        if (trailerUrl != null && !trailerUrl.isEmpty()) {
            try {
                if (trailerUrl.contains("v=")) {
                    // split takes the text after the first 'v='; an address ending in 'v=' leaves
                    // one element, so index 1 throws and the catch clears the id, sending this
                    // call down the search path.
                    videoId = trailerUrl.split("v=")[1];
                    int ampersandPosition = videoId.indexOf('&');
                    if (ampersandPosition != -1) {
                        videoId = videoId.substring(0, ampersandPosition);
                    }
                } else if (trailerUrl.contains("youtu.be/")) {
                    videoId = trailerUrl.split("youtu.be/")[1];
                }
                Log.d(TAG, "[TIMER] extractYouTubeId SUCCESS: " + (System.currentTimeMillis() - t0) + "ms");
            } catch (Exception e) {
                Log.d(TAG, "[TIMER] extractYouTubeId FAILED: " + (System.currentTimeMillis() - t0) + "ms");
                videoId = null;
            }
        } else {
            videoId = null;
        }

        try {
            Uri httpYouTubeWebUri;
            Uri vndYouTubeUri;
            String searchQuery;

            if (!TextUtils.isEmpty(videoId)) {
                httpYouTubeWebUri = Uri.parse("https://www.youtube.com/watch?v=" + videoId);
                vndYouTubeUri = Uri.parse("vnd.youtube:" + videoId);
                searchQuery = null;
            } else {
                // Pas d'ID : on fait une recherche avec le nom de la série.
                String seriesTitle = "";
                SerieEntity serie = serieInfo;
                if (serie != null) {
                    if (!TextUtils.isEmpty(serie.title)) {
                        seriesTitle = serieInfo.title;
                    } else if (!TextUtils.isEmpty(serieInfo.imdbId)) {
                        seriesTitle = serieInfo.imdbId;
                    }
                }

                if (!TextUtils.isEmpty(seriesTitle)) {
                    Log.d(TAG, "Aucun ID de trailer, recherche de '" + seriesTitle + " trailer' sur YouTube.");
                    searchQuery = seriesTitle + " " + getString(R.string.search_trailer);
                    httpYouTubeWebUri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(searchQuery));
                    vndYouTubeUri = null;
                } else {
                    Log.w(TAG, "Impossible de lancer la recherche de bande-annonce car le nom de la série est manquant.");
                    httpYouTubeWebUri = null;
                    vndYouTubeUri = null;
                    searchQuery = null;
                }
            }

            if (httpYouTubeWebUri == null) {
                AppUtils.makeToast(this, getString(R.string.toast_trailer_not_available), Toast.LENGTH_SHORT).show();
                return;
            }

            // On essaie d'abord avec le lecteur externe préféré de l'utilisateur, s'il y en a un.
            ComponentName preferredComponent =
                    AppUtils.loadComponentName(this, "pref_trailer_player_package", "pref_trailer_player_activity");
            // A saved player is tried with the web URI, then the vnd.youtube URI, then an in-app
            // search. If all fail, the saved choice is removed and a toast shown before falling
            // through to the generic app lookup below.
            if (preferredComponent != null) {
                boolean launched = AppUtils.startBrowsableIntent(this, preferredComponent, httpYouTubeWebUri, null);
                if (!launched && vndYouTubeUri != null) {
                    launched = AppUtils.startBrowsableIntent(this, preferredComponent, vndYouTubeUri, null);
                }
                if (!launched && searchQuery != null) {
                    launched = trySearchInPackage(preferredComponent.getPackageName(), searchQuery);
                }
                if (launched) {
                    return;
                }
                AppUtils.removePrefs(this, "pref_trailer_player_package", "pref_trailer_player_activity");
                AppUtils.makeToast(this, getString(R.string.toast_external_player_unavailable), Toast.LENGTH_SHORT)
                        .show();
            }

            // Sinon, on cherche toutes les applications capables d'ouvrir une vidéo.
            ArrayList videoApps = AppUtils.findVideoPlayerApps(this);

            // With no video app at all, a plain ACTION_VIEW on the web URI lets the system pick a
            // handler, usually a browser.
            if (videoApps.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, httpYouTubeWebUri));
                return;
            }
            if (videoApps.size() == 1) {
                ResolveInfo onlyApp = (ResolveInfo) videoApps.get(0);
                boolean launched = AppUtils.launchResolveInfoWithData(this, onlyApp, httpYouTubeWebUri);
                if (!launched && vndYouTubeUri != null) {
                    AppUtils.launchResolveInfoWithData(this, onlyApp, vndYouTubeUri);
                    launched = true;
                }
                if (!launched && searchQuery != null && onlyApp.activityInfo != null) {
                    trySearchInPackage(onlyApp.activityInfo.packageName, searchQuery);
                }
                return;
            }
            // Plusieurs applications : on laisse l'utilisateur choisir.
            AppUtils.showComponentChooser(this, videoApps, null, false,
                    new ChooserCallback(this, httpYouTubeWebUri, vndYouTubeUri, searchQuery, 14),
                    R.string.chooser_title_open_with);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'ouverture de la bande-annonce.", e);
            AppUtils.makeToast(this, getString(R.string.toast_video_player_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    public final void cancelScrollAnimation() {
        // Listeners are removed before cancel(), because cancel() delivers onAnimationCancel and
        // onAnimationEnd to any listener still attached.
        ValueAnimator animator = scrollAnimator;
        if (animator != null) {
            animator.removeAllUpdateListeners();
            scrollAnimator.removeAllListeners();
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        scrollAnimating = false;
    }

    public final void scrollToBottom() {
        // Sets scrollState to 1 and scrollPass to 0, then animates to getMaxScrollOffset; with no
        // measured height or no child the target is unknown yet, so the work is posted to the
        // scroll view.
        View scroll = detailsScrollView;
        if (scroll == null) {
            return;
        }
        scrollState = 1;
        scrollPass = 0;
        if (scroll.getHeight() > 0 && detailsScrollView.getChildCount() != 0) {
            animateScrollTo(getMaxScrollOffset(), null);
            return;
        }
        // Layout pas encore mesuré : on réessaie après le prochain passage
        detailsScrollView.post(new SerieDetailsTask(this, 11));
    }

    public final void animateScrollTo(int targetY, View focusTarget) {
        // Clamps targetY to the range 0 to the maximum offset. Within 3 px of the current position
        // it skips the animation, resets the scroll state and posts focus to focusTarget;
        // otherwise it replaces any running animation with a new one.
        if (detailsScrollView == null) {
            return;
        }
        int clamped = Math.max(0, Math.min(targetY, getMaxScrollOffset()));
        if (Math.abs(clamped - detailsScrollView.getScrollY()) <= 3) {
            scrollAnimating = false;
            scrollState = 0;
            scrollPass = 0;
            scrollTargetView = null;
            if (focusTarget != null) {
                focusTarget.post(new ViewRunnable(focusTarget, 5));
            }
            return;
        }
        scrollTargetView = focusTarget;
        View scroll = detailsScrollView;
        if (scroll != null) {
            int startY = scroll.getScrollY();
            int distance = Math.abs(clamped - startY);
            if (distance > 3) {
                cancelScrollAnimation();
                scrollAnimating = true;
                // Duration grows with distance and stays between 220 and 520 ms: 400 px gives
                // round(400 × 0.26) = 104 plus 220 = 324 ms, and any distance above about 1154 px
                // is capped at 520 ms.
                long duration = Math.max(220L, Math.min(520L, Math.round(distance * 0.26F) + 220L));
                scrollAnimator = ValueAnimator.ofInt(startY, clamped);
                scrollAnimator.setInterpolator(scrollInterpolator);
                scrollAnimator.setDuration(duration);
                scrollAnimator.addUpdateListener(new MenuLabelUpdateListener(this, 3));
                scrollAnimator.addListener(new y_2(this, 2));
                scrollAnimator.start();
            }
        }
    }

    /**
     * Charge les métadonnées depuis l'API serveur (backdrop, logo, metas).
     */
    public final void loadMetadata(ApiClient metaApi) {
        // metadataRequested lets only the first caller through, so provider metadata is requested
        // once per activity. The request goes through fetchSeriesInfo, so it can share a future
        // already started by the episode loader.
        if (serieInfo != null && !isFinishing() && !isDestroyed()) {
            if (!metadataRequested.compareAndSet(false, true)) {
                return;
            }
            fetchSeriesInfo(serieInfo.id, metaApi, "metadata")
                    .thenAccept(new DetailsResultConsumer(this, 1))
                    .exceptionally(new SerieDetailsErrorHandler(this, 1))
                    .whenComplete(new LoadCompletionHandler(this, 1));
        }
    }

    public final void loadBackdropImage(String backdropVal) {
        // Loads the backdrop sized to the screen. TMDB addresses are resized and center-cropped;
        // other addresses get CenterCrop followed by BackdropTransformation. A fitCenter load of
        // the same address serves as thumbnail, and for TMDB an alternate address is layered on
        // top of that thumbnail. A second address from the list, if any, is handed to the request
        // listener.
        ArrayList urls = extractUrls(backdropVal);
        String effectiveBackdrop;
        if (!urls.isEmpty()) {
            effectiveBackdrop = (String) urls.get(0);
        } else {
            effectiveBackdrop = firstUrlOf(backdropVal);
        }
        String secondBackdrop = urls.size() > 1 ? (String) urls.get(1) : null;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Math.max(1, ...) keeps Glide's override size positive even if the display metrics report
        // zero.
        int targetWidth = Math.max(1, dm.widthPixels);
        int targetHeight = Math.max(1, dm.heightPixels);
        Pair<Integer, Integer> targetSize = new Pair<>(targetWidth, targetHeight);

        // La transition d'entrée ne doit pas attendre le chargement de l'image.
        markTransitionReady();

        // With no URL: the default image when usePlaceholderPoster is set (state 2), otherwise an
        // empty view (state 1). The transition was already released above, so neither branch has
        // to.
        if (TextUtils.isEmpty(effectiveBackdrop)) {
            if (usePlaceholderPoster) {
                configureBackdropImage();
                if (backdropImageView != null) {
                    backdropImageView.setVisibility(View.VISIBLE);
                    backdropImageView.setImageResource(R.drawable.default_image);
                }
                imageLoadState = 2;
            } else {
                configureBackdropImage();
                if (backdropImageView != null) {
                    backdropImageView.setVisibility(View.VISIBLE);
                    backdropImageView.setImageDrawable(null);
                }
                imageLoadState = 1;
            }
            return;
        }

        // Read before imageLoadState is reset to 1 below; only a previous state of 3 makes this
        // load cross-fade.
        boolean needsTransition = imageLoadState == 3;
        configureBackdropImage();
        backdropImageView.setVisibility(View.VISIBLE);
        imageLoadState = 1;

        boolean tmdbUrl = isTmdbImageUrl(effectiveBackdrop);
        String primaryUrl;
        if (tmdbUrl) {
            primaryUrl = TmdbApi.resizeImageUrl(1, targetSize.first, effectiveBackdrop);
        } else {
            primaryUrl = effectiveBackdrop;
        }
        // If resizing returns an empty address, the original one is loaded unchanged.
        if (TextUtils.isEmpty(primaryUrl)) {
            primaryUrl = effectiveBackdrop;
        }

        BaseRequestOptions baseOptions = new RequestOptions();
        DiskCacheStrategy diskStrategy = DiskCacheStrategy.ALL;
        BaseRequestOptions sizedOptions = (RequestOptions) ((RequestOptions) baseOptions.diskCacheStrategy(diskStrategy)).override(targetSize.first, targetSize.second);
        DownsampleStrategy downsample = DownsampleStrategy.AT_MOST;
        com.bumptech.glide.load.Option downsampleOption = DownsampleStrategy.OPTION;
        BaseRequestOptions downsampledOptions = (RequestOptions) sizedOptions.set(downsampleOption, downsample);
        Priority priority = Priority.IMMEDIATE;
        BaseRequestOptions prioritizedOptions = (RequestOptions) downsampledOptions.priority(priority);
        RequestOptions options = tmdbUrl
                ? (RequestOptions) prioritizedOptions.transform(new CenterCrop())
                : (RequestOptions) prioritizedOptions.transform(new com.bumptech.glide.load.MultiTransformation(new CenterCrop(), new BackdropTransformation()));

        BaseRequestOptions fallbackSizedOptions = (RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions().fitCenter()).diskCacheStrategy(diskStrategy))
                .override(targetSize.first, targetSize.second);
        BaseRequestOptions fallbackPrioritizedOptions = (RequestOptions) ((RequestOptions) fallbackSizedOptions.set(downsampleOption, downsample)).priority(priority);
        BaseRequestOptions fallbackOptions = tmdbUrl ? (RequestOptions) fallbackPrioritizedOptions.transform(new CenterCrop()) : fallbackPrioritizedOptions;

        RequestBuilder thumbnail = Glide.with(this).load(primaryUrl).apply(fallbackOptions);
        if (tmdbUrl) {
            String altUrl = TmdbApi.buildAlternateImageUrl(1, targetSize.first, primaryUrl);
            if (!TextUtils.isEmpty(altUrl) && !TextUtils.equals(altUrl, primaryUrl)) {
                BaseRequestOptions altSizedOptions = (RequestOptions) ((RequestOptions) new RequestOptions().diskCacheStrategy(diskStrategy)).override(targetSize.first, targetSize.second);
                RequestOptions altOptions = (RequestOptions) ((RequestOptions) ((RequestOptions) altSizedOptions.set(downsampleOption, downsample)).priority(priority))
                        .transform(new CenterCrop());
                // Glide shows thumbnails until the full request completes; the chain is primary at
                // full options, then the alternate TMDB address, then the fitCenter load of the
                // primary address.
                thumbnail = Glide.with(this).load(altUrl).apply(altOptions).thumbnail(thumbnail);
            }
        }
        RequestBuilder finalRequest = Glide.with(this).load(primaryUrl).apply(options).thumbnail(thumbnail)
                .listener(new BackdropRequestListener(this, secondBackdrop, effectiveBackdrop));
        (needsTransition ? finalRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(150)) : finalRequest).into(backdropImageView);
    }

    public final void markTransitionReady() {
        // The first caller releases the postponed enter transition and removes every pending
        // callback on transitionTimeoutHandler; later calls do nothing.
        if (!transitionStarted) {
            transitionStarted = true;
            startPostponedEnterTransition();
            transitionTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void displaySerieInfo() {
        // Fills the header text from the override fields, falling back to serieInfo. The summary
        // falls back to a fixed string; release date, genres and people are hidden when empty.
        // Assumes serieInfo and the text views exist, and ends with updateMoreInfoVisibility,
        // which may set tmdbId.
        StringBuilder builder = new StringBuilder("displaySerieInfo - Affichage infos textuelles pour: ");
        SerieEntity serie = serieInfo;
        JsonFieldUtils.appendAndLog(builder, serie != null ? serie.imdbId : "null", TAG);

        titleView.setText(serieInfo.imdbId);
        titleView.setSelected(true);

        String plotValue;
        if (!TextUtils.isEmpty(plotOverride)) {
            plotValue = plotOverride;
        } else {
            plotValue = serieInfo.summary;
        }
        if (!TextUtils.isEmpty(plotValue)) {
            summaryView.setText(plotValue);
        } else {
            summaryView.setText(getString(R.string.btn_resume_indisponible));
        }

        updateRatingsRow();

        String releaseValue;
        if (!TextUtils.isEmpty(releaseDateOverride)) {
            releaseValue = releaseDateOverride;
        } else {
            releaseValue = serieInfo.dateSortie;
        }
        if (!TextUtils.isEmpty(releaseValue) && !"null".equalsIgnoreCase(releaseValue)) {
            if (releaseValue != null && !releaseValue.isEmpty()) {
                // Tries ISO 'yyyy-MM-dd' with Locale.US first, then 'dd/MM/yyyy' in the default
                // locale; a successful parse is shown as the device locale's long date format, and
                // unknown formats are shown exactly as received.
                DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                Log.v(TAG, "formatAndDisplayDate - Tentative formatage pour: '" + releaseValue + "'");
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(releaseValue);
                    if (date != null) {
                        releaseValue = outputFormat.format(date);
                    }
                } catch (ParseException e) {
                    try {
                        Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(releaseValue);
                        if (date != null) {
                            releaseValue = outputFormat.format(date);
                        }
                    } catch (ParseException e1) {
                        // Format inconnu : on affiche la valeur brute
                    }
                }
                releaseDateView.setText(releaseValue);
                Log.v(TAG, "formatAndDisplayDate - Résultat: '" + releaseValue + "'");
                releaseDateView.setVisibility(View.VISIBLE);
            } else {
                releaseDateView.setVisibility(View.GONE);
            }
        } else {
            releaseDateView.setVisibility(View.GONE);
        }

        String genresValue;
        if (!TextUtils.isEmpty(genresOverride)) {
            genresValue = genresOverride;
        } else {
            genresValue = serieInfo.originalTitle;
        }
        if (genresValue != null && !genresValue.isEmpty() && !"null".equalsIgnoreCase(genresValue) && !"[]".equals(genresValue)) {
            genreView.setText(String.format(getString(R.string.text_genres_format), genresValue));
            genreView.setVisibility(View.VISIBLE);
        } else {
            genreView.setVisibility(View.GONE);
        }

        // Up to two director names and three cast names, deduplicated by mergeNames; the overrides
        // win over the serieInfo values.
        String castValue = !TextUtils.isEmpty(castOverride) ? castOverride : serieInfo.cast;
        String peopleSummary = mergeNames(!TextUtils.isEmpty(directorOverride) ? directorOverride : serieInfo.director, castValue);
        if (!TextUtils.isEmpty(peopleSummary)) {
            castView.setText(peopleSummary);
            castView.setVisibility(View.VISIBLE);
        } else {
            castView.setVisibility(View.GONE);
        }

        String finalGenres;
        // This block sets the genre text and icon that remain on screen: at most the first three
        // comma-separated entries, each trimmed and rejoined with ', '. E.g. 'Drama,Crime ,
        // Mystery,War' shows as 'Drama, Crime, Mystery'.
        if (!TextUtils.isEmpty(genresOverride)) {
            finalGenres = genresOverride;
        } else {
            finalGenres = serieInfo.originalTitle;
        }
        if (finalGenres != null && !finalGenres.isEmpty() && !finalGenres.equalsIgnoreCase("null") && !finalGenres.equals("[]")) {
            // Afficher les genres avec le drawable
            genreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_genre, 0, 0, 0);
            genreView.setCompoundDrawablePadding(16);

            // Formatage des genres (max 3 genres, séparés par des virgules)
            String formattedGenres;
            if (finalGenres.isEmpty()) {
                formattedGenres = "";
            } else {
                String[] genres = finalGenres.split(",");
                StringBuilder formatted = new StringBuilder();
                for (int index = 0; index < Math.min(genres.length, 3); index++) {
                    if (index > 0) {
                        formatted.append(", ");
                    }
                    formatted.append(genres[index].trim());
                }
                formattedGenres = formatted.toString();
            }

            genreView.setText(formattedGenres);
            genreView.setVisibility(View.VISIBLE);
        } else {
            genreView.setVisibility(View.GONE);
        }

        // Afficher les acteurs/réalisateur avec le drawable
        String finalPeopleSummary = mergeNames(!TextUtils.isEmpty(directorOverride) ? directorOverride : serieInfo.director,
                !TextUtils.isEmpty(castOverride) ? castOverride : serieInfo.cast);
        if (!TextUtils.isEmpty(finalPeopleSummary)) {
            castView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_people, 0, 0, 0);
            castView.setCompoundDrawablePadding(16);
            castView.setText(finalPeopleSummary);
            castView.setVisibility(View.VISIBLE);
        } else {
            castView.setVisibility(View.GONE);
        }

        updateMoreInfoVisibility();
    }

    public final void resolveTmdbIdFromSerie() {
        // Fills tmdbId when it is still empty, from serieInfo.tmdbId first and the intent second.
        // A value found only in the intent is also copied into serieInfo.tmdbId when that field is
        // empty, so later lookups find it on the entity.
        if (hasTmdbId()) {
            return;
        }
        SerieEntity serie = serieInfo;
        String candidate;
        if (serie != null) {
            candidate = normalizeTmdbId(serie.tmdbId);
        } else {
            candidate = null;
        }
        if (TextUtils.isEmpty(candidate)) {
            candidate = normalizeTmdbId(extractTmdbIdFromIntent(getIntent()));
        }
        if (!TextUtils.isEmpty(candidate)) {
            tmdbId = candidate;
            SerieEntity current = serieInfo;
            if (current != null && TextUtils.isEmpty(normalizeTmdbId(current.tmdbId))) {
                serieInfo.tmdbId = candidate;
            }
        }
    }

    public final void focusItemWithRetry(RecyclerView rv, int position, int attempt) {
        // Focuses the item at position once its view exists. Otherwise a retry is posted after
        // (attempt + 1) × 100 ms, e.g. 300 ms for attempt 2; calls with attempt above 5 do
        // nothing, so the retries stop without an error.
        if (attempt > 5) {
            return;
        }
        View view = rv.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
        } else {
            new Handler().postDelayed(new FocusRetryRunnable(this, rv, position, attempt, 0), (attempt + 1) * 100);
        }
    }

    public final void updateEpisodeProgressMap(boolean isWatched, String episodeId, long progress, long duration) {
        // Updates the in-memory entry only; nothing is written to the database here. A missing
        // entry is created with the current user and playlist ids; an existing one gets the new
        // values and the current time as its last-watched date. The put covers the new-entry case
        // and re-stores the same object otherwise.
        ConcurrentHashMap progressMap = this.episodeProgressMap;
        if (progressMap == null) {
            return;
        }
        EpisodeProgressEntity progressEntity = (EpisodeProgressEntity) progressMap.get(episodeId);
        if (progressEntity == null) {
            progressEntity = new EpisodeProgressEntity(userId, playlistId, episodeId, progress, duration, isWatched);
            Log.d(TAG, "updateEpisodeProgressMap: Nouvelle entrée créée pour episodeId=".concat(episodeId));
        } else {
            progressEntity.setProgress(progress);
            progressEntity.setDuration(duration);
            progressEntity.setWatched(isWatched);
            progressEntity.setLastWatchedDate(new Date());
            Log.d(TAG, "updateEpisodeProgressMap: Entrée existante mise à jour pour episodeId=".concat(episodeId));
        }
        this.episodeProgressMap.put(episodeId, progressEntity);
    }

    public final String readTmdbIdFromCache(int serieId) {
        // Reads the cached series_info JSON and extracts its TMDB id; a cache miss or any error
        // returns null, so callers treat the cache as one more optional source.
        try {
            JSONObject cached = SeriesCache.getInstance(this).getSeriesInfo(serieId);
            if (cached == null) {
                return null;
            }
            return extractSerieTmdbId(cached);
        } catch (Exception e) {
            Log.w(TAG, "[TMDB] Erreur lecture tmdbId depuis SeriesCache", e);
            return null;
        }
    }

    public final void setupFavoriteButton(boolean isFav, boolean animate) {
        // Without animation the label and star icon are set directly; with it, the change is left
        // to AppUtils.animateFavoriteButton.
        MaterialButton button = favoriteButton;
        if (button == null) {
            return;
        }
        if (animate) {
            AppUtils.animateFavoriteButton(button, isFav);
        } else {
            button.setText(getString(isFav ? R.string.btn_retirer_des_favoris : R.string.btn_ajouter_aux_favoris));
            favoriteButton.setIconResource(isFav ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        }
    }

    public final void updateMoreInfoVisibility() {
        // The More info button is shown only when a normalized TMDB id exists after the lookup
        // below.
        if (moreInfoButton == null) {
            return;
        }
        // Side effect: can fill tmdbId and serieInfo.tmdbId before visibility is decided.
        resolveTmdbIdFromSerie();
        boolean visible = hasTmdbId();
        moreInfoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void updateRatingsRow() {
        // The TMDB badge text comes from tmdbRatingOverride or, failing that, serieInfo.plot,
        // parsed by RatingsApi.parseRating. The whole row is visible when at least one of the four
        // badges is visible after binding, and hidden otherwise.
        String tmdbRating;
        if (!TextUtils.isEmpty(tmdbRatingOverride)) {
            tmdbRating = tmdbRatingOverride;
        } else {
            SerieEntity serie = serieInfo;
            tmdbRating = serie != null ? serie.plot : null;
        }
        ProgressValue tmdbProgress = RatingsApi.parseRating(tmdbRating);
        bindRatingBadge(tmdbRatingContainer, tmdbRatingGauge, ratingValueView, tmdbProgress);
        ActivityHost ratings = extraRatings;
        bindRatingBadge(imdbRatingContainer, imdbRatingGauge, imdbRatingValue,
                ratings != null ? (ProgressValue) ratings.imdb : null);
        bindRatingBadge(rottenRatingContainer, rottenRatingGauge, rottenRatingValue,
                ratings != null ? (ProgressValue) ratings.rotten : null);
        bindRatingBadge(metacriticRatingContainer, metacriticRatingGauge, metacriticRatingValue,
                ratings != null ? (ProgressValue) ratings.metacritic : null);

        if (ratingsRow != null) {
            boolean hasAny = (tmdbRatingContainer != null && tmdbRatingContainer.getVisibility() == View.VISIBLE)
                    || (imdbRatingContainer != null && imdbRatingContainer.getVisibility() == View.VISIBLE)
                    || (rottenRatingContainer != null && rottenRatingContainer.getVisibility() == View.VISIBLE)
                    || (metacriticRatingContainer != null && metacriticRatingContainer.getVisibility() == View.VISIBLE);
            ratingsRow.setVisibility(hasAny ? View.VISIBLE : View.GONE);
        }
    }

    public final void showEpisodeSpotlight(EpisodeEntity episode, int index) {
        // Fills the spotlight with the episode code, duration, title, description and watched or
        // resume chip. Season 1 episode 7 gives 'S01E07'. The title falls back to that code, and
        // the description to a fixed 'no description' string.
        if (episodeSpotlightPanel == null) {
            return;
        }
        this.selectedEpisode = episode;
        this.selectedEpisodeIndex = index;
        Locale locale = Locale.US;
        String code = "S" + String.format(locale, "%02d", Integer.valueOf(episode.season))
                + "E" + String.format(locale, "%02d", Integer.valueOf(episode.episodeNum));
        spotlightEpisodeNumber.setText(code);

        // Durée en minutes, affichée seulement si > 0.
        int durationSeconds = episode.durationSecs;
        // Minutes come from integer division: 2700 s shows 45, and 89 s shows 1.
        if (durationSeconds > 0) {
            spotlightDuration.setText(getString(R.string.episode_duration_format, durationSeconds / 60));
            spotlightDuration.setVisibility(View.VISIBLE);
        } else {
            spotlightDuration.setVisibility(View.GONE);
        }

        String title = episode.getTitle();
        spotlightTitle.setText(!TextUtils.isEmpty(title) ? title : code);

        String description = getEpisodeDescription(episode);
        if (!TextUtils.isEmpty(description)) {
            spotlightDescription.setText(description);
        } else {
            spotlightDescription.setText(getString(R.string.episode_no_description));
        }
        // Each newly shown episode starts collapsed, scrolled to the top, with the read-more link
        // hidden.
        spotlightDescriptionOpen = false;
        if (spotlightDescriptionScroll != null) {
            spotlightDescriptionScroll.scrollTo(0, 0);
        }
        if (spotlightReadMore != null) {
            spotlightReadMore.setVisibility(View.GONE);
        }
        if (spotlightDescription != null) {
            spotlightDescription.post(new SerieDetailsTask(this, 4));
        }

        // Chips "regardé" / "reprise" selon la progression connue.
        EpisodeProgressEntity progress;
        if (episodeProgressMap != null) {
            progress = (EpisodeProgressEntity) episodeProgressMap.get(episode.id);
        } else {
            progress = null;
        }
        long progressValue;
        long durationMillis;
        boolean watchedFlag;
        if (progress != null) {
            progressValue = progress.getProgress();
            durationMillis = progress.getDuration();
            // Watched means the flag is set, or progress divided by duration reaches the user's
            // threshold percent; with a threshold of 90, 55 minutes of a 60-minute episode counts
            // as watched.
            watchedFlag = progress.isWatched()
                    || (durationMillis > 0L && progressValue > 0L
                        && ((float) progressValue / durationMillis) >= (AppUtils.getWatchedMoviesThreshold(this) / 100.0F));
        } else {
            watchedFlag = false;
            progressValue = 0L;
            durationMillis = 0L;
        }

        if (spotlightWatchedChip != null) {
            spotlightWatchedChip.setVisibility(watchedFlag ? View.VISIBLE : View.GONE);
        }
        if (spotlightResumeChip != null) {
            // An unwatched episode with a saved position shows it as m:ss; 754000 ms gives 754 s,
            // which is 12 minutes 34 seconds, so '12:34'.
            if (!watchedFlag && progressValue > 0L && durationMillis > 0L) {
                long totalSeconds = progressValue / 1000L;
                long minutes = totalSeconds / 60L;
                long seconds = totalSeconds % 60L;
                spotlightResumeChip.setText(getString(R.string.episode_resume_chip,
                        String.format(locale, "%d:%02d", minutes, seconds)));
                spotlightResumeChip.setVisibility(View.VISIBLE);
            } else {
                spotlightResumeChip.setVisibility(View.GONE);
            }
        }

        // The first time, the panel slides up 20 px and fades in over 200 ms; later episode
        // changes only fade the title and description in over 140 ms.
        if (!spotlightVisible) {
            spotlightVisible = true;
            episodeSpotlightPanel.setAlpha(0.0F);
            episodeSpotlightPanel.setTranslationY(20.0F);
            episodeSpotlightPanel.setVisibility(View.VISIBLE);
            episodeSpotlightPanel.animate().alpha(1.0F).translationY(0.0F).setDuration(200L).start();
        } else {
            // Mini transition lors du changement d'épisode (texte seulement).
            spotlightTitle.setAlpha(0.0F);
            spotlightDescription.setAlpha(0.0F);
            spotlightTitle.animate().alpha(1.0F).setDuration(140L).start();
            spotlightDescription.animate().alpha(1.0F).setDuration(140L).start();
        }
    }

    /** Recherche le premier épisode qui n'a pas encore été marqué comme regardé. */
    public final EpisodeEntity findNextUnwatchedEpisode(Map candidateSeasons, ConcurrentHashMap progressMap) {
        // Walks seasons in ascending order and, within each, the episodes sorted by the given
        // comparator, returning the first one not counted as watched. With a progress entry,
        // watched means its flag or progress/duration at or above the threshold; without one, the
        // episode's own isWatched field decides. Returns null when every episode is watched or the
        // map is empty.
        if (candidateSeasons != null && !candidateSeasons.isEmpty()) {
            float threshold = AppUtils.getWatchedMoviesThreshold(this) / 100.0F;
            ArrayList seasons = new ArrayList<>(candidateSeasons.keySet());
            Collections.sort(seasons);
            for (Integer seasonKey : (ArrayList<Integer>) seasons) {
                List episodes = (List) candidateSeasons.get(seasonKey);
                if (episodes != null && !episodes.isEmpty()) {
                    ArrayList sorted = new ArrayList<>(episodes);
                    Collections.sort(sorted, new androidx.media3.datasource.cache.a_2(26));
                    for (EpisodeEntity episode : (ArrayList<EpisodeEntity>) sorted) {
                        EpisodeProgressEntity progress;
                        if (progressMap != null) {
                            progress = (EpisodeProgressEntity) progressMap.get(episode.id);
                        } else {
                            progress = null;
                        }
                        boolean watched = progress != null
                                ? progress.isWatched() || (progress.getDuration() > 0L
                                    && (float) progress.getProgress() / progress.getDuration() >= threshold)
                                : episode.isWatched;
                        if (watched) {
                            continue;
                        }
                        Log.d(TAG, "findNextUnwatchedEpisodeInMemory: trouvé -> S" + episode.season + "E" + episode.episodeNum);
                        return episode;
                    }
                }
            }
        }
        return null;
    }

    public final void updateStartResumeButtonUi(Button btn, EpisodeEntity targetEpisode, boolean isResuming) {
        // Labels the button 'resume' or 'start' with a zero-padded code such as S02E05, or
        // disables it when no episode was found. It also applies the first season selection,
        // preferring the target episode's season, once the adapter is ready.
        Log.d(TAG, "updateStartResumeButtonUi - Mise à jour bouton.");
        boolean hadFocus = btn.hasFocus();
        if (targetEpisode != null) {
            String episodeCode = String.format("S%02dE%02d", Integer.valueOf(targetEpisode.season),
                    Integer.valueOf(targetEpisode.episodeNum));
            if (isResuming) {
                Log.d(TAG, "updateStartResumeButtonUi - Bouton mis à REPRENDRE - ".concat(episodeCode));
                btn.setText(getString(R.string.btn_reprendre_format, episodeCode));
            } else {
                Log.d(TAG, "updateStartResumeButtonUi - Bouton mis à COMMENCER - ".concat(episodeCode));
                btn.setText(getString(R.string.btn_commencer_format, episodeCode));
            }
            btn.setEnabled(true);
            btn.setOnClickListener(new ActionClickListener(this, targetEpisode, 16));
            btn.setOnLongClickListener(new EpisodeLongClickListener(this, targetEpisode, 8));
        } else {
            Log.d(TAG, "updateStartResumeButtonUi - Bouton mis à AUCUN ÉPISODE (désactivé).");
            btn.setText(getString(R.string.btn_aucun_episode));
            btn.setEnabled(false);
            btn.setOnClickListener(null);
            btn.setOnLongClickListener(null);
        }
        if (initialSeasonSelectionPending && applySeasonSelectionIfReady("start_resume_open",
                targetEpisode != null ? Integer.valueOf(targetEpisode.season) : null)) {
            initialSeasonSelectionPending = false;
        }
        // Focus goes to an enabled button when it had focus, a restore was asked, the initial
        // focus is still pending, or nothing on screen has focus. A disabled button keeps
        // initialFocusPending set so focus arrives once it becomes enabled.
        if (btn.isEnabled()
                && (hadFocus || focusRestoreRequested || initialFocusPending || getCurrentFocus() == null)) {
            focusRestoreRequested = false;
            initialFocusPending = false;
            btn.requestFocus();
        } else if (!btn.isEnabled() && (hadFocus || focusRestoreRequested || initialFocusPending)) {
            initialFocusPending = true;
        }
    }

    public final void scrollEpisodesToPosition(int position) {
        // With StickyLinearLayoutManager, a non-sticky manager jumps with scrollToAnchored while a
        // sticky one runs a smooth scroller and posts a follow-up runnable. Other managers use
        // smoothScrollToPosition. A negative position or a missing list is ignored.
        RecyclerView view = episodesRecyclerView;
        if (view != null && position >= 0) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof StickyLinearLayoutManager) {
                StickyLinearLayoutManager manager = (StickyLinearLayoutManager) layoutManager;
                RecyclerView recyclerView = episodesRecyclerView;
                if (!manager.stickyEnabled) {
                    manager.scrollToAnchored(recyclerView, position);
                } else {
                    LinearSmoothScroller scroller = new p0_2(manager, recyclerView.getContext(), 2);
                    scroller.setTargetPosition(position);
                    manager.startSmoothScroll(scroller);
                    recyclerView.post(new SmoothScrollRunnable(manager, recyclerView, position, 0));
                }
            } else {
                episodesRecyclerView.smoothScrollToPosition(position);
            }
            episodesRecyclerView.post(new PositionRunnable(this, position, 1));
        }
    }

    public final int getMaxScrollOffset() {
        // Child height minus viewport height, never below zero; e.g. 2400 px of content in a 1080
        // px view gives 1320. Before layout, or with no child, it is 0.
        ViewGroup scroll = detailsScrollView;
        if (scroll != null && scroll.getChildCount() != 0) {
            return Math.max(0, detailsScrollView.getChildAt(0).getHeight() - detailsScrollView.getHeight());
        }
        return 0;
    }

    // Une seule requête series_info en vol par série, partagée entre les consommateurs
    public final CompletableFuture fetchSeriesInfo(int seriesId, ApiClient api, String requestId) {
        // Returns the shared future when it is for the same series and has not failed or been
        // cancelled; a successfully completed future is also reused, so later callers get the
        // stored response without a new call. Otherwise it starts a new request, records it with
        // the series id and keeps api as idApiClient. The lock makes callers on apiExecutor and
        // the main thread agree on one request.
        CompletableFuture future;
        synchronized (futureLock) {
            CompletableFuture current = pendingSeriesInfoFuture;
            if (current == null || futureSeriesId != seriesId || current.isCompletedExceptionally()
                    || pendingSeriesInfoFuture.isCancelled()) {
                this.idApiClient = api;
                long startMs = logApiStart("provider.series_info",
                        "serieId=" + seriesId + ", playlistId=" + playlistId + ", userId=" + userId + ", consumer=" + requestId);
                CompletableFuture apiFuture = api.getSeriesInfo(seriesId);
                pendingSeriesInfoFuture = apiFuture;
                futureSeriesId = seriesId;
                apiFuture.whenComplete(new SeriesInfoCompletion(this, startMs, apiFuture));
                return apiFuture;
            }
            future = pendingSeriesInfoFuture;
        }
        return future;
    }

    public final boolean hasTmdbId() {
        // Normalizes tmdbId in place as a side effect, so a stored value such as 'null' or '0' is
        // cleared to null by this check.
        return !TextUtils.isEmpty(tmdbId = normalizeTmdbId(tmdbId));
    }

    public final boolean isDescriptionEllipsized() {
        // True when the text has more than three lines, or when its third line (or its last, if
        // fewer) is ellipsized. Returns false before layout, since getLayout() is null until the
        // view has been laid out.
        TextView description = this.spotlightDescription;
        if (description == null) {
            return false;
        }
        Layout layout = description.getLayout();
        if (layout == null) {
            return false;
        }
        int lineCount = layout.getLineCount();
        if (lineCount <= 0) {
            return false;
        }
        // The line checked for an ellipsis: two lines check index 1, seven lines check index 2.
        int lastLine = Math.min(lineCount, 3) - 1;
        if (lastLine < 0) {
            return false;
        }
        return layout.getEllipsisCount(lastLine) > 0 || lineCount > 3;
    }

    /**
     * Tente de lancer une recherche dans une application tierce.
     * @param packageName Le nom du package de l'application à cibler.
     * @param query La chaîne de caractères à rechercher.
     * @return true si l'intention a été envoyée avec succès, false sinon.
     */
    public final boolean trySearchInPackage(String packageName, String query) {
        try {
            Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
            searchIntent.setPackage(packageName);
            searchIntent.putExtra("query", query);
            // resolveActivity is checked first, so an app with no ACTION_SEARCH activity returns
            // false instead of reaching startActivity.
            if (searchIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(searchIntent);
                return true;
            }
        } catch (Exception ignored) {
            // L'application ne prend pas en charge l'action de recherche.
        }
        return false;
    }

    /**
     * The episode and progress loads run in parallel on their own single-thread executors. The
     * consumer runs on the main thread only after both complete. A failure in either load, or in
     * the consumer, reaches SerieDetailsErrorHandler.
     */
    public final void loadEpisodesAndProgress() {
        CompletableFuture[] futures = new CompletableFuture[2];
        CompletableFuture episodesFuture = futures[0] = CompletableFuture.supplyAsync(new LoadSupplier(this, 0), apiExecutor);
        CompletableFuture progressFuture = futures[1] = CompletableFuture.supplyAsync(new LoadSupplier(this, 1), ioExecutor);
        CompletableFuture.allOf(futures)
                .thenAcceptAsync(new LoadResultConsumer(this, episodesFuture, progressFuture, 10),
                        ContextCompat.getMainExecutor(this))
                .exceptionally(new SerieDetailsErrorHandler(this, 0));
    }

    public final HashMap loadEpisodesFromCacheOrApiSync(int serieId, boolean forceRefresh) {
        // Blocks the calling thread while it reads the database and may wait on the network. Known
        // episodes are indexed by id and by 'season:episode' so parsing can carry over titles,
        // durations, images and descriptions. The cached series_info is parsed first; only if it
        // yields no episodes is the API asked. Any failure returns what was parsed so far.
        HashMap result = new HashMap<>();
        if (serieId <= 0) {
            Log.e(TAG, "loadEpisodesFromCacheOrApiSync - ID série invalide: " + serieId);
            return result;
        }
        if (userId != -1L && playlistId != -1L) {
            try {
                Log.d(TAG, "loadEpisodesFromCacheOrApiSync - Démarrage chargement pour SerieID=" + serieId
                        + ", User=" + userId + ", Playlist=" + playlistId);
                HashMap existingById = new HashMap<>();
                HashMap existingBySeasonEpisode = new HashMap<>();
                for (EpisodeEntity existingEpisode : (List<EpisodeEntity>) database.getEpisodeDao()
                        .listBySeries(String.valueOf(serieId))) {
                    if (existingEpisode != null && !TextUtils.isEmpty(existingEpisode.id)) {
                        existingById.put(existingEpisode.id, existingEpisode);
                        // Second key joins season and episode number, e.g. season 2 episode 5 is
                        // '2:5', to match episodes whose id changed.
                        existingBySeasonEpisode.put(existingEpisode.season + ":" + existingEpisode.episodeNum, existingEpisode);
                    }
                }
                JSONObject cachedResponse = SeriesCache.getInstance(this).getSeriesInfo(serieId);
                if (cachedResponse != null) {
                    String cachedTmdbId = extractSerieTmdbId(cachedResponse);
                    // A TMDB id in the cached response fills only an empty tmdbId and an empty
                    // serieInfo.tmdbId, and a task is posted to the main thread.
                    if (TextUtils.isEmpty(tmdbId) && !TextUtils.isEmpty(cachedTmdbId)) {
                        tmdbId = cachedTmdbId;
                        SerieEntity serie = serieInfo;
                        if (serie != null && TextUtils.isEmpty(serie.tmdbId)) {
                            serieInfo.tmdbId = cachedTmdbId;
                        }
                        mainHandler.post(new SerieDetailsTask(this, "episodes_cache"));
                    }
                    Object episodesObj = cachedResponse.opt("episodes");
                    if (episodesObj != null && episodesObj != JSONObject.NULL) {
                        ArrayList list = parseEpisodesFromJson(serieId, episodesObj, result, existingById, existingBySeasonEpisode);
                        Log.d(TAG, "loadEpisodesFromCacheOrApiSync - Épisodes chargés depuis le cache: " + list.size());
                        if (!list.isEmpty()) {
                            for (EpisodeEntity e : (ArrayList<EpisodeEntity>) list) {
                                e.userId = userId;
                                e.playlistId = playlistId;
                            }
                            if (!forceRefresh) {
                                // A shallow copy is posted so later changes to result on this
                                // thread do not alter the map the main thread receives; the
                                // episode objects themselves are shared.
                                HashMap shallowCopy = new HashMap<>(result);
                                if (!shallowCopy.isEmpty()) {
                                    mainHandler.post(new EpisodesMapRunnable(this, shallowCopy, 0));
                                }
                            }
                            HashMap previousMap = forceRefresh ? new HashMap<>(result) : null;
                            if (!list.isEmpty()) {
                                ioExecutor.execute(new t_2(this, list, serieId, previousMap, 7));
                            }
                            // A cache hit that yields episodes returns here without calling the
                            // API.
                            return result;
                        }
                    } else {
                        Log.w(TAG, "loadEpisodesFromCacheOrApiSync - Cache présent mais champ 'episodes' absent pour SerieID=" + serieId);
                    }
                }

                StringTriple credentials = resolvePlaylistCredentials();
                if (credentials == null) {
                    Log.e(TAG, "loadEpisodesFromCacheOrApiSync - Infos serveur id manquantes, impossible de charger depuis l'API");
                    return result;
                }
                try {
                    // get() blocks this worker until the shared series_info future completes; a
                    // failure or interruption lands in the catch and returns the map parsed so
                    // far.
                    JSONObject response = (JSONObject) fetchSeriesInfo(serieId,
                            new ApiClient(credentials.first, credentials.second, credentials.third),
                            forceRefresh ? "episodes_refresh" : "episodes_initial").get();
                    if (response != null) {
                        // The fresh response replaces the cached copy, so the next opening of this
                        // series can take the cache path.
                        SeriesCache.getInstance(this).putSeriesInfo(serieId, response);
                        String apiTmdbId = extractSerieTmdbId(response);
                        if (TextUtils.isEmpty(tmdbId) && !TextUtils.isEmpty(apiTmdbId)) {
                            tmdbId = apiTmdbId;
                            SerieEntity serie = serieInfo;
                            if (serie != null && TextUtils.isEmpty(serie.tmdbId)) {
                                serieInfo.tmdbId = apiTmdbId;
                            }
                            mainHandler.post(new SerieDetailsTask(this, "episodes_api"));
                        }
                        Object episodesObj = response.opt("episodes");
                        if (episodesObj != null && episodesObj != JSONObject.NULL) {
                            ArrayList list = parseEpisodesFromJson(serieId, episodesObj, result, existingById, existingBySeasonEpisode);
                            Log.d(TAG, "loadEpisodesFromCacheOrApiSync - Épisodes chargés depuis l'API: " + list.size());
                            if (!list.isEmpty()) {
                                for (EpisodeEntity e : (ArrayList<EpisodeEntity>) list) {
                                    e.userId = userId;
                                    e.playlistId = playlistId;
                                }
                                if (!forceRefresh) {
                                    HashMap shallowCopy = new HashMap<>(result);
                                    if (!shallowCopy.isEmpty()) {
                                        mainHandler.post(new EpisodesMapRunnable(this, shallowCopy, 0));
                                    }
                                }
                                HashMap previousMap = forceRefresh ? new HashMap<>(result) : null;
                                if (!list.isEmpty()) {
                                    ioExecutor.execute(new t_2(this, list, serieId, previousMap, 7));
                                }
                            }
                        } else {
                            Log.w(TAG, "loadEpisodesFromCacheOrApiSync - API sans champ 'episodes' pour SerieID=" + serieId);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadEpisodesFromCacheOrApiSync - Erreur lors du chargement depuis l'API", e);
                }
            } catch (Exception ignored) {
                // Erreur inattendue : on renvoie ce qui a déjà été chargé
            }
            return result;
        }
        Log.e(TAG, "loadEpisodesFromCacheOrApiSync - IDs utilisateur/playlist invalides: " + userId + "/" + playlistId);
        return result;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Pendant le défilement animé, on ignore haut/bas pour éviter les sauts de focus
        if (event != null && scrollAnimating && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
            // Only key-down is swallowed; the matching key-up still goes through normally.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final StringTriple loadPlaylistCredentialsFromDb() {
        // Reads the playlist row and keeps the credentials only when all three values are
        // non-empty, then posts a main-thread task and returns them. Falls back to the shared
        // database instance when this.database is still null. resolvePlaylistCredentials calls it
        // only off the main thread.
        if (playlistId == -1L) {
            return null;
        }
        try {
            AppDatabase db = database;
            PlaylistEntity playlist = (db == null ? AppDatabase.getInstance(getApplicationContext()) : db)
                    .getPlaylistDao().getPlaylist(playlistId);
            if (playlist != null
                    && !TextUtils.isEmpty(playlist.getServerUrl())
                    && !TextUtils.isEmpty(playlist.getUsername())
                    && !TextUtils.isEmpty(playlist.getPassword())) {
                playlistCredentials = new StringTriple(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
                mainHandler.post(new SerieDetailsTask(this, 5));
                return playlistCredentials;
            }
        } catch (Exception e) {
            Log.w(TAG, "loadPlaylistCredentialsFromDb() failed", e);
        }
        return null;
    }

    /**
     * Résout le tmdb via l'API du fournisseur (series_info) quand il manque.
     */
    public final void resolveTmdbIdViaProvider() {
        // Reuses idApiClient, or builds one from the credentials, and runs loadMetadata. With no
        // credentials yet, a database read is queued on apiExecutor when a playlist id is known;
        // failing that, if the screen is waiting for TMDB, a main-thread task is posted. Returns
        // at once if provider metadata was already requested.
        if (serieInfo != null && !isFinishing() && !isDestroyed()) {
            if (metadataRequested.get()) {
                return;
            }
            ApiClient api = idApiClient;
            if (api == null) {
                StringTriple credentials = resolvePlaylistCredentials();
                if (credentials != null) {
                    api = createIdApi(credentials.first, credentials.second, credentials.third);
                } else {
                    api = null;
                }
                if (api != null) {
                    idApiClient = api;
                }
            }
            if (api != null) {
                loadMetadata(api);
                return;
            }
            // Identifiants pas encore disponibles : lecture en base en arrière-plan
            if (database != null && playlistId != -1L) {
                apiExecutor.execute(new SerieDetailsTask(this, 2));
                return;
            }
            if (awaitingTmdbDetails) {
                mainHandler.post(new SerieDetailsTask(this, 1));
            }
        }
    }

    /**
     * Résout le tmdb (série, intent, cache) puis charge les détails TMDB manquants.
     */
    public final void resolveTmdbIdAndLoadDetails() {
        // Requires TmdbApi.isEnabled(). Id lookup order: the field, serieInfo.tmdbId, the intent,
        // then SeriesCache. The TMDB details request is sent at most once per activity.
        if (serieInfo != null && !isFinishing() && !isDestroyed()) {
            if (!TmdbApi.isEnabled()) {
                return;
            }
            // A TMDB backdrop already in serieInfo that differs from the cover becomes the
            // fallback, so TMDB is not asked for a backdrop.
            if (TextUtils.isEmpty(fallbackBackdropUrl) && isTmdbImageUrl(serieInfo.backdropUrl)) {
                SerieEntity serie = serieInfo;
                if (isDistinctImageUrl(serie.backdropUrl, serie.coverUrl)) {
                    fallbackBackdropUrl = serieInfo.backdropUrl;
                }
            }
            // Each need flag says what TMDB must still supply; when none is set, only the ratings
            // fetch below can start.
            boolean needsLogo = logoImageView != null && TextUtils.isEmpty(logoUrl);
            boolean needsBackdrop = TextUtils.isEmpty(fallbackBackdropUrl);
            boolean needsDetails = TextUtils.isEmpty(tmdbRatingOverride)
                    || TextUtils.isEmpty(plotOverride)
                    || TextUtils.isEmpty(releaseDateOverride)
                    || TextUtils.isEmpty(genresOverride)
                    || TextUtils.isEmpty(directorOverride)
                    || TextUtils.isEmpty(castOverride);

            if (TextUtils.isEmpty(tmdbId = normalizeTmdbId(tmdbId))) {
                SerieEntity serie = serieInfo;
                if (serie != null && !TextUtils.isEmpty(serie.tmdbId)) {
                    tmdbId = normalizeTmdbId(serieInfo.tmdbId);
                }
            }
            if (TextUtils.isEmpty(tmdbId)) {
                tmdbId = extractTmdbIdFromIntent(getIntent());
            }
            if (TextUtils.isEmpty(tmdbId)) {
                String cachedId = readTmdbIdFromCache(serieId);
                if (TextUtils.isEmpty(cachedId)) {
                    // No id from any source: ask the provider once, but only while some TMDB data
                    // is still needed.
                    if (!tmdbResolutionAttempted && (needsBackdrop || needsLogo || needsDetails)) {
                        tmdbResolutionAttempted = true;
                        Log.d(TAG, "[TMDB] tmdbId manquant -> tentative résolution via IdAPI/provider");
                        resolveTmdbIdViaProvider();
                        return;
                    }
                    // After that one attempt, stop waiting and show provider data, unless provider
                    // metadata is still being fetched.
                    if (awaitingTmdbDetails) {
                        if (metadataRequested.get()) {
                            return;
                        }
                        Log.w(TAG, "[TMDB] tmdbId introuvable après tentative provider -> fallback provider/DB");
                        applyDeferredBackdrop();
                    }
                    return;
                }
                tmdbId = cachedId;
                Log.d(TAG, "[TMDB] tmdbId depuis SeriesCache = '" + tmdbId + "'");
            }
            updateMoreInfoVisibility();

            if (TextUtils.equals(lastMetadataTmdbId, tmdbId)) {
                return;
            }
            if (TextUtils.equals(requestedTmdbId, tmdbId)) {
                return;
            }

            // The ratings fetch needs a ratings API key and starts once per id; tmdbFetchInFlight
            // keeps two fetches from overlapping.
            if (serieInfo != null && !isFinishing() && !isDestroyed() && TmdbApi.isEnabled()
                    && !TextUtils.isEmpty(RatingsApi.getApiKey()) && !TextUtils.isEmpty(tmdbId)
                    && !tmdbFetchInFlight && !TextUtils.equals(lastRatingsTmdbId, tmdbId)) {
                String cleanId = tmdbId;
                tmdbFetchInFlight = true;
                lastRatingsTmdbId = tmdbId;
                tmdbExecutor.execute(new StringTaskRunnable(this, cleanId, 0));
            }

            if (!needsLogo && !needsBackdrop && !needsDetails) {
                return;
            }

            // The id is copied so the request below keeps its value even if tmdbId changes while
            // it runs.
            String currentId = tmdbId;
            if (!tmdbDetailsRequested) {
                tmdbDetailsRequested = true;
                requestedTmdbId = currentId;
                String language = Locale.getDefault().getLanguage();
                String imageLanguage = Locale.getDefault().toLanguageTag();
                long startMs = logApiStart("tmdb.tv.details",
                        StringConcat.concat("tmdbId=", currentId, ", preferredLanguage=", language, ", languageTag=")
                                .append(imageLanguage).toString());
                // The details call runs on tmdbExecutor; its timing is logged against startMs on
                // success or failure.
                CompletableFuture.supplyAsync(new TmdbPersonFetcher(currentId, language, imageLanguage), tmdbExecutor)
                        .thenAccept(new TmdbDetailsConsumer(this, startMs, currentId))
                        .exceptionally(new TmdbDetailsErrorHandler(this, startMs, currentId))
                        .whenComplete(new LoadCompletionHandler(this, 0));
            }
        }
    }

    public final void fetchSeasonMetadata(int seasonNumber) {
        // Requests TMDB metadata for one season, once: the season must be in episodesBySeason, a
        // TMDB id must be found, no cached entry with episodes may exist and no earlier request
        // may have been sent. Nothing happens while episodes are not loaded yet.
        if (serieInfo != null && !isFinishing() && !isDestroyed()) {
            if (!TmdbApi.isEnabled()) {
                return;
            }
            if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
                if (!episodesBySeason.containsKey(seasonNumber)) {
                    return;
                }
                if (TextUtils.isEmpty(tmdbId)) {
                    tmdbId = extractTmdbIdFromIntent(getIntent());
                }
                if (TextUtils.isEmpty(tmdbId)) {
                    tmdbId = readTmdbIdFromCache(serieId);
                }
                if (TextUtils.isEmpty(tmdbId)) {
                    return;
                }
                ChannelSelection cached = (ChannelSelection) seasonMetadataCache.get(seasonNumber);
                if (cached != null && !cached.episodes.isEmpty()) {
                    return;
                }
                if (requestedSeasons.contains(seasonNumber)) {
                    return;
                }
                // Recorded before the call starts, so further calls for this season while it runs
                // are dropped.
                requestedSeasons.add(seasonNumber);
                String language = Locale.getDefault().toLanguageTag();
                String seasonTmdbId = tmdbId;
                long startMs = logApiStart("tmdb.tv.season",
                        StringConcat.concatWithNumber(seasonNumber, "tmdbId=", seasonTmdbId, ", season=", ", language=")
                                .append(language).toString());
                CompletableFuture.supplyAsync(new DetailLookup(seasonTmdbId, seasonNumber, language), seasonExecutor)
                        .thenAccept(new SeasonResultConsumer(this, startMs, 2))
                        .exceptionally(new SeasonErrorHandler(this, seasonNumber, startMs))
                        .whenComplete(new SeasonCompletionHandler(this, seasonNumber));
            }
        }
    }

    public final void prefetchSeasonsMetadata() {
        // Runs once per activity and only for 2 to 20 non-negative seasons; a single season or
        // more than 20 are left to on-demand fetches, and the flag stays false for them. Seasons
        // go in ascending order with preferredSeason moved to the front, so seasons 1 to 4 with 3
        // preferred are requested as 3, 1, 2, 4.
        if (seasonPrefetchStarted) {
            return;
        }
        if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
            if (TextUtils.isEmpty(normalizeTmdbId(tmdbId))) {
                return;
            }
            ArrayList seasons = new ArrayList<>();
            for (Integer season : (Set<Integer>) episodesBySeason.keySet()) {
                if (season != null && season.intValue() >= 0) {
                    seasons.add(season);
                }
            }
            if (seasons.size() > 1 && seasons.size() <= 20) {
                Collections.sort(seasons);
                // La saison affichée passe en premier
                int current = this.preferredSeason;
                if (current >= 0 && seasons.remove(Integer.valueOf(current))) {
                    seasons.add(0, Integer.valueOf(this.preferredSeason));
                }
                seasonPrefetchStarted = true;
                for (Integer season : (ArrayList<Integer>) seasons) {
                    fetchSeasonMetadata(season);
                }
            }
        }
    }

    public final boolean selectEpisodeRelative(int offset) {
        // Moves the spotlight by offset from selectedEpisodeIndex, e.g. -1 for the previous
        // episode; with no selection (-1), an offset of 1 picks index 0. Returns false for
        // out-of-range targets, a missing item or a list not backed by EpisodeAdapter.
        RecyclerView view = episodesRecyclerView;
        if (view != null && view.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter adapter = (EpisodeAdapter) episodesRecyclerView.getAdapter();
            int target = selectedEpisodeIndex + offset;
            if (target >= 0 && target < adapter.getItemCount()) {
                List episodes = adapter.episodes;
                EpisodeEntity episode;
                if (episodes != null && target >= 0 && target < episodes.size()) {
                    episode = (EpisodeEntity) adapter.episodes.get(target);
                } else {
                    episode = null;
                }
                if (episode == null) {
                    return false;
                }
                scrollEpisodesToPosition(target);
                showEpisodeSpotlight(episode, target);
                return true;
            }
        }
        return false;
    }

    public final void onEpisodeClick(EpisodeEntity episode) {
        // Opens the player with request code 1001, which onActivityResult matches. A missing
        // container extension defaults to 'mp4'. focusRestoreRequested makes the Play/Resume
        // button take focus when this screen returns.
        m_2.u(new StringBuilder("onEpisodeClick - IDs au moment du clic: User=").append(userId).append(", Playlist="),
                playlistId, TAG);
        if (userId != -1L && playlistId != -1L) {
            // Arrêter le défilement AVANT de lancer le lecteur
            AutoScrollTextView summary = this.summaryView;
            if (summary != null) {
                summary.stopScroll();
            }
            String containerExtension = episode.getContainerExtension();
            Intent playerIntent = buildPlayerIntent(episode, TextUtils.isEmpty(containerExtension) ? "mp4" : containerExtension);
            focusRestoreRequested = true;
            startActivityForResult(playerIntent, 1001);
            return;
        }
        Log.e(TAG, "onEpisodeClick: User/Playlist ID invalide.");
        AppUtils.makeToast(this, getString(R.string.toast_erreur_de_session), Toast.LENGTH_SHORT).show();
    }

    public final void onSeasonSelected(int seasonNumber) {
        // Records the choice, hides the spotlight if it is showing and clears the selected
        // episode, then requests this season's metadata and starts the prefetch.
        this.preferredSeason = seasonNumber;
        View panel = episodeSpotlightPanel;
        if (panel != null && spotlightVisible) {
            spotlightVisible = false;
            selectedEpisode = null;
            selectedEpisodeIndex = -1;
            panel.animate().alpha(0.0F).translationY(20.0F).setDuration(150L)
                    .withEndAction(new SerieDetailsTask(this, 3)).start();
        }
        fetchSeasonMetadata(seasonNumber);
        prefetchSeasonsMetadata();
    }

    /**
     * For code 1001 it restores summary scrolling, re-arms the focus flags and resets all scroll
     * state. With RESULT_OK and an episode id it also updates progress in memory, finds the
     * episode's season, selects it now or defers it to setupSeasonAdapter, posts a delayed task
     * for the episode and refreshes the Play/Resume button.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            AutoScrollTextView summary = this.summaryView;
            if (summary != null) {
                if (summaryPausedForDialog) {
                    summary.stopScroll();
                } else {
                    summary.scrollTo(0, 0);
                    this.summaryView.restartScroll();
                }
            }
            focusRestoreRequested = true;
            initialFocusPending = true;
            cancelScrollAnimation();
            scrollAnimating = false;
            scrollState = 0;
            scrollPass = 0;
            scrollTargetView = null;
            View scroll = detailsScrollView;
            if (scroll != null) {
                SerieDetailsTask restoreTask = new SerieDetailsTask(this, 6);
                scroll.post(new PostedRunnable(this, restoreTask, 3));
            }
        }
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String episodeId = data.getStringExtra("episodeId");
            long progress = data.getLongExtra("progress", 0L);
            long duration = data.getLongExtra("duration", 0L);
            boolean isWatched = data.getBooleanExtra("isWatched", false);
            int lastWatchedSeason = data.getIntExtra("lastWatchedSeason", -1);
            int lastWatchedEpisodeNum = data.getIntExtra("lastWatchedEpisodeNum", -1);
            StringBuilder builder = new StringBuilder("onActivityResult - Reçu de VideoPlayer: EpID=");
            builder.append(episodeId);
            builder.append(", Prog=");
            builder.append(progress);
            m_2.v(builder, ", Dur=", duration, ", Vu=");
            Log.d(TAG, builder.append(isWatched).toString());
            m_2.u(new StringBuilder("onActivityResult - Rappel des IDs de session actifs: User=").append(userId)
                    .append(", Playlist="), playlistId, TAG);
            Log.d(TAG, String.format("Retour du lecteur vidéo : episodeId=%s, progress=%d, duration=%d, isWatched=%b, lastSeason=%d, lastEp=%d",
                    episodeId, progress, duration, isWatched, lastWatchedSeason, lastWatchedEpisodeNum));
            if (episodeId != null) {
                updateEpisodeProgressMap(isWatched, episodeId, progress, duration);
                EpisodeListAdapter adapter = this.seasonAdapter;
                if (adapter != null) {
                    adapter.updateProgress(episodeProgressMap);
                }
                // Saison contenant l'épisode regardé
                int seasonNumber = -1;
                Map seasons = this.episodesBySeason;
                if (seasons != null) {
                    // The labelled break leaves both loops at the first matching episode.
                    search:
                    for (Map.Entry entry : (Set<Map.Entry>) seasons.entrySet()) {
                        Iterator iterator = ((List) entry.getValue()).iterator();
                        while (iterator.hasNext()) {
                            if (((EpisodeEntity) iterator.next()).id.equals(episodeId)) {
                                seasonNumber = (Integer) entry.getKey();
                                break search;
                            }
                        }
                    }
                }
                JsonFieldUtils.logWithValue(seasonNumber, "onActivityResult - Saison trouvée pour l'épisode: ", TAG);
                Integer season;
                if (seasonNumber != -1) {
                    season = seasonNumber;
                } else {
                    season = null;
                }
                // A season that was not found becomes null, so the default rule (season 1, else
                // the lowest) applies.
                if (season == null || season.intValue() < 0) {
                    season = null;
                }
                initialSeasonSelectionPending = false;
                pendingSeasonSelection = true;
                pendingSeasonValue = season;
                // If the adapter is not ready, pendingSeasonSelection stays set and
                // setupSeasonAdapter applies the stored season later.
                if (applySeasonSelectionIfReady("player_return", season)) {
                    pendingSeasonSelection = false;
                    pendingSeasonValue = null;
                }
                if (this.seasonAdapter != null && seasonNumber != -1) {
                    // Runs after 150 ms, and only when the season adapter exists and the episode's
                    // season was found.
                    mainHandler.postDelayed(new StringTaskRunnable(this, episodeId, 1), 150L);
                }
                Log.d(TAG, "onActivityResult - Appel à setupStartResumeButton après mise à jour");
                setupStartResumeButton();
            }
        }
    }

    /**
     * Loads nothing when the series parcel is missing or no user and playlist ids can be found;
     * both cases toast and finish.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Transition d'entrée différée jusqu'à ce que le fond soit prêt.
        postponeEnterTransition();
        // Posted with zero delay, so it runs after onCreate returns unless markTransitionReady
        // removes it first.
        transitionTimeoutHandler.postDelayed(new SerieDetailsTask(this, 0), 0L);
        // requestFeature must come before content is added to the window, which is why it precedes
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new Fade().setDuration(300L));
        getWindow().setExitTransition(new Fade().setDuration(300L));
        super.onCreate(savedInstanceState);
        System.currentTimeMillis();
        Log.d(TAG, "[PERF Serie] onCreate START");
        setContentView(R.layout.serie_details_screen);

        SessionManager sessionManager = SessionManager.getInstance(this);
        Intent intent = getIntent();
        // Intent ids come first, then the session; the series entity below can still replace them.
        userId = intent.getLongExtra("userId", -1L);
        playlistId = intent.getLongExtra("playlistId", -1L);
        if (userId == -1L) {
            userId = sessionManager.getUserId();
        }
        if (playlistId == -1L) {
            playlistId = sessionManager.getPlaylistId();
        }
        Log.d(TAG, "onCreate - IDs finaux utilisés: User=" + userId + ", Playlist=" + playlistId);

        database = AppDatabase.getInstance(getApplicationContext());
        if ((serieInfo = (SerieEntity) getIntent().getParcelableExtra("selected_serie")) == null) {
            AppUtils.makeToast(this, getString(R.string.toast_erreur_impossible_de_charger_les_details_de_la_ser),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        JsonFieldUtils.appendAndLog(new StringBuilder("onCreate - Données SerieInfo reçues: Réalisateur=")
                        .append(serieInfo.director != null ? StringConcat.appendAndClose(new StringBuilder("'"), serieInfo.director, "'") : "null")
                        .append(", Acteurs="),
                serieInfo.cast != null ? StringConcat.appendAndClose(new StringBuilder("'"), serieInfo.cast, "'") : "null", TAG);

        SerieEntity serie = serieInfo;
        serieId = serie.id;
        long entityUserId = serie.userId;
        long entityPlaylistId = serie.playlistId;
        // When the series carries both ids, they replace the intent and session values; otherwise
        // each entity id only fills a missing one.
        if (entityUserId > -1L && entityPlaylistId > -1L) {
            if (userId != entityUserId || playlistId != entityPlaylistId) {
                StringBuilder builder = new StringBuilder("onCreate - Alignement contexte depuis selected_serie: User=");
                builder.append(userId);
                m_2.v(builder, "->", entityUserId, ", Playlist=");
                Log.d(TAG, builder.append(playlistId).append("->").append(entityPlaylistId).toString());
            }
            userId = entityUserId;
            playlistId = entityPlaylistId;
        } else {
            if (userId == -1L && entityUserId > -1L) {
                userId = entityUserId;
            }
            if (playlistId == -1L && entityPlaylistId > -1L) {
                playlistId = entityPlaylistId;
            }
        }

        if (userId != -1L && playlistId != -1L) {
            // Les IDs corrects restent dans l'intent pour les écrans suivants
            Intent currentIntent = getIntent();
            if (currentIntent != null) {
                currentIntent.putExtra("userId", userId);
                currentIntent.putExtra("playlistId", playlistId);
            }
            // Starts the background credential read so later API calls can find the credentials in
            // playlistCredentials.
            loadPlaylistCredentialsAsync();

            backdropImageView = (ImageView) findViewById(R.id.ivBackdrop);
            logoImageView = (ImageView) findViewById(R.id.ivSerieTitleLogo);
            titleView = (TextView) findViewById(R.id.tvSerieName);
            summaryView = (AutoScrollTextView) findViewById(R.id.tvSerieSummary);
            releaseDateView = (TextView) findViewById(R.id.tvReleaseDate);
            ratingValueView = (TextView) findViewById(R.id.tvRatingValue);
            genreView = (TextView) findViewById(R.id.tvSerieGenre);
            castView = (TextView) findViewById(R.id.tvCast);
            ratingsRow = findViewById(R.id.ratingsRow);
            tmdbRatingContainer = findViewById(R.id.tmdbRatingItem);
            imdbRatingContainer = findViewById(R.id.imdbRatingItem);
            rottenRatingContainer = findViewById(R.id.rottenRatingItem);
            metacriticRatingContainer = findViewById(R.id.metacriticRatingItem);
            imdbRatingValue = (TextView) findViewById(R.id.tvImdbRatingValue);
            rottenRatingValue = (TextView) findViewById(R.id.tvRottenRatingValue);
            metacriticRatingValue = (TextView) findViewById(R.id.tvMetacriticRatingValue);
            tmdbRatingGauge = (CircularProgressIndicator) findViewById(R.id.tmdbRatingGauge);
            imdbRatingGauge = (CircularProgressIndicator) findViewById(R.id.imdbRatingGauge);
            rottenRatingGauge = (CircularProgressIndicator) findViewById(R.id.rottenRatingGauge);
            metacriticRatingGauge = (CircularProgressIndicator) findViewById(R.id.metacriticRatingGauge);
            favoriteButton = (MaterialButton) findViewById(R.id.btnFavorite);
            watchTrailerButton = (MaterialButton) findViewById(R.id.btnWatchTrailer);
            moreInfoButton = (MaterialButton) findViewById(R.id.btnMoreInfo);
            detailsScrollView = (ScrollView) findViewById(R.id.serieDetailsScrollView);
            seasonRecyclerView = (RecyclerView) findViewById(R.id.rvSeasonEpisodes);
            episodesRecyclerView = (RecyclerView) findViewById(R.id.rvEpisodes);
            if (seasonRecyclerView != null) {
                // The season list scrolls horizontally.
                seasonRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            }

            episodeSpotlightPanel = findViewById(R.id.episodeSpotlightPanel);
            spotlightEpisodeNumber = (TextView) findViewById(R.id.tvSpotlightEpisodeNumber);
            spotlightDuration = (TextView) findViewById(R.id.tvSpotlightDuration);
            spotlightTitle = (TextView) findViewById(R.id.tvSpotlightTitle);
            spotlightDescription = (TextView) findViewById(R.id.tvSpotlightDescription);
            spotlightDescriptionScroll = (ScrollView) findViewById(R.id.scrollSpotlightDescription);
            spotlightReadMore = (TextView) findViewById(R.id.tvSpotlightReadMore);
            spotlightWatchedChip = (TextView) findViewById(R.id.chipSpotlightWatched);
            spotlightResumeChip = (TextView) findViewById(R.id.chipSpotlightResume);
            if (episodeSpotlightPanel != null) {
                episodeSpotlightPanel.setOnKeyListener(new DetailsKeyListener(this, 0));
                if (spotlightDescription != null) {
                    spotlightDescription.setOnClickListener(new SerieDetailsClickListener(this, 0));
                    spotlightDescription.setOnKeyListener(new DetailsKeyListener(this, 1));
                }
                if (spotlightDescriptionScroll != null) {
                    spotlightDescriptionScroll.setOnClickListener(new SerieDetailsClickListener(this, 1));
                }
                if (spotlightReadMore != null) {
                    spotlightReadMore.setOnClickListener(new SerieDetailsClickListener(this, 2));
                    spotlightReadMore.setOnKeyListener(new DetailsKeyListener(this, 2));
                }
            }

            if (episodesRecyclerView != null && detailsScrollView != null) {
                globalFocusListener = new DetailsFocusListener(this, 4);
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);
            }

            // Le résumé doit être focusable et cliquable
            if (summaryView != null) {
                summaryView.setFocusable(true);
                summaryView.setFocusableInTouchMode(true);
                summaryView.setClickable(true);
                summaryView.setOnClickListener(new SerieDetailsClickListener(this, 3));
            }
            LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.btnContainer);
            if (favoriteButton != null) {
                favoriteButton.setOnClickListener(new SerieDetailsClickListener(this, 4));
            }
            // Weight sums of 3 and then 4 follow the optional buttons found; with the More info
            // button present, the value 4 is the one kept.
            if (watchTrailerButton != null && serieInfo != null) {
                watchTrailerButton.setVisibility(View.VISIBLE);
                watchTrailerButton.setOnClickListener(new SerieDetailsClickListener(this, 5));
                if (buttonContainer != null) {
                    buttonContainer.setWeightSum(3.0F);
                }
            }
            if (moreInfoButton != null) {
                moreInfoButton.setOnClickListener(new SerieDetailsClickListener(this, 6));
                if (buttonContainer != null) {
                    buttonContainer.setWeightSum(4.0F);
                }
            }

            int[] btnIds = {R.id.btnStartResume, R.id.btnWatchTrailer, R.id.btnFavorite, R.id.btnMoreInfo};
            // One key listener serves all four action buttons.
            DetailsKeyListener buttonKeyListener = new DetailsKeyListener(this, 3);
            for (int index = 0; index < 4; index++) {
                View v = findViewById(btnIds[index]);
                if (v != null) {
                    v.setOnKeyListener(buttonKeyListener);
                }
            }
            updateMoreInfoVisibility();
            Log.d(TAG, "[PERF Serie] Affichage initial UI START (avec données Intent)");
            // Affichage immédiat des infos de la série avant tout appel réseau
            String name = serieInfo.imdbId;
            if (name != null) {
                titleView.setText(name);
                titleView.setSelected(true);
            }

            // Déterminer si on va attendre les données TMDB
            tmdbId = extractTmdbIdFromIntent(getIntent());
            if (!hasTmdbId()) {
                SerieEntity current = serieInfo;
                if (current != null && !TextUtils.isEmpty(current.tmdbId)) {
                    tmdbId = normalizeTmdbId(serieInfo.tmdbId);
                }
            }
            if (!hasTmdbId()) {
                tmdbId = readTmdbIdFromCache(serieId);
            }
            awaitingTmdbDetails = TmdbApi.isEnabled() && hasTmdbId();
            long tDisplay = System.currentTimeMillis();
            displaySerieInfo();
            if (awaitingTmdbDetails) {
                // Masquer les blocs qui seront remplacés par les données TMDB
                setViewAlpha(summaryView, 0.0F);
                if (summaryView != null) {
                    summaryView.setClickable(false);
                    summaryView.setFocusable(false);
                    summaryView.setFocusableInTouchMode(false);
                }
                View dateView = releaseDateView;
                setViewAlpha(dateView != null ? (View) dateView.getParent() : null, 0.0F);
                setViewAlpha(ratingsRow, 0.0F);
                setViewAlpha(genreView, 0.0F);
                setViewAlpha(castView, 0.0F);
            }
            Log.d(TAG, "[PERF Serie] displaySerieInfo (données Intent): " + (System.currentTimeMillis() - tDisplay) + " ms");

            SerieEntity loaded = serieInfo;
            String rawPoster = loaded.coverUrl;
            String rawBackdrop = loaded.backdropUrl;
            String cleanPoster = firstUrlOf(rawPoster);
            String cleanBackdrop = firstUrlOf(rawBackdrop);
            posterUrl = cleanPoster;
            backdropUrl = cleanBackdrop;
            Log.d(TAG, "URLs après nettoyage - Backdrop: " + cleanBackdrop + ", Poster: " + cleanPoster);

            // En attente de TMDB, seule une image TMDB distincte de l'affiche est affichée tout de suite.
            boolean hasDistinctBackdrop = isDistinctImageUrl(cleanBackdrop, cleanPoster);
            boolean canUseBackdrop = hasDistinctBackdrop && isTmdbImageUrl(cleanBackdrop);
            // Waiting for TMDB with a distinct TMDB backdrop loads it now; not waiting, any
            // distinct backdrop loads; otherwise the view is cleared and the transition released
            // at once.
            if (awaitingTmdbDetails && canUseBackdrop) {
                loadBackdropImage(cleanBackdrop);
            } else if (!awaitingTmdbDetails && hasDistinctBackdrop) {
                loadBackdropImage(cleanBackdrop);
            } else if (backdropImageView != null) {
                configureBackdropImage();
                if (backdropImageView != null) {
                    backdropImageView.setVisibility(View.VISIBLE);
                    backdropImageView.setImageDrawable(null);
                }
                imageLoadState = 1;
                markTransitionReady();
            }

            Log.d(TAG, "[PERF Serie] Affichage initial UI terminé.");
            // The database lookup for the button can run before episodes are parsed.
            setupStartResumeButtonFast();
            resolveTmdbIdAndLoadDetails();

            Log.d(TAG, "[PERF Serie] Lancement loadEpisodesAndProgressAsync avec UserID=" + userId + " PlaylistID=" + playlistId);
            loadEpisodesAndProgress();

            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(progressUpdateReceiver, new IntentFilter("episode_progress_updated"));

            if (serieInfo != null) {
                // The favorite state arrives through the consumer and sets the button.
                FavoritesManager.getInstance(this).checkSerieFavorite(serieInfo.seriesId, new DetailsResultConsumer(this, 0));
            }
            return;
        }
        AppUtils.makeToast(this, getString(R.string.toast_erreur_de_session), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones on all four executors, so queued
     * episode, credential and TMDB work does not start after the screen is destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressUpdateReceiver);
        if (globalFocusListener != null) {
            ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnGlobalFocusChangeListener(globalFocusListener);
            }
            globalFocusListener = null;
        }
        cancelScrollAnimation();
        scrollAnimating = false;
        scrollState = 0;
        scrollPass = 0;
        scrollTargetView = null;
        transitionTimeoutHandler.removeCallbacksAndMessages(null);
        ExecutorService api = this.apiExecutor;
        if (api != null) {
            api.shutdownNow();
        }
        ExecutorService io = this.ioExecutor;
        if (io != null) {
            io.shutdownNow();
        }
        ExecutorService tmdb = this.tmdbExecutor;
        if (tmdb != null) {
            tmdb.shutdownNow();
        }
        ExecutorService season = this.seasonExecutor;
        if (season != null) {
            season.shutdownNow();
        }
    }

    /**
     * A repeat count of 1 or more means BACK is being held; a single press goes to super and
     * leaves the screen normally. The confirm button gets focus so one more press confirms.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Appui long sur retour : confirmation de sortie de l'application
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 1) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            TextView confirmationTitle = (TextView) dialogView.findViewById(R.id.tvExitTitle);
            TextView confirmationMessage = (TextView) dialogView.findViewById(R.id.tvExitMessage);
            Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
            Button confirmButton = (Button) dialogView.findViewById(R.id.btnConfirm);
            app.dialog.DialogBuilder builder = new app.dialog.DialogBuilder(this, R.style.AlertDialogTheme);
            builder.setView(dialogView);
            builder.setCancelable(true);
            app.dialog.AppDialog dialog = builder.create();
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new DialogDismissListener(dialog, 7));
            }
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new ActionClickListener(this, dialog, 15));
            }
            dialog.show();
            if (confirmButton != null) {
                confirmButton.requestFocus();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        AutoScrollTextView summary = this.summaryView;
        if (summary != null) {
            summary.stopScroll();
        }
    }

    /**
     * The summary scroll restarts from the top unless the episode dialog is still open. The button
     * is refreshed through the in-memory path when episodes are loaded, else through the database;
     * the episode list is rebound with a 'PROGRESS_ONLY' payload.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AutoScrollTextView summary = this.summaryView;
        if (summary != null) {
            if (summaryPausedForDialog) {
                // Pas de défilement auto quand un dialogue est encore au-dessus.
                summary.stopScroll();
            } else {
                summary.scrollTo(0, 0);
                this.summaryView.restartScroll();
            }
        }
        Log.d(TAG, "onResume - Appel à refreshStartResumeButton");
        if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
            setupStartResumeButton();
        } else {
            setupStartResumeButtonFast();
        }
        RecyclerView view = episodesRecyclerView;
        if (view != null && view.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter epAdapter = (EpisodeAdapter) episodesRecyclerView.getAdapter();
            List episodes = epAdapter.episodes;
            if (episodes != null && !episodes.isEmpty()) {
                epAdapter.notifyItemRangeChanged(0, epAdapter.episodes.size(), "PROGRESS_ONLY");
            }
        }
        if (this.episodesBySeason == null) {
            loadEpisodesAndProgress();
            LocalBroadcastManager.getInstance(this);
        }
    }

    /**
     * Prevents a second observer on each onStart; a LiveData observer tied to this lifecycle is
     * removed when the activity is destroyed.
     */
    private boolean favoritesObserved = false;

    @Override
    public final void onStart() {
        super.onStart();
        if (serieInfo != null && !favoritesObserved) {
            favoritesObserved = true;
            FavoritesManager.getInstance(this).serieUpdates.observe(this, new FavoriteObserver(this, 6));
        }
    }

    /**
     * Only when finishing are the Glide requests for the backdrop and logo cleared and the views
     * emptied; a plain stop keeps the images for when the screen returns.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (backdropImageView != null) {
                Glide.with(this).clear(backdropImageView);
                backdropImageView.setImageDrawable(null);
            }
            if (logoImageView != null) {
                Glide.with(this).clear(logoImageView);
                logoImageView.setImageDrawable(null);
            }
        }
    }

    public final boolean showEpisodeSpotlightDialog() {
        // Returns false without a dialog when no episode is selected, it has no description, or
        // the text fits and the spotlight is not expanded. Otherwise it pauses the summary scroll,
        // sets summaryPausedForDialog so onResume keeps it paused, fills a dialog with the
        // spotlight's fields and shows it.
        EpisodeEntity current = this.selectedEpisode;
        if (current == null) {
            return false;
        }
        if (TextUtils.isEmpty(getEpisodeDescription(current))) {
            return false;
        }
        if (!spotlightDescriptionOpen && !isDescriptionEllipsized()) {
            return false;
        }
        EpisodeEntity episode = this.selectedEpisode;
        if (episode != null) {
            String description = getEpisodeDescription(episode);
            if (!TextUtils.isEmpty(description) && (spotlightDescriptionOpen || isDescriptionEllipsized())) {
                // Le défilement auto du résumé est suspendu tant que le dialogue est ouvert
                AutoScrollTextView summary = this.summaryView;
                if (summary != null) {
                    summary.stopScroll();
                    summaryPausedForDialog = true;
                }
                String title = this.selectedEpisode.getTitle();
                EpisodeEntity selected = this.selectedEpisode;
                Locale locale = Locale.US;
                String code = "S" + String.format(locale, "%02d", selected.season)
                        + "E" + String.format(locale, "%02d", selected.episodeNum);
                if (TextUtils.isEmpty(title)) {
                    title = code;
                }

                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_episode_spotlight_details, null);
                View surface = dialogView.findViewById(R.id.dialogSpotlightSurface);
                TextView header = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightHeader);
                TextView dialogTitle = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightTitle);
                TextView dialogMeta = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightMeta);
                TextView dialogDuration = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightDuration);
                TextView dialogWatched = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightWatched);
                TextView dialogResume = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightResume);
                TextView dialogDescription = (TextView) dialogView.findViewById(R.id.tvDialogSpotlightDescription);
                ScrollView dialogDescriptionScroll = (ScrollView) dialogView.findViewById(R.id.scrollDialogSpotlightDescription);
                Button dialogClose = (Button) dialogView.findViewById(R.id.btnDialogSpotlightClose);
                if (header != null) {
                    header.setText(getString(R.string.episode_description_dialog_title));
                }
                if (dialogTitle != null) {
                    dialogTitle.setText(title);
                }
                if (dialogMeta != null) {
                    dialogMeta.setText(code);
                }
                if (dialogDescription != null) {
                    dialogDescription.setText(description);
                }
                int durationSeconds = this.selectedEpisode.durationSecs;
                if (dialogDuration != null) {
                    if (durationSeconds > 0) {
                        dialogDuration.setText(getString(R.string.episode_duration_format, Integer.valueOf(durationSeconds / 60)));
                        dialogDuration.setVisibility(View.VISIBLE);
                    } else {
                        dialogDuration.setVisibility(View.GONE);
                    }
                }
                // Chips "Vu" / "Reprise"
                EpisodeProgressEntity progress;
                if (episodeProgressMap != null) {
                    progress = (EpisodeProgressEntity) episodeProgressMap.get(this.selectedEpisode.id);
                } else {
                    progress = null;
                }
                long progressValue;
                long durationMs;
                boolean watched;
                if (progress != null) {
                    progressValue = progress.getProgress();
                    durationMs = progress.getDuration();
                    watched = progress.isWatched()
                            || (durationMs > 0L && progressValue > 0L
                            && ((float) progressValue / durationMs) >= (AppUtils.getWatchedMoviesThreshold(this) / 100.0F));
                } else {
                    progressValue = 0L;
                    durationMs = 0L;
                    watched = false;
                }
                if (dialogWatched != null) {
                    dialogWatched.setVisibility(watched ? View.VISIBLE : View.GONE);
                }
                if (dialogResume != null) {
                    if (!watched && progressValue > 0L && durationMs > 0L) {
                        long totalSeconds = progressValue / 1000L;
                        long minutes = totalSeconds / 60L;
                        long seconds = totalSeconds % 60L;
                        dialogResume.setText(getString(R.string.episode_resume_chip,
                                String.format(locale, "%d:%02d", minutes, seconds)));
                        dialogResume.setVisibility(View.VISIBLE);
                    } else {
                        dialogResume.setVisibility(View.GONE);
                    }
                }

                // The window is transparent so the layout's own surface is what shows, over a dim
                // of 0.78.
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.TransparentDialog).setView(dialogView).create();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(R.style.SpotlightEpisodeDialogAnimation);
                    dialog.getWindow().setDimAmount(0.78F);
                }
                if (dialogClose != null) {
                    dialogClose.setOnClickListener(new DialogDismissListener(dialog, 8));
                }
                dialog.setOnDismissListener(new SerieDismissListener(this, 0));
                dialog.setOnShowListener(new DialogShowListener(surface, dialogDescriptionScroll, 4));
                dialog.show();

                if (dialog.getWindow() != null) {
                    // Largeur adaptée à l'écran, plafonnée à 980dp
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Width is 84% of the screen, at most 980 dp; a 1920 px screen at density 2.0
                    // gives min(1612, 1960) = 1612 px.
                    int dialogMaxWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 980.0F, dm);
                    int targetWidth = Math.min((int) (dm.widthPixels * 0.84F), dialogMaxWidthPx);
                    dialog.getWindow().setLayout(targetWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
        return true;
    }

    public final ArrayList parseEpisodesFromJson(int serieId, Object episodesObj, HashMap result, HashMap existingById,
                                                 HashMap existingBySeasonEpisode) {
        Object parsed = episodesObj;
        ArrayList list = new ArrayList<>();
        if (episodesObj == JSONObject.NULL) {
            Log.w(TAG, "parseEpisodesFromJson: episodes est null pour SerieID=" + serieId);
            return list;
        }
        if (episodesObj instanceof String) {
            String raw = ((String) episodesObj).trim();
            if (TextUtils.isEmpty(raw)) {
                return list;
            }
            try {
                if (raw.startsWith("{")) {
                    parsed = new JSONObject(raw);
                } else {
                    if (!raw.startsWith("[")) {
                        Log.w(TAG, "parseEpisodesFromJson: format String inattendu pour SerieID=" + serieId);
                        return list;
                    }
                    parsed = new JSONArray(raw);
                }
            } catch (Exception e) {
                Log.w(TAG, "parseEpisodesFromJson: impossible de parser episodes String pour SerieID=" + serieId, e);
                return list;
            }
        }
        if (parsed instanceof JSONObject) {
            JSONObject seasons = (JSONObject) parsed;
            Log.d(TAG, "parseEpisodesFromJson: format JSONObject pour SerieID=" + serieId);
            Iterator<String> keys = seasons.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Numéro de saison tiré de la clé ("2", "2.0", "Saison 2"...), 1 par défaut
                    int seasonNumber;
                    if (!TextUtils.isEmpty(key)) {
                        try {
                            seasonNumber = Integer.parseInt(key);
                        } catch (Exception e) {
                            try {
                                // The double parse covers keys like '2.0'; Math.floor turns '2.9'
                                // into 2.
                                seasonNumber = (int) Math.floor(Double.parseDouble(key));
                            } catch (Exception e1) {
                                Matcher matcher = Pattern.compile("(\\d+)").matcher(key);
                                if (matcher.find()) {
                                    try {
                                        seasonNumber = Integer.parseInt(matcher.group(1));
                                    } catch (Exception e2) {
                                        seasonNumber = 1;
                                    }
                                } else {
                                    seasonNumber = 1;
                                }
                            }
                        }
                    } else {
                        seasonNumber = 1;
                    }
                    JSONArray episodes = resolveSeasonEpisodesArray(seasons.opt(key));
                    if (episodes == null) {
                        continue;
                    }
                    parseSeasonEpisodes(list, serieId, seasonNumber, episodes, result, existingById, existingBySeasonEpisode);
                } catch (Exception e) {
                    Log.e(TAG, "Erreur parsing saison/épisodes pour clé: " + key, e);
                }
            }
            return list;
        }
        if (parsed instanceof JSONArray) {
            JSONArray buckets = (JSONArray) parsed;
            Log.d(TAG, LabelBuilder.withNumber(serieId, "parseEpisodesFromJson: format JSONArray pour SerieID=", ", buckets=")
                    .append(buckets.length()).toString());
            for (int index = 0; index < buckets.length(); index++) {
                try {
                    JSONArray episodes = resolveSeasonEpisodesArray(buckets.opt(index));
                    if (episodes != null) {
                        parseSeasonEpisodes(list, serieId, index, episodes, result, existingById, existingBySeasonEpisode);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erreur parsing saison/épisodes pour index: " + index, e);
                }
            }
            return list;
        }
        // Any other parsed type is logged with its class name and yields an empty list.
        Log.w(TAG, "parseEpisodesFromJson: type d'episodes non supporté (" + parsed.getClass().getSimpleName()
                + ") pour SerieID=" + serieId);
        return list;
    }

    /**
     * Builds one EpisodeEntity per object item. Id: 'id', else 'custom_sid', else
     * '<seasonIndex>_<index+1>_<index>', e.g. '3_3_2' for the third item of bucket 3. Season:
     * 'season', then 'season_number', then seasonIndex. Number: 'episode_num', then 'episodeNum',
     * then position plus one. Entities go to list and to result under their season.
     */
    public final void parseSeasonEpisodes(ArrayList list, int serieId, int seasonIndex, JSONArray episodes, HashMap result,
                                          HashMap existingById, HashMap existingBySeasonEpisode) {
        for (int index = 0; index < episodes.length(); index++) {
            JSONObject item = episodes.optJSONObject(index);
            if (item == null) {
                continue;
            }
            EpisodeEntity entity = new EpisodeEntity();
            String id = item.optString("id", "").trim();
            if (TextUtils.isEmpty(id)) {
                id = item.optString("custom_sid", "").trim();
            }
            if (TextUtils.isEmpty(id)) {
                id = seasonIndex + "_" + (index + 1) + "_" + index;
            }
            entity.id = id;
            entity.userId = userId;
            entity.playlistId = playlistId;
            String serieIdText = String.valueOf(serieId);
            if (serieIdText == null) {
                serieIdText = "";
            }
            entity.seriesId = serieIdText;
            int season = item.optInt("season", 0);
            if (season <= 0) {
                season = item.optInt("season_number", 0);
            }
            if (season <= 0) {
                season = seasonIndex;
            }
            entity.season = season;
            int episodeNum = index + 1;
            // optInt falls back to index + 1 when the key is missing or not a number; a zero or
            // negative value moves on to 'episodeNum', and if that is also not positive the
            // position is kept.
            int parsedNum = item.optInt("episode_num", episodeNum);
            if (parsedNum <= 0) {
                parsedNum = item.optInt("episodeNum", episodeNum);
            }
            if (parsedNum > 0) {
                episodeNum = parsedNum;
            }
            entity.episodeNum = episodeNum;

            // Épisode déjà connu en base, par ID puis par saison:épisode
            EpisodeEntity[] candidates = {(EpisodeEntity) existingById.get(entity.id),
                    (EpisodeEntity) existingBySeasonEpisode.get(entity.season + ":" + entity.episodeNum)};
            // The database match is found by id first, then by 'season:episode', and supplies a
            // missing title, duration, image and description.
            EpisodeEntity existing = candidates[0];
            if (existing == null) {
                existing = candidates[1];
            }
            String title = item.optString("title", "").trim();
            if (TextUtils.isEmpty(title) && existing != null) {
                title = existing.getTitle();
            }
            // Last fallback title is 'Episode N' with the episode number.
            if (TextUtils.isEmpty(title)) {
                title = "Episode " + entity.episodeNum;
            }
            entity.setTitle(title);
            entity.setContainerExtension(item.optString("container_extension", ""));
            entity.setAdded(item.optString("added", ""));

            // 'info' may be an object or text holding one; unparsable text leaves info null.
            JSONObject info = item.optJSONObject("info");
            if (info == null) {
                Object rawInfo = item.opt("info");
                if (rawInfo instanceof String) {
                    String infoText = ((String) rawInfo).trim();
                    if (!TextUtils.isEmpty(infoText) && infoText.startsWith("{")) {
                        try {
                            info = new JSONObject(infoText);
                        } catch (Exception e) {
                            Log.w(TAG, "resolveEpisodeInfoObject: info JSON string invalide", e);
                            info = null;
                        }
                    }
                }
            }
            boolean hasDuration;
            if (info != null) {
                int durationSecs = info.optInt("duration_secs", 0);
                if (durationSecs > 0) {
                    entity.durationSecs = durationSecs;
                    hasDuration = true;
                } else {
                    hasDuration = false;
                }
                String duration = info.optString("duration", "");
                if (!TextUtils.isEmpty(duration)) {
                    entity.setDuration(duration);
                }
                String movieImage = info.optString("movie_image", "");
                if (!TextUtils.isEmpty(movieImage)) {
                    entity.setMovieImage(movieImage);
                }
            } else {
                hasDuration = false;
            }
            if (existing != null) {
                // Duration is taken from the database only when info had no positive
                // duration_secs; the text duration follows only when none was set from info.
                if (!hasDuration) {
                    int existingSecs = existing.durationSecs;
                    if (existingSecs > 0) {
                        entity.durationSecs = existingSecs;
                        if (TextUtils.isEmpty(entity.getDuration())) {
                            entity.duration = existing.getDuration();
                        }
                    }
                }
                if (TextUtils.isEmpty(entity.getMovieImage()) && !TextUtils.isEmpty(existing.getMovieImage())) {
                    entity.movieImage = existing.getMovieImage();
                }
            }

            String nestedDescription = null;
            JSONObject nestedInfo;
            if (info != null && (nestedInfo = info.optJSONObject("info")) != null) {
                String[] nested = {nestedInfo.optString("description", null), nestedInfo.optString("plot", null),
                        nestedInfo.optString("overview", null), nestedInfo.optString("synopsis", null),
                        nestedInfo.optString("summary", null)};
                for (int n = 0; n < 5; n++) {
                    String cleaned = cleanDescription(nested[n]);
                    if (!TextUtils.isEmpty(cleaned)) {
                        nestedDescription = cleaned;
                        break;
                    }
                }
            }
            // Nineteen candidates in order: nine item keys, the same nine keys under info, then
            // the nested info description; the first one that survives cleanDescription wins.
            String[] descriptionCandidates = {item.optString("description", null), item.optString("plot", null),
                    item.optString("plot_en", null), item.optString("overview", null),
                    item.optString("movie_plot", null), item.optString("short_plot", null),
                    item.optString("synopsis", null), item.optString("summary", null),
                    item.optString("desc", null), info != null ? info.optString("description", null) : null,
                    info != null ? info.optString("plot", null) : null,
                    info != null ? info.optString("plot_en", null) : null,
                    info != null ? info.optString("overview", null) : null,
                    info != null ? info.optString("movie_plot", null) : null,
                    info != null ? info.optString("short_plot", null) : null,
                    info != null ? info.optString("synopsis", null) : null,
                    info != null ? info.optString("summary", null) : null,
                    info != null ? info.optString("desc", null) : null, nestedDescription};
            String description = null;
            for (int n = 0; n < 19; n++) {
                String cleaned = cleanDescription(descriptionCandidates[n]);
                if (!TextUtils.isEmpty(cleaned)) {
                    description = cleaned;
                    break;
                }
            }
            // The stored description from the database is the last resort.
            if (TextUtils.isEmpty(description) && existing != null) {
                description = normalizeEpisodeDescription(existing.getDescription());
            }
            if (!TextUtils.isEmpty(description)) {
                entity.setDescription(description);
            }
            list.add(entity);
            ((List) result.computeIfAbsent(season, new ListFactory(16))).add(entity);
        }
    }

    public final void loadPlaylistCredentialsAsync() {
        // Queues at most one database read on apiExecutor, and only while credentials are missing
        // and a playlist id is known.
        if (playlistCredentials == null && playlistId != -1L) {
            if (!credentialsLoadStarted.compareAndSet(false, true)) {
                return;
            }
            apiExecutor.execute(new SerieDetailsTask(this, 10));
        }
    }

    public final StringTriple resolvePlaylistCredentials() {
        // Order: stored value, intent extras (all three must be non-empty), then the database. On
        // the main thread the database step is replaced by an async load and null is returned, so
        // main-thread callers must handle null until that load finishes.
        if (playlistCredentials != null) {
            return playlistCredentials;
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
            playlistCredentials = fromIntent;
            return playlistCredentials;
        }
        // Pas d'accès base sur le thread principal : chargement asynchrone
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadPlaylistCredentialsAsync();
            return null;
        }
        return loadPlaylistCredentialsFromDb();
    }

    /**
     * Applique la taille de texte choisie par l'utilisateur et rafraîchit les listes.
     */
    @Override
    public final void onAfterStart() {
        TextSize textSize = AppUtils.getUiTextSize(this);
        AppUtils.applyTextSizeWithConfig(titleView, textSize, 1);
        AppUtils.applyTextSizeWithConfig(releaseDateView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(genreView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(castView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(summaryView, textSize, 3);
        AppUtils.applyTextSizeWithConfig(ratingValueView, textSize, 4);
        AppUtils.applyTextSizeWithConfig(imdbRatingValue, textSize, 4);
        AppUtils.applyTextSizeWithConfig(rottenRatingValue, textSize, 4);
        AppUtils.applyTextSizeWithConfig(metacriticRatingValue, textSize, 4);
        EpisodeListAdapter adapter = this.seasonAdapter;
        // Both lists rebind in place with notifyItemRangeChanged, the episode list with a
        // 'CONTENT_ONLY' payload.
        if (adapter != null && adapter.seasonNumbers.size() > 0) {
            EpisodeListAdapter current = this.seasonAdapter;
            current.notifyItemRangeChanged(0, current.seasonNumbers.size());
        }
        RecyclerView view = episodesRecyclerView;
        if (view != null && view.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter epAdapter = (EpisodeAdapter) episodesRecyclerView.getAdapter();
            List episodes = epAdapter.episodes;
            if (episodes != null && !episodes.isEmpty()) {
                epAdapter.notifyItemRangeChanged(0, epAdapter.episodes.size(), "CONTENT_ONLY");
            }
        }
    }

    public final String getEpisodeDescription(EpisodeEntity episode) {
        // Normalizes the episode's own description; if that is empty, an episode with the same id
        // in episodesBySeason supplies its description when it is a different object. The result
        // may be null.
        String desc = normalizeEpisodeDescription(episode.getDescription());
        if (TextUtils.isEmpty(desc)) {
            Map seasons = this.episodesBySeason;
            if (seasons != null && !seasons.isEmpty()) {
                EpisodeEntity richer = findEpisodeById(episode.id, this.episodesBySeason);
                if (richer != null && richer != episode) {
                    desc = normalizeEpisodeDescription(richer.getDescription());
                }
            }
        }
        return desc;
    }

    public final void showSpotlightViews() {
        // Reverses what onCreate hides while waiting for TMDB: full alpha on the blocks, and click
        // and focus back on the summary.
        setViewAlpha(summaryView, 1.0F);
        if (summaryView != null) {
            summaryView.setClickable(true);
            summaryView.setFocusable(true);
            summaryView.setFocusableInTouchMode(true);
        }
        setViewAlpha(releaseDateView != null ? (View) releaseDateView.getParent() : null, 1.0F);
        setViewAlpha(ratingsRow, 1.0F);
        setViewAlpha(genreView, 1.0F);
        setViewAlpha(castView, 1.0F);
    }

    public final void configureBackdropImage() {
        // Sets center-crop scaling and clears the header container's background; called before
        // each backdrop change.
        if (backdropImageView != null) {
            backdropImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        View headerContainer = findViewById(R.id.headerContainer);
        if (headerContainer != null) {
            headerContainer.setBackgroundResource(android.R.color.transparent);
        }
    }

    public final void scrollSeasonListToSeason(int seasonNumber) {
        // Scrolls the season list to the season's position through a posted task; a season not in
        // the adapter is logged and ignored.
        if (seasonRecyclerView != null) {
            EpisodeListAdapter adapter = this.seasonAdapter;
            if (adapter != null) {
                int position = adapter.getSeasonPosition(seasonNumber);
                if (position == -1) {
                    Log.w(TAG, "scrollSeasonListToSeason - Position not found for season " + seasonNumber);
                    return;
                }
                seasonRecyclerView.post(new PositionRunnable(this, position, 0));
            }
        }
    }

    /** Met à jour une case note (valeur + jauge + couleur). Masque la case si pas de valeur. */
    public final void bindRatingBadge(View container, CircularProgressIndicator gauge, TextView valueView, ProgressValue data) {
        // Colors: 85 and up excellent, 70 to 84 good, 50 to 69 ok, below 50 bad; a score of 72
        // shows as good. A null value or a score of zero or less hides the badge, while a missing
        // view leaves everything unchanged.
        if (container == null || gauge == null || valueView == null) {
            return;
        }
        if (data != null) {
            int score = data.progress;
            if (score > 0) {
                container.setVisibility(View.VISIBLE);
                valueView.setText(data.text);
                gauge.setTrackColor(ContextCompat.getColor(this, R.color.rating_track));
                gauge.setIndicatorColor(score >= 85 ? ContextCompat.getColor(this, R.color.rating_excellent)
                        : score >= 70 ? ContextCompat.getColor(this, R.color.rating_good)
                        : score >= 50 ? ContextCompat.getColor(this, R.color.rating_ok)
                        : ContextCompat.getColor(this, R.color.rating_bad));
                gauge.setProgressCompat(score, true);
                return;
            }
        }
        container.setVisibility(View.GONE);
    }

    public final boolean applySeasonSelectionIfReady(String reason, Integer requestedSeason) {
        // Needs the season adapter, the episode list and loaded episodes. Picks requestedSeason if
        // present, else season 1, else the lowest season; seasons 0, 2 and 3 with 5 requested give
        // 0. Returns true once a season was handled and false when not ready, so callers keep
        // their pending flag.
        if (this.seasonAdapter != null && episodesRecyclerView != null
                && episodesBySeason != null && !episodesBySeason.isEmpty()) {
            // Saison demandée si présente, sinon la 1, sinon la plus petite
            int seasonNumber;
            if (requestedSeason != null && episodesBySeason.containsKey(requestedSeason)) {
                seasonNumber = requestedSeason;
            } else if (episodesBySeason.containsKey(1)) {
                seasonNumber = 1;
            } else {
                ArrayList available = new ArrayList<>(episodesBySeason.keySet());
                Collections.sort(available);
                if (!available.isEmpty()) {
                    seasonNumber = (Integer) available.get(0);
                } else {
                    seasonNumber = -1;
                }
            }
            if (seasonNumber == -1) {
                m_2.t("applySeasonSelectionIfReady - No valid season (reason=", reason, ")", TAG);
                return false;
            }
            EpisodeListAdapter adapter = this.seasonAdapter;
            if (adapter != null) {
                // When that season is already preferred, selected and displayed, only the scroll
                // is repeated and no listener fires again.
                if (preferredSeason == seasonNumber && adapter.selectedSeason == seasonNumber
                        && adapter.displayedSeason == seasonNumber && adapter.displayedEpisodes != null) {
                    scrollSeasonListToSeason(seasonNumber);
                } else {
                    Log.d(TAG, "applySeasonSelection - Season=" + seasonNumber + " reason=" + reason);
                    int previouslySelectedSeason = adapter.selectedSeason;
                    // Both the old and the new tab are refreshed so the highlight moves.
                    if (seasonNumber != previouslySelectedSeason) {
                        int previousPosition = adapter.getSeasonPosition(previouslySelectedSeason);
                        adapter.selectedSeason = seasonNumber;
                        if (previousPosition != -1) {
                            adapter.notifyItemChanged(previousPosition);
                        }
                        int newPosition = adapter.getSeasonPosition(seasonNumber);
                        if (newPosition != -1) {
                            adapter.notifyItemChanged(newPosition);
                        }
                    }
                    // Marque la saison comme dépliée et rafraîchit ses épisodes
                    adapter.expandedSeasons.put(seasonNumber, Boolean.TRUE);
                    if (adapter.seasonRecyclerView != null) {
                        int pos = adapter.getSeasonPosition(seasonNumber);
                        if (pos != -1) {
                            adapter.notifyItemChanged(pos);
                            List episodes = (List) adapter.episodesBySeason.get(seasonNumber);
                            if (episodes != null && !episodes.isEmpty()) {
                                adapter.showSeasonEpisodes(seasonNumber, episodes);
                            }
                        }
                    }
                    onSeasonSelected(seasonNumber);
                    scrollSeasonListToSeason(seasonNumber);
                }
            }
            return true;
        }
        Log.d(TAG, "applySeasonSelectionIfReady - Not ready (reason=" + reason + ")");
        return false;
    }

    public final void setupSeasonAdapter() {
        // Creates the season adapter on the first call, or refills the existing one in place with
        // the map, sorted season numbers, cover and a progress copy, and reshows the selected
        // season. Then it attaches the adapter if needed, applies a pending player-return
        // selection and starts the prefetch. With no episodes it only ensures both maps exist.
        if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
            SerieEntity serie = serieInfo;
            String currentCoverUrl;
            if (serie != null) {
                currentCoverUrl = serie.coverUrl;
            } else {
                currentCoverUrl = "";
            }
            // The adapter gets a plain copy of the progress map, not the concurrent map itself.
            HashMap progressSnapshot = new HashMap<>(episodeProgressMap);
            EpisodeListAdapter currentAdapter = this.seasonAdapter;
            if (currentAdapter == null) {
                // Création initiale de l'adapter
                this.seasonAdapter = new EpisodeListAdapter(this, this.episodesBySeason, currentCoverUrl, progressSnapshot);
                this.seasonAdapter.setOnSeasonSelectedListener(new SeasonSelectedListener(this, 6));
                this.seasonAdapter.setOnEpisodeClickListener(this);
                this.seasonAdapter.setOnEpisodeFocusListener(episodeFocusListener);
                this.seasonAdapter.seasonRecyclerView = seasonRecyclerView;
            } else {
                // Mise à jour de l'adapter existant
                HashMap seasons = currentAdapter.episodesBySeason;
                seasons.clear();
                if (this.episodesBySeason != null) {
                    seasons.putAll(this.episodesBySeason);
                }
                ArrayList seasonNumbers = currentAdapter.seasonNumbers;
                seasonNumbers.clear();
                seasonNumbers.addAll(seasons.keySet());
                Collections.sort(seasonNumbers);
                currentAdapter.coverUrl = currentCoverUrl;
                currentAdapter.progressMap = new HashMap<>(progressSnapshot);
                currentAdapter.notifyDataSetChanged();
                // Rafraîchir la liste des épisodes si une saison est sélectionnée
                int selected = currentAdapter.selectedSeason;
                if (selected != -1 && seasons.containsKey(selected)) {
                    List episodesForSelectedSeason = (List) seasons.get(currentAdapter.selectedSeason);
                    if (episodesForSelectedSeason != null && !episodesForSelectedSeason.isEmpty()) {
                        currentAdapter.showSeasonEpisodes(currentAdapter.selectedSeason, episodesForSelectedSeason);
                    }
                }
            }
            // Attacher l'adapter au RecyclerView des saisons si ce n'est pas déjà fait
            if (seasonRecyclerView != null) {
                androidx.recyclerview.widget.RecyclerView.Adapter attached = seasonRecyclerView.getAdapter();
                EpisodeListAdapter adapter = this.seasonAdapter;
                if (attached != adapter) {
                    seasonRecyclerView.setAdapter(adapter);
                }
            }
            if (pendingSeasonSelection && applySeasonSelectionIfReady("player_return_pending", pendingSeasonValue)) {
                pendingSeasonSelection = false;
                pendingSeasonValue = null;
            }
            prefetchSeasonsMetadata();
            return;
        }
        Log.w(TAG, "setupSeasonAdapter - episodesMap is empty");
        if (this.episodesBySeason == null) {
            this.episodesBySeason = new HashMap<>();
        }
        if (episodeProgressMap == null) {
            episodeProgressMap = new ConcurrentHashMap<>();
        }
    }

    /** Favourite button state as the favourites store reports it. */
    public final void updateFavoriteButton(boolean isFavorite, boolean animate) {
        setupFavoriteButton(isFavorite, animate);
    }

    /** TMDB lookups are configured (an API key or the proxy is set). */
    public boolean tmdbAvailable = TmdbApi.isEnabled();
    /** The episode spotlight shows its "read more" link (the description does not fit). */
    public boolean readMoreVisible;

    /** Held while a season chosen from the tabs is being loaded, so one load runs at a time. */
    public final java.util.concurrent.atomic.AtomicBoolean seasonSelectionFlag = new java.util.concurrent.atomic.AtomicBoolean(false);

    /** Shows the season of the tab at position, as if it was clicked (fromUser when the user chose it). */
    public final void loadSeason(int position, boolean fromUser) {
        EpisodeListAdapter adapter = this.seasonAdapter;
        // Out-of-range positions or a missing adapter are ignored; a season without episodes is
        // shown as an empty list.
        if (adapter == null || position < 0 || position >= adapter.seasonNumbers.size()) return;
        Object seasonNumber = adapter.seasonNumbers.get(position);
        List episodes = (List) adapter.episodesBySeason.get(seasonNumber);
        adapter.animateList(position, episodes != null ? episodes : new ArrayList());
        if (fromUser) scrollSeasonListToSeason((Integer) seasonNumber);
    }

    /** Selects the episode at index of the list (the episode tabs' pick). */
    public final void selectEpisode(int index) {
        // Converts the absolute index into an offset from selectedEpisodeIndex; with no selection
        // (-1), index 3 becomes offset 4, which lands on index 3.
        selectEpisodeRelative(index - selectedEpisodeIndex);
    }

    // ---- Poster image with one retry (SerieDetailsCallback) ----

    /** The series poster view, when the layout has one. */
    public ImageView posterView;
    /** Spinner shown over the poster while it loads, when the layout has one. */
    public View posterProgress;
    /** With no image to show: the default image (true) or an empty poster (false). */
    public boolean useDefaultImage = true;
    /** Poster state: 1 blank, 2 default image, 3 loaded. */
    public int imageState = 1;
    /** The series whose poster is shown. */
    public SerieEntity serie;
    /** Source address a poster URL can be derived from (see resolveImageUrl). */
    public String sourceUrl;

    public final void hideProgress() {
        if (posterProgress != null) posterProgress.setVisibility(View.GONE);
    }

    /** The poster has settled (blank, default or loaded): the entry transition no longer waits for it. */
    public final void updateImageState() {
        markTransitionReady();
    }

    /**
     * Poster address derived from a source address: its first URL, a "{tvg_id}" placeholder in it
     * filled with the series' tvg id; null when the source holds no URL.
     */
    public static String resolveImageUrl(String source, String tvgId) {
        String url = firstUrlOf(source);
        if (TextUtils.isEmpty(url)) return null;
        // A null tvg id empties the placeholder rather than leaving the braces in the address.
        return url.replace("{tvg_id}", tvgId == null ? "" : tvgId);
    }

    /** A retry with url is worth it when url is set and differs from the derived address. */
    public static boolean shouldLoadUrl(String url, String derived) {
        return !TextUtils.isEmpty(url) && !TextUtils.equals(url, derived);
    }

    /** Loads url into the poster view (the default image on failure when useDefaultImage). */
    public final void loadImage(String url) {
        if (posterView == null) return;
        // The state goes back to 1 (blank) at the start of each load.
        imageState = 1;
        if (useDefaultImage) {
            Glide.with(this).load(url).error(R.drawable.default_image).into(posterView);
        } else {
            Glide.with(this).load(url).into(posterView);
        }
    }

    /** The main-thread handler under the name the TMDB season result uses. */
    public final Handler handler = mainHandler;

    /** A TMDB call that answered: logged with its time since startElapsedMs (logApiOk). */
    public static void logEvent(long startElapsedMs, String api, String details) {
        logApiOk(startElapsedMs, api, details);
    }
}
