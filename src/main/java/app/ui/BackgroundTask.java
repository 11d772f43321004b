/*
 * Runs one of three background jobs, chosen by kind, which is set by the constructor that built
 * the task: a channel-candidate search for EpgChannelAssignmentEditorFragment, episode loading and
 * playback-URL resolution for VideoPlayerActivity, or delivery of search results from a
 * TextNormalizer to GlobalSearchActivity. The seven final fields are shared slots whose meaning
 * changes with the kind, and run copies them into locals before switching. Each branch first
 * checks that its request is still current, through a token or a request id, so stale work does
 * nothing. Kinds 0 and 1 hand UI work back through runOnUi, runOnUiThread or the activity's
 * Handler, while the third branch updates GlobalSearchActivity directly.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.auth.SessionManager;
import app.bridge.TaggedHolder;
import app.util.TextNormalizer;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

/**
 * Nothing changes after construction, so each instance carries one job and can be handed to an
 * executor or Handler as a plain Runnable.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run: 0 for the fragment search, 1 for the player and 2 for search
     * results; any value other than 0 or 1 falls to the default branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds the search token to match for kind 0, the series id passed to SerieDao.findById for
     * kind 1, and the count that the result size is compared with for kind 2.
     */
    public final int key;
    /**
     * Holds the query string for kind 0, the episode id for kind 1 or the result list for kind 2;
     * run casts it by kind, so the constructor and the branch must agree.
     */
    public final Object payload;
    /**
     * Holds the page argument for findCandidates for kind 0 and the key into SeriesCache's episode
     * maps for kind 1; for kind 2 it is a page index, where 0 means a fresh search.
     */
    public final int page;
    /**
     * Holds a start timestamp for kinds 0 and 1, but for kind 2 it holds the request id that is
     * checked against the current request.
     */
    public final long startedAt;
    /**
     * Holds exactMatch for kind 0 and debugMode for kind 1, which is handed to ActivityTask; for
     * kind 2 it holds clearFirst, and true forces hasMore.
     */
    public final boolean fromCache;

    /**
     * The owner zone goes into page and the exact-match flag into fromCache; startedAt should come
     * from SystemClock.elapsedRealtime, because the branch subtracts it from that clock.
     */
    public BackgroundTask(EpgChannelAssignmentEditorFragment target, int ownerKey, String query, int ownerZone, long startedAt, boolean exactMatch) {
        this.kind = 0;
        this.target = target;
        this.key = ownerKey;
        this.payload = query;
        this.page = ownerZone;
        this.startedAt = startedAt;
        this.fromCache = exactMatch;
    }

    /**
     * requestId lands in key and is used as the series id, and releaseJobId lands in page and
     * selects the cached episode map. seriesId lands in payload and is matched against episode
     * ids.
     */
    public BackgroundTask(VideoPlayerActivity target, int requestId, int releaseJobId, String seriesId, long startedAt, boolean debugMode) {
        this.kind = 1;
        this.target = target;
        this.key = requestId;
        this.page = releaseJobId;
        this.payload = seriesId;
        this.startedAt = startedAt;
        this.fromCache = debugMode;
    }

    /**
     * The request id is stored in startedAt and searchType in key; the results list is kept as
     * given and is only copied inside run.
     */
    public BackgroundTask(TextNormalizer target, long requestId, boolean clearFirst, List resultsSnapshot, int searchType, int page) {
        this.kind = 2;
        this.target = target;
        this.startedAt = requestId;
        this.fromCache = clearFirst;
        this.payload = resultsSnapshot;
        this.key = searchType;
        this.page = page;
    }

    @Override
    public final void run() {
        // The locals are named for the search case; for the other kinds they carry the meanings
        // listed on the fields.
        int page = this.page;
        int searchType = this.key;
        long startedAt = this.startedAt;
        boolean fromCache = this.fromCache;
        Object data = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) target;
                String query = (String) data;
                boolean exactMatch = fromCache;

                try {
                    // Skips the query when the worker was interrupted or when the fragment has
                    // moved on to a newer searchToken, so an outdated search posts nothing.
                    if (!Thread.currentThread().isInterrupted() && searchType == fragment.searchToken) {
                        ArrayList results = fragment.repository.findCandidates(fragment.localChannelId, page, fragment.userId, fragment.playlistId, query);
                        // The elapsed time is measured from startedAt on the elapsedRealtime
                        // clock; the results, the query and exactMatch go back to the fragment on
                        // the UI thread.
                        fragment.runOnUi(new ContentUpdateTask(fragment, searchType, results, query, SystemClock.elapsedRealtime() - startedAt, exactMatch));
                    }
                } catch (CancellationException ignored) {
                } catch (Exception error) {
                    // A CancellationException is swallowed silently, while any other failure posts
                    // b_2 with the same token and 3 to the UI thread.
                    fragment.runOnUi(new androidx.media3.exoplayer.audio.b_2(fragment, searchType, 3));
                }

                return;
            }
            case 1: {
                VideoPlayerActivity activity = (VideoPlayerActivity) target;
                String episodeId = (String) data;

                try {
                    // searchType holds key here, which is the series id given to the constructor.
                    Log.d("VideoPlayerActivity", "[RelatedContent] Début chargement épisodes pour série ID: " + searchType);
                    SeriesCache cache = SeriesCache.getInstance(activity);
                    Map episodesMap;
                    // On the main looper the cache read runs on CompletableFuture's common pool
                    // and is awaited. Any exception, including an interrupted wait, yields an
                    // empty map, so the scans below find nothing and fall through to the database
                    // path.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        try {
                            episodesMap = (Map) CompletableFuture.supplyAsync(new EpisodesSupplier(cache, page, 1)).get();
                        } catch (Exception error) {
                            episodesMap = new HashMap<>();
                        }
                    } else {
                        episodesMap = cache.getEpisodesMap(page);
                    }

                    // The map is published before the episode is known; it is replaced below only
                    // when the database fallback succeeds.
                    activity.episodesBySeason = episodesMap;

                    // This first scan only feeds the log line below; it stops at the first season
                    // list that holds a matching id.
                    EpisodeEntity cachedEpisode = null;
                    Iterator seasons = episodesMap.values().iterator();
                    while (cachedEpisode == null && seasons.hasNext()) {
                        for (EpisodeEntity candidate : (List<EpisodeEntity>) seasons.next()) {
                            if (candidate.id.equals(episodeId)) {
                                cachedEpisode = candidate;
                                break;
                            }
                        }
                    }

                    if (cachedEpisode != null) {
                        Log.d("VideoPlayerActivity", "EpisodeEntity chargé pour panneau latéral : ID=" + cachedEpisode.id + ", Saison=" + cachedEpisode.season + ", Num=" + cachedEpisode.episodeNum + ", Titre=" + cachedEpisode.getTitle());
                    }

                    // The episode actually used is found by a second scan with the same rule: the
                    // first match across the seasons, in the map's iteration order.
                    EpisodeEntity episode = null;
                    Iterator seasonLists = episodesMap.values().iterator();
                    while (seasonLists.hasNext()) {
                        for (EpisodeEntity candidate : (List<EpisodeEntity>) seasonLists.next()) {
                            if (candidate.id.equals(episodeId)) {
                                episode = candidate;
                                break;
                            }
                        }
                        if (episode != null) {
                            break;
                        }
                    }

                    // In the database fallback, AppDatabase is opened lazily and the episode is
                    // looked up by its id.
                    if (episode == null) {
                        Log.w("VideoPlayerActivity", "Épisode non trouvé dans le cache, tentative de récupération directe depuis la BDD");

                        try {
                            if (activity.database == null) {
                                activity.database = AppDatabase.getInstance(activity.getApplicationContext());
                            }

                            long uid = activity.activeSeriesId;
                            long vid = activity.activeEpisodeId;
                            // If either activeSeriesId or activeEpisodeId is -1, both are replaced
                            // with the session's active user id and playlist id, in the order
                            // findFirstByFilm takes them.
                            if (uid == -1L || vid == -1L) {
                                SessionManager session = SessionManager.getInstance(activity.getApplicationContext());
                                uid = session.getActiveUserId();
                                vid = session.getActivePlaylistId();
                            }

                            Log.d("VideoPlayerActivity", "Recherche épisode en BDD: userId=" + uid + ", playlistId=" + vid + ", episodeId=" + episodeId);
                            episode = activity.database.getEpisodeDao().findFirstByFilm(uid, vid, episodeId);
                            if (episode != null) {
                                Log.d("VideoPlayerActivity", "SUCCESS: Épisode récupéré depuis la BDD: " + episode.getTitle());
                                Log.d("VideoPlayerActivity", "Épisode DirectSource: " + episode.getDirectSource());
                                // On success episodesBySeason becomes a one-entry map from the
                                // episode's season to a single-element list.
                                activity.episodesBySeason = new HashMap<>();
                                ArrayList<EpisodeEntity> seasonEpisodes = new ArrayList<>();
                                seasonEpisodes.add(episode);
                                activity.episodesBySeason.put(episode.season, seasonEpisodes);
                            } else {
                                Log.e("VideoPlayerActivity", "FAILURE: Épisode non trouvé en BDD avec userId=" + uid + ", playlistId=" + vid + ", episodeId=" + episodeId);
                            }
                        } catch (Exception error) {
                            Log.e("VideoPlayerActivity", "Erreur lors de la récupération de l'épisode depuis la BDD", error);
                        }

                        // If no episode was found, ReconnectTask 18 and then 19 are posted, and
                        // the task ends without choosing a URL.
                        if (episode == null) {
                            activity.runOnUiThread(new ReconnectTask(activity, 18));
                            activity.runOnUiThread(new ReconnectTask(activity, 19));
                            return;
                        }
                    }

                    activity.currentEpisode = episode;
                    activity.episode = episode;
                    // URL precedence: a non-blank videoUrl intent extra comes first, then the
                    // episode's direct source, then a URL built from the serverUrl, username and
                    // password extras.
                    String videoUrl = activity.getIntent().getStringExtra("videoUrl");
                    if (videoUrl != null && !videoUrl.trim().isEmpty()) {
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Source: INTENT directVideoUrl");
                        // Logged URLs are cut to 50 characters; Math.min keeps substring in range
                        // for shorter strings.
                        Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète validée: " + videoUrl.substring(0, Math.min(50, videoUrl.length())) + "...");
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Protocole: " + (videoUrl.startsWith("https") ? "HTTPS" : "HTTP"));
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Domaine: " + VideoPlayerActivity.extractHost(videoUrl));
                        Log.d("VideoPlayerActivity", "Utilisation URL directe M3U pour épisode: " + videoUrl.substring(0, Math.min(50, videoUrl.length())) + "...");
                    } else if (!episode.getDirectSource().trim().isEmpty()) {
                        videoUrl = episode.getDirectSource();
                        if (videoUrl.startsWith("https://archive.org/")) {
                            videoUrl = videoUrl.replace("https://", "http://");
                            Log.d("VideoPlayerActivity", "Fallback SSL préventif épisode: HTTPS -> HTTP pour archive.org");
                        }

                        Log.i("VideoPlayerActivity", "[URL-TRACK] Source: EpisodeEntity.getDirectSource()");
                        Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète validée: " + videoUrl.substring(0, Math.min(50, videoUrl.length())) + "...");
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Protocole: " + (videoUrl.startsWith("https") ? "HTTPS" : "HTTP"));
                        Log.i("VideoPlayerActivity", "[URL-TRACK] Domaine: " + VideoPlayerActivity.extractHost(videoUrl));
                        Log.d("VideoPlayerActivity", "Utilisation URL directSource M3U pour épisode: " + videoUrl.substring(0, Math.min(50, videoUrl.length())) + "...");
                    } else {
                        String serverUrl = UrlValidationUtils.trimTrailingSlashes(activity.getIntent().getStringExtra("serverUrl"));
                        String username = activity.getIntent().getStringExtra("username");
                        String password = activity.getIntent().getStringExtra("password");
                        // An empty container extension defaults to mp4. For example, server S,
                        // user u, password p, episode id 42 and no extension give
                        // S/series/u/p/42.mp4.
                        String extension = episode.containerExtension;
                        if (extension.isEmpty()) {
                            extension = "mp4";
                        }

                        // serverUrl has already passed through
                        // UrlValidationUtils.trimTrailingSlashes; the server must be non-empty and
                        // both credentials non-null.
                        if (!TextUtils.isEmpty(serverUrl) && username != null && password != null) {
                            videoUrl = serverUrl + "/series/" + username + "/" + password + "/" + episode.id + "." + extension;
                            // Credentials are masked in the logged form of the URL
                            String loggedUrl = serverUrl + "/series/***/***/" + episode.id + "." + extension;
                            Log.i("VideoPlayerActivity", "[URL-TRACK] Source: Construction Xtream Codes");
                            Log.i("VideoPlayerActivity", "[URL-TRACK] Serveur: " + VideoPlayerActivity.extractHost(serverUrl));
                            Log.i("VideoPlayerActivity", "[URL-TRACK] Type: Série/Épisode");
                            Log.i("VideoPlayerActivity", "[URL-TRACK] EpisodeID: " + episode.id);
                            Log.i("VideoPlayerActivity", "[URL-TRACK] Extension: " + extension);
                            Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète construite: " + loggedUrl.substring(0, Math.min(50, loggedUrl.length())) + "...");
                            Log.d("VideoPlayerActivity", "Utilisation URL Xtream construite pour épisode: " + loggedUrl.substring(0, Math.min(50, loggedUrl.length())) + "...");
                        } else {
                            // Without credentials the direct source is read again; a blank value
                            // posts ReconnectTask 20 and ends the task.
                            videoUrl = episode.getDirectSource();
                            if (videoUrl.trim().isEmpty()) {
                                Log.e("VideoPlayerActivity", "Aucune URL disponible pour l'épisode: " + episode.id);
                                activity.runOnUiThread(new ReconnectTask(activity, 20));
                                return;
                            }

                            Log.w("VideoPlayerActivity", "[URL-TRACK] Source: FALLBACK - EpisodeEntity.getDirectSource()");
                            Log.w("VideoPlayerActivity", "[URL-TRACK] ATTENTION: Utilisation d'URL de fallback");
                            Log.w("VideoPlayerActivity", "[URL-TRACK] URL fallback: " + videoUrl.substring(0, Math.min(50, videoUrl.length())) + "...");
                            Log.d("VideoPlayerActivity", "Utilisation URL de fallback pour épisode: " + videoUrl.substring(0, Math.min(50, videoUrl.length())) + "...");
                        }
                    }

                    // Playback goes to the UI thread first, with startedAt, the debug flag and the
                    // chosen URL; the related-content work below runs after that post.
                    activity.runOnUiThread(new ActivityTask(activity, startedAt, fromCache, videoUrl, 4));
                    ArrayList relatedEpisodes = new ArrayList<>();
                    int season = episode.season;

                    String seriesName = null;
                    String seriesTitle = null;
                    String sanitizedValue = null;
                    try {
                        // The series metadata is looked up by key; coverUrl is held in seriesName
                        // and later passed on with the related episodes.
                        SerieEntity serie = AppDatabase.getInstance(activity.getApplicationContext()).getSerieDao().findById(searchType);
                        if (serie != null) {
                            seriesName = serie.coverUrl;
                            seriesTitle = serie.title;
                            sanitizedValue = serie.sanitizedValue;
                        }
                    } catch (Exception error) {
                        // On a failure the title and sanitizedValue are reset, so neither the
                        // title nor streamUrl is changed below.
                        Log.e("VideoPlayerActivity", "[RelatedContent] Erreur récupération poster série", error);
                        seriesTitle = null;
                        sanitizedValue = null;
                    }

                    boolean titleEmpty = TextUtils.isEmpty(seriesTitle);
                    // The title and season updates go through the activity's Handler, while the
                    // final episode list goes through runOnUiThread.
                    Handler handler = activity.handler;
                    if (!titleEmpty) {
                        activity.defaultTitle = seriesTitle;
                        handler.post(new VideoPlayerTask(activity, seriesTitle, 6));
                    }

                    if (!TextUtils.isEmpty(sanitizedValue)) {
                        activity.streamUrl = sanitizedValue;
                    }

                    handler.post(new SeasonTask(activity, episode.season, 1));
                    // relatedEpisodes is filled from the local episodesMap, not from
                    // activity.episodesBySeason, so after a database fallback it holds only what
                    // the cache had for that season, possibly nothing. The int season is boxed for
                    // the map lookup.
                    if (episodesMap.containsKey(season)) {
                        relatedEpisodes.addAll((Collection) episodesMap.get(Integer.valueOf(season)));
                        // The season's list is copied before sorting, so the cached list keeps its
                        // own order.
                        Collections.sort(relatedEpisodes, new SortComparator(0));
                    }

                    activity.runOnUiThread(new androidx.media3.exoplayer.audio.i_2(25, activity, relatedEpisodes, episode, seriesName));
                    return;
                } catch (Exception error) {
                    // Any other failure in this branch is printed and reported with ReconnectTask
                    // 22.
                    error.printStackTrace();
                    activity.runOnUiThread(new ReconnectTask(activity, 22));
                    return;
                }
            }
            default: {
                TextNormalizer optimizer = (TextNormalizer) target;
                // Results for an outdated request id are dropped before any other work.
                if (optimizer.isCurrentRequest(startedAt)) {
                    List results = (List) data;
                    boolean hasMore;
                    // hasMore is false only when clearFirst is false and fewer results than key
                    // arrived. With key 20, 12 results give false and 20 results give true; with
                    // clearFirst true it is always true.
                    if (!fromCache && results.size() < searchType) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    boolean newSearch;
                    // Page 0 marks a new search; any other page is a pagination callback.
                    if (page != 0) {
                        newSearch = false;
                    } else {
                        newSearch = true;
                    }

                    // The snapshot is copied, so later changes to the list that was passed in do
                    // not reach searchResults.
                    ArrayList items = new ArrayList<>(results);
                    TaggedHolder taggedHolder = optimizer.listener;
                    // The listener's payload must be the GlobalSearchActivity; the cast fails for
                    // anything else.
                    GlobalSearchActivity activity = (GlobalSearchActivity) taggedHolder.payload;

                    // The activity checks the request id a second time, and it also ignores the
                    // callback while actorMode is set.
                    if (!activity.isActiveRequest(startedAt)) {
                        Log.d("GlobalSearchActivity", "Résultats ignorés car requête périmée (requestId=" + startedAt + ")");
                    } else if (activity.actorMode) {
                        Log.d("GlobalSearchActivity", "Callback SearchOptimizer ignoré (mode sectionné all actif, requestId=" + startedAt + ")");
                    } else if (!newSearch) {
                        // Mode pagination: mettre à jour hasMoreResults mais NE PAS remplacer la liste
                        // car loadMoreResults gère déjà l'ajout des items
                        AppRepositories adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.hasMore = hasMore;
                        }
                        Log.d("GlobalSearchActivity", "Pagination callback ignoree (geree par loadMoreResults), requestId=" + startedAt);
                    } else {
                        // Mode nouvelle recherche: afficher les résultats
                        activity.setLoadingVisible(false);
                        activity.searchInProgress = false; // Réinitialiser le verrou
                        // The new list replaces the old one through searchResults and the
                        // adapter's hasMore is updated. An empty list then shows the empty-state
                        // message in place of the recycler.
                        activity.searchResults.setValue(items);
                        AppRepositories adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.hasMore = hasMore;
                        }
                        if (items.isEmpty()) {
                            activity.showEmptyState(activity.getEmptyMessage());
                        } else {
                            activity.resultsRecycler.setVisibility(View.VISIBLE);
                            activity.emptyStateContainer.setVisibility(View.GONE);
                        }
                        AppRepositories footerAdapter = activity.resultsAdapter;
                        if (footerAdapter != null) {
                            // The footer loading indicator is cleared last, after hasMore has been
                            // set.
                            footerAdapter.setLoadingMore(false);
                        }
                    }
                }

                return;
            }
        }
    }
}
