/*
 * Runs one of three jobs for SerieDetailsActivity, chosen by mode and each keyed by one id string.
 * Mode 0 looks up the IMDb id for a TMDB series, fetches external ratings for it and posts the
 * result to the main handler, clearing tmdbFetchInFlight on every exit. Mode 1 refreshes one
 * episode row with a progress-only payload. Other modes record a finished metadata id, then
 * resolve the TMDB id through the provider and apply a deferred backdrop.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

import app.common.ActivityHost;
import app.tmdb.RatingsApi;
import app.tmdb.TmdbApi;

public final class SerieExternalIdsTask implements Runnable {
    public final int mode;
    public final SerieDetailsActivity activity;
    public final String tmdbId;

    public SerieExternalIdsTask(SerieDetailsActivity serieDetailsActivity, String id, int mode) {
        this.mode = mode;
        this.activity = serieDetailsActivity;
        this.tmdbId = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Pattern pattern;
        int i = this.mode;
        String str = this.tmdbId;
        SerieDetailsActivity serieDetailsActivity = this.activity;
        switch (i) {
            case 0:
                pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                // Both traces start at 0, so the catch logs the failure against the latest stage
                // whose trace is above 0; if neither is, only the warning is logged.
                long ratingsTrace = 0L;
                long externalIdsTrace = 0L;
                try {
                    externalIdsTrace = SerieDetailsActivity.logApiStart("tmdb.tv.external_ids", "tmdbId=" + str);
                    String externalImdbId = TmdbApi.fetchExternalImdbId(str, "tv");
                    SerieDetailsActivity.logApiOk(externalIdsTrace, "tmdb.tv.external_ids", "imdbId=" + (TextUtils.isEmpty(externalImdbId) ? "null" : externalImdbId));
                    // Without an IMDb id there is no ratings lookup: the pending ratings id is
                    // dropped if it still matches, and the task ends.
                    if (TextUtils.isEmpty(externalImdbId)) {
                        if (TextUtils.equals(serieDetailsActivity.lastRatingsTmdbId, str)) {
                            serieDetailsActivity.lastRatingsTmdbId = null;
                        }
                        serieDetailsActivity.tmdbFetchInFlight = false;
                        return;
                    }
                    ratingsTrace = SerieDetailsActivity.logApiStart("ratings.external", "imdbId=" + externalImdbId);
                    ActivityHost ratingsBundleFetchRatings = RatingsApi.fetchRatings(externalImdbId);
                    // hasAny is true only when a bundle came back holding at least one of the
                    // three scores, for logging only; the bundle is posted even when null or
                    // empty.
                    boolean z = ratingsBundleFetchRatings != null && (ratingsBundleFetchRatings.imdb != null || ratingsBundleFetchRatings.rotten != null || ratingsBundleFetchRatings.metacritic != null);
                    SerieDetailsActivity.logApiOk(ratingsTrace, "ratings.external", "hasAny=" + z);
                    // The series id, IMDb id and bundle go to mainHandler, so the follow-up work
                    // runs on that handler's thread rather than this one.
                    serieDetailsActivity.mainHandler.post(new FocusRestoreRunnable2(serieDetailsActivity, str, externalImdbId, ratingsBundleFetchRatings, 19));
                } catch (Exception e) {
                    try {
                        if (ratingsTrace > 0L) {
                            SerieDetailsActivity.logApiFailure("ratings.external", e, ratingsTrace);
                        } else if (externalIdsTrace > 0L) {
                            SerieDetailsActivity.logApiFailure("tmdb.tv.external_ids", e, externalIdsTrace);
                        }
                        Log.w("SerieDetailsActivity", "maybeFetchExternalRatings: erreur lors du chargement des notes externes", e);
                    } finally {
                        // Because this is in finally, the pending id is dropped and the flag
                        // cleared even if the failure logging throws.
                        if (TextUtils.equals(serieDetailsActivity.lastRatingsTmdbId, str)) {
                            serieDetailsActivity.lastRatingsTmdbId = null;
                        }
                        serieDetailsActivity.tmdbFetchInFlight = false;
                    }
                    return;
                } catch (Throwable th) {
                    // Throwables that are not Exceptions still clear the flag before propagating.
                    serieDetailsActivity.tmdbFetchInFlight = false;
                    throw th;
                }
                // After a successful post only the in-flight flag is cleared; the pending id stays.
                serieDetailsActivity.tmdbFetchInFlight = false;
                return;
            case 1:
                pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                RecyclerView recyclerView = (RecyclerView) serieDetailsActivity.findViewById(R.id.rvEpisodes);
                if (recyclerView != null && (recyclerView.getAdapter() instanceof EpisodeAdapter)) {
                    EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
                    int iFindPosition = episodeAdapter.findPosition(str);
                    // -1 means the adapter has no episode with this id, and only a warning
                    // follows.
                    if (iFindPosition != -1) {
                        // RecyclerView passes this payload in the payload list of the adapter's
                        // onBindViewHolder for that row.
                        episodeAdapter.notifyItemChanged(iFindPosition, "PROGRESS_ONLY");
                        Log.d("SerieDetailsActivity", "onActivityResult (Handler) - notifyItemChanged appelé pour EpID=" + str + " à pos=" + iFindPosition);
                        return;
                    }
                    Log.w("SerieDetailsActivity", "onActivityResult (Handler): Position non trouvée pour épisode " + str);
                    return;
                }
                Log.w("SerieDetailsActivity", "onActivityResult (Handler): RecyclerView ou Adapter non trouvé/prêt pour notifier.");
                return;
            default:
                pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                // An empty id skips the bookkeeping, but the provider lookup and the backdrop
                // still run.
                if (!TextUtils.isEmpty(str)) {
                    serieDetailsActivity.lastMetadataTmdbId = str;
                    // requestedTmdbId is cleared only when it is this same id. For example, a
                    // request for 123 finished as 123 clears it, while a newer request for 456 is
                    // kept.
                    if (TextUtils.equals(serieDetailsActivity.requestedTmdbId, str)) {
                        serieDetailsActivity.requestedTmdbId = null;
                    }
                }
                serieDetailsActivity.resolveTmdbIdViaProvider();
                serieDetailsActivity.applyDeferredBackdrop();
                return;
        }
    }
}
