/*
 * Consumes the result of an asynchronous load and hands it to the activity that asked for it, with
 * the branch chosen by mode. Mode 10 joins the episode and progress futures of a series details
 * screen and builds its season tabs. Mode 0 caches series JSON on the loading screen and starts a
 * follow-up task on the activity's executor. Other modes process an EPG stream on the intro screen
 * and restart the processing with a higher attempt count on transfer-encoding errors. The activity
 * must be of the class each mode casts to.
 */
package app.ui;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.audio.b_2;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import com.bumptech.glide.request.RequestOptions;
import app.onboarding.AppIntroTask;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class LoadResultConsumer implements Consumer {
    public final int mode;
    public final AppCompatActivity activity;
    /**
     * Its meaning depends on mode: the key for cached series info in mode 0, the EPG attempt
     * number in the default mode, and 0 when built for mode 10.
     */
    public final int retryCount;

    public LoadResultConsumer(AppCompatActivity activity, int retryCount, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.retryCount = retryCount;
    }

    @Override
    public final void accept(Object jSONObject) {
        switch (this.mode) {
            case 10: {
                // Series details: both loads are done; the progress comes first so the season
                // tabs are built with it.
                com.albevo.wave_iptv.SerieDetailsActivity details = (com.albevo.wave_iptv.SerieDetailsActivity) this.activity;
                // join blocks until each future completes and wraps a failure in
                // CompletionException. Progress is merged before episodes are set, and both come
                // before the season adapter and resume button are built.
                java.util.Map progress = (java.util.Map) progressFuture.join();
                // putAll merges into the existing map and keeps entries missing from the new
                // result; a null result leaves the map unchanged.
                if (progress != null) details.episodeProgressMap.putAll(progress);
                java.util.Map episodes = (java.util.Map) episodesFuture.join();
                // A null result keeps the previous episodesBySeason rather than clearing it.
                if (episodes != null) details.episodesBySeason = episodes;
                details.setupSeasonAdapter();
                details.setupStartResumeButton();
                return;
            }
            case 0:
                JSONObject jSONObject2 = (JSONObject) jSONObject;
                RequestOptions requestOptions = LoadingActivity.REQUEST_OPTIONS;
                LoadingActivity loadingActivity = (LoadingActivity) this.activity;
                // A null JSON means the load failed, and the error message is shown instead of
                // caching anything.
                if (jSONObject2 != null) {
                    SeriesCache seriesCacheInstance = SeriesCache.getInstance(loadingActivity);
                    int i = this.retryCount;
                    seriesCacheInstance.putSeriesInfo(i, jSONObject2);
                    // The follow-up gets the same int key and runs on the activity's executor, not
                    // on the calling thread.
                    CompletableFuture.runAsync(new b_2(loadingActivity, i, 11), loadingActivity.executor);
                } else {
                    loadingActivity.showError(loadingActivity.getString(R.string.error_impossible_charger_informations));
                }
                return;
            default:
                AppIntroActivity appIntroActivity = (AppIntroActivity) this.activity;
                int i2 = this.retryCount;
                InputStream inputStream = (InputStream) jSONObject;
                final Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                if (inputStream != null) {
                    try {
                        Log.d("AppIntroActivity", "EPG Background - Traitement du stream EPG");
                        appIntroActivity.processEPGInBackground(inputStream);
                        Log.d("AppIntroActivity", "EPG Background - Traitement terminé avec succès");
                    } catch (Exception e) {
                        // Retries stop after three: attempts 0, 1 and 2 restart with 1, 2 and 3,
                        // and a failure on attempt 3 reports the error. That gives four tries in
                        // all.
                        if (AppIntroActivity.isTransferEncodingError(e) && i2 < 3) {
                            Log.w("AppIntroActivity", "EPG background processing error due to GZIP corruption, relance tentative " + (i2 + 1) + "/3", e);
                            appIntroActivity.startEPGProcessingInBackground(i2 + 1);
                        } else {
                            Log.w("AppIntroActivity", "EPG background processing error during stream processing", e);
                            String string = appIntroActivity.getString(R.string.update_error_epg_failed, e.getMessage() != null ? e.getMessage() : "");
                            int i3 = appIntroActivity.lastEpgProgress;
                            // The last known progress is passed for both numbers, unlike the
                            // no-data case below, which passes 0 and 0.
                            appIntroActivity.broadcastUpdateStatus(string, i3, i3, true);
                        }
                    }
                } else {
                    Log.d("AppIntroActivity", "EPG Background - Aucune donnée EPG reçue");
                    appIntroActivity.broadcastUpdateStatus(appIntroActivity.getString(R.string.update_completed_no_tasks), 0, 0, true);
                    // Task 12 runs on the UI thread only when both flags are set; both flags are
                    // then cleared, so the same pair cannot trigger it twice.
                    if (appIntroActivity.epgDone && appIntroActivity.epgFailed) {
                        appIntroActivity.runOnUiThread(new AppIntroTask(appIntroActivity, 12));
                        appIntroActivity.epgDone = false;
                        appIntroActivity.epgFailed = false;
                    }
                }
                return;
        }
    }

    /** Kind 10 (series details): the episode and progress loads this consumer waits for. */
    public CompletableFuture episodesFuture;
    /**
     * Only mode 10 reads these; the three-argument constructor leaves both null.
     */
    public CompletableFuture progressFuture;

    public LoadResultConsumer(com.albevo.wave_iptv.SerieDetailsActivity activity, CompletableFuture episodesFuture,
                              CompletableFuture progressFuture, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.retryCount = 0;
        this.episodesFuture = episodesFuture;
        this.progressFuture = progressFuture;
    }
}
