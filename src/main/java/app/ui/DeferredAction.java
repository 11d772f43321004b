/*
 * Runs one of several deferred jobs, chosen by an integer type code, using four untyped slots
 * whose meaning depends on that code. Type 0 reacts to an audio sink error in the TV player with a
 * stereo rebuild, a playback restart, a passthrough retry or a passthrough shutdown. Types 1 and 2
 * record a film or series history click on a background thread and then open the item. Type 3
 * passes a download result to observers and enqueues follow-up work, and every other type
 * processes a verified M3U URL on the intro screen. Each branch casts the slots to fixed types, so
 * callers must fill them in the matching layout.
 */
package app.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.work.impl.WorkDatabase;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.history.FilmHistoryAdapter;
import app.history.HistoryEntry;
import app.onboarding.BooleanFlag;
import app.onboarding.M3UTaskParams;
import configuration.WorkConfig;
import scheduling.WorkObserver;
import scheduling.WorkProcessor;
import workmodel.DownloadResult;

import java.util.List;

public final class DeferredAction implements Runnable {

    /**
     * Selects the branch in run(); any value other than 0 to 3, including the 4 set by the URL
     * constructor, runs the M3U URL branch.
     */
    public final int type;
    /**
     * Receiver of the action: the player activity for type 0, the history adapter for types 1 and
     * 2, the observer list for type 3, and the intro activity otherwise.
     */
    public final Object owner;
    /**
     * Holds the reported exception for type 0, the film or series entity for types 1 and 2, the
     * download result for type 3, and the unverified URL for the URL branch.
     */
    public final Object data;
    /**
     * Holds the current audio Format for type 0 (may be null), the history entry for types 1 and
     * 2, the work config for type 3, and the string passed last to M3UTaskParams for the URL
     * branch.
     */
    public final Object info;
    /**
     * Holds the log tag for type 0, the FilmsActivity that opens the item for types 1 and 2, the
     * WorkDatabase for type 3, and the verified URL for the URL branch.
     */
    public final Object extra;

    public DeferredAction(int type, Object owner, Object data, Object info, Object extra) {
        this.type = type;
        this.owner = owner;
        this.data = data;
        this.info = info;
        this.extra = extra;
    }

    /**
     * The verified URL goes into extra and the original URL into data, which is the slot layout
     * the default branch reads back; the argument order does not follow the field order.
     */
    public DeferredAction(AppIntroActivity activity, String verifiedUrl, String originalUrl, String taskExtra) {
        this.type = 4;
        this.owner = activity;
        this.extra = verifiedUrl;
        this.data = originalUrl;
        this.info = taskExtra;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) owner;
                String tag = (String) extra;
                long now = SystemClock.elapsedRealtime();
                // Debounces audio sink errors by dropping any error within 6 seconds of the last
                // handled one. Example: an error at 10,000 ms after one handled at 7,000 ms gives
                // 3,000 < 6,000, so it returns here and no timestamps change.
                if (now - activity.bufferStartMs < 6_000L) return;
                activity.bufferStartMs = now;
                activity.lastUpdateTime = now + 8_000L;
                android.os.Handler mainHandler = activity.mainHandler;
                if (mainHandler != null && activity.bannerController != null) {
                    // Cancels any pending banner callback before the reference is cleared, so the
                    // callback cannot fire after the reference is dropped.
                    mainHandler.removeCallbacks(activity.bannerController);
                }
                activity.bannerController = null;
                activity.isSwitching2 = false;
                activity.pendingSeekMs = androidx.media3.common.C.TIME_UNSET;
                activity.isAnimating = false;
                activity.cachedWatchTime = 0L;
                Format format = (Format) info;
                // More than two channels counts as surround, so a 6-channel format qualifies while
                // stereo (2) does not; a null format is never surround.
                boolean isSurroundFormat = format != null && format.channelCount > 2;
                boolean isPlayingStable = activity.isReadyToPlay() || activity.passthroughActive;
                // Counts as stalled when the player is neither ready nor in passthrough, or when
                // isPaused is set. The passthrough-disable path below sets isPaused, so later
                // errors take the stalled route for as long as that flag stays set.
                boolean isStalled = !isPlayingStable || activity.isPaused;
                if (isStalled) {
                    // The stereo downmix rebuild happens at most once, because customAudioEnabled
                    // is set before rebuilding; a second surround error falls through to the plain
                    // retry below.
                    if (isSurroundFormat && !activity.customAudioEnabled) {
                        activity.customAudioEnabled = true;
                        android.util.Log.w("VideoPlayerActivity_TV", "Audio sink error (" + tag + "): forcing stereo downmix and rebuilding");
                        activity.reinitializePlayer();
                    } else {
                        android.util.Log.w("VideoPlayerActivity_TV", "Audio sink error (" + tag + "): retrying playback", (Exception) data);
                        // Live streams use the stall restart with a reason tag, and all other
                        // content restarts playback.
                        if (activity.isLiveStream()) {
                            activity.restartStalledStream("audio-sink-error");
                        } else {
                            activity.restartPlayback();
                        }
                    }
                } else {
                    // During stable playback, canShowChannelHint(now) decides the next step. If it
                    // returns true, passthrough gets another rebuild, counted in retryCount2 with
                    // the time kept in bufferDurationMillis. Otherwise passthrough is switched off
                    // through the fallback flags before the passthrough-specific rebuild.
                    if (activity.canShowChannelHint(now)) {
                        activity.retryCount2++;
                        activity.bufferDurationMillis = now;
                        android.util.Log.w("VideoPlayerActivity_TV", "Audio sink error (" + tag + "): retrying passthrough by rebuilding");
                        activity.reinitializePlayer();
                    } else {
                        activity.isPaused = true;
                        activity.fallbackActive = true;
                        activity.passthroughActive = false;
                        android.util.Log.w("VideoPlayerActivity_TV", "Audio sink error (" + tag + "): disabling passthrough and rebuilding");
                        activity.reinitPlayerAfterPassthrough();
                    }
                }
                break;
            }
            case 1: {
                // The database write starts on a new thread only when checkDatabase passes.
                // openFilm runs afterwards on the current thread whether the check passes, fails
                // or throws.
                FilmHistoryAdapter adapter = (FilmHistoryAdapter) owner;
                FilmEntity item = (FilmEntity) data;
                HistoryEntry entry = (HistoryEntry) info;
                FilmsActivity activityCtx = (FilmsActivity) extra;
                Context context = adapter.context;
                try{
                    if (AppDatabase.checkDatabase(context)) {
                        AppDatabase db = AppDatabase.getInstance(context);
                        // The last constructor argument is 10 here and 9 in the series branch, so
                        // it must stay matched to the kind of entity passed.
                        new Thread(new com.google.firebase.firestore.core.c_2(adapter, db, item, entry, activityCtx, 10)).start();
                    }
                }
                catch(Exception e){
                    Log.e("FilmsHistoryAdapter", "Erreur lors de l'accès à la base de données", e);
                }
                activityCtx.openFilm(item);
                break;
            }
            case 2: {
                FilmHistoryAdapter adapter = (FilmHistoryAdapter) owner;
                // Same flow as type 1, applied to a series and ending in showSerieDetails instead
                // of openFilm.
                SerieEntity item = (SerieEntity) data;
                HistoryEntry entry = (HistoryEntry) info;
                FilmsActivity activityCtx = (FilmsActivity) extra;
                Context context = adapter.context;
                try{
                    if (AppDatabase.checkDatabase(context)) {
                        AppDatabase db = AppDatabase.getInstance(context);
                        new Thread(new com.google.firebase.firestore.core.c_2(adapter, db, item, entry, activityCtx, 9)).start();
                    }
                }
                catch(Exception e){
                    Log.e("FilmsHistoryAdapter", "Erreur lors de l'accès à la base de données", e);
                }
                activityCtx.showSerieDetails(item);
                break;
            }
            case 3: {
                List<WorkObserver> ols = (List<WorkObserver>) owner;
                // Each observer receives the result value before the follow-up work is enqueued
                // with the same observer list; data must be a DownloadResult.
                for (WorkObserver ol : ols) ol.onResult(((DownloadResult) data).value);
                WorkProcessor.enqueue((WorkConfig) info, (WorkDatabase) extra, ols);
                break;
            }
            default: {
                // Reached by type 4 and by any other unlisted type, so owner must be an
                // AppIntroActivity.
                AppIntroActivity activity = (AppIntroActivity) owner;

                // Exit if activity is destroyed to prevent crashes
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                String originalUrlParam = (String) data;
                String verifiedUrl = (String) extra;

                // Compares the two URLs with equals on verifiedUrl, so that slot must not be null.
                Log.d("AppIntroActivity", "[PROCESS URL] M3U URL verified: " + (verifiedUrl.equals(originalUrlParam) ? "no change" : "with fallback"));
                activity.applyStreamFormatFromUrl(verifiedUrl);

                // Show loading dialog
                Log.d("AppIntroActivity", "[PROCESS URL] Showing loading dialog...");
                activity.showLoadingDialog();

                // Get playlist name from URL or use default
                String playlistName;
                // The playlist name is the last path segment without its final extension. A path
                // /lists/news.m3u gives news.m3u and then news, and my.list.m3u keeps my.list. An
                // empty path uses the default string, a path of just / gives an empty name, and a
                // malformed URL reaches the catch and also gets the default.
                try {
                    java.net.URL url = new java.net.URL(verifiedUrl);
                    String path = url.getPath();
                    if (path != null && path.contains("/")) {
                        playlistName = path.substring(path.lastIndexOf("/") + 1);
                        if (playlistName.contains(".")) {
                            playlistName = playlistName.substring(0, playlistName.lastIndexOf("."));
                        }
                    } else {
                        playlistName = activity.getString(R.string.default_m3u_playlist_name);
                    }
                } catch (Exception e) {
                    Log.e("AppIntroActivity", "Error extracting playlist name from URL", e);
                    playlistName = activity.getString(R.string.default_m3u_playlist_name);
                }
                Log.d("AppIntroActivity", "[PROCESS URL] Extracted playlist name: " + playlistName);

                // Create task parameters
                M3UTaskParams params =new M3UTaskParams(playlistName, "M3U", verifiedUrl, null, null, null, (String) info);

                // Execute LoadM3UTask
                Log.d("AppIntroActivity", "[PROCESS URL] Starting LoadM3UTask...");

                try {
                    // The task is stored on the activity before the import service starts and is
                    // executed only after that, so code reading m3uLoadTask during
                    // startPlaylistImportService sees this instance. An exception at any of these
                    // steps is only logged.
                    activity.m3uLoadTask = new BooleanFlag(activity);
                    Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask instance created");

                    activity.startPlaylistImportService(playlistName);

                    // Execute task
                    activity.m3uLoadTask.execute(params);
                    Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask.execute() called");
                    Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask status: " + activity.m3uLoadTask.getStatus());

                } catch (Exception e) {
                    Log.e("AppIntroActivity", "[PROCESS URL] ERROR creating or executing LoadM3UTask", e);
                }
                break;
            }
        }
    }
}
