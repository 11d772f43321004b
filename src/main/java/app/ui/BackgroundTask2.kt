/*
 * Runs a subtitle lookup for the video player on the calling thread and posts the result to the UI
 * thread. If no TMDB id was given, it first resolves one from the activity. It then asks
 * SubtitleLoader for a subtitle configuration, using the provider from the application's Hilt
 * component and the activity's preferred languages. Only kind 0 has a branch, so any other kind
 * makes run() do nothing.
 */
package app.ui

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.media3.common.MediaItem
import com.albevo.wave_iptv.VideoPlayerActivity
import app.ui.loaders.SubtitleLoader
import app.ui.subtitles.SubtitleKind
import app.ui.subtitles.SubtitleProvider

/**
 * This runnable does one job per kind. The generic fields are reused differently by each job, and
 * each secondary constructor fixes both the kind and the field mapping.
 * WorkManager's work-spec update (kind 1) dropped: library code, no project caller.
 */
class BackgroundTask2 private constructor(
    val kind: Int,
    val owner: Any,
    val label: String,
    val flag: Boolean,
    val payload: Any?,
    val source: Any?,
    val items: Any?,
    val extras: Any?
) : java.lang.Runnable {

    /**
     * The subtitle request is spread over the generic fields: showErrors goes to flag, tmdbId to
     * payload, subtitleKind to source, and the two indices to items and extras. run() casts them
     * back with the same mapping, so the two must change together.
     */
    constructor(activity: VideoPlayerActivity, requestLabel: String, subtitleKind: SubtitleKind, firstIndex: Int?, secondIndex: Int?, tmdbId: String?, showErrors: Boolean) : this(0, activity, requestLabel, showErrors, tmdbId, subtitleKind, firstIndex, secondIndex)

    override fun run() {
        when (kind) {
            0 -> {
                val activity = owner as VideoPlayerActivity
                val requestLabel = label
                val subtitleKind = source as SubtitleKind
                val firstIndex = items as Int?
                val secondIndex = extras as Int?
                var tmdbId = payload as String?
                val showErrors = flag
                val t0 = SystemClock.elapsedRealtime()
                try {
                    if (TextUtils.isEmpty(tmdbId)) {
                        // A null or empty id is resolved from the activity. Episodes use the
                        // series id and every other kind uses the item's own id.
                        tmdbId = if (subtitleKind == SubtitleKind.EPISODE) activity.resolveSeriesTmdbId() else activity.resolveTmdbId()
                    }
                    if (TextUtils.isEmpty(tmdbId)) {
                        // Resolution failed, so the lookup stops here. An error task is posted
                        // only when showErrors is set, so silent requests end with no feedback.
                        if (showErrors) activity.runOnUiThread(app.ui.ReconnectTask(activity, 14))
                    } else {
                        // The provider is taken lazily from the application's generated component.
                        // If the application context is not a GeneratedComponentManagerHolder, or
                        // its component is not LazyDependencies, the cast throws and the catch
                        // below handles it.
                        val provider = ((activity.applicationContext as dagger.hilt.internal.GeneratedComponentManagerHolder).generatedComponent() as LazyDependencies).subtitleProviderLazy.get() as SubtitleProvider
                        val list = activity.getPreferredLanguages()
                        SystemClock.elapsedRealtime()
                        val configuration: MediaItem.SubtitleConfiguration? = SubtitleLoader.fetchSubtitle(activity.applicationContext, provider, tmdbId, subtitleKind, firstIndex, secondIndex, requestLabel, list)
                        // A null configuration means the loader found no subtitle for this id,
                        // kind and index pair.
                        if (configuration == null) {
                            if (showErrors) activity.runOnUiThread(app.ui.ReconnectTask(activity, 15))
                        } else {
                            // A found configuration is always handed to the UI thread with the
                            // request label, whether or not showErrors is set.
                            activity.runOnUiThread(app.ui.TaskRunnable2(activity, requestLabel, configuration, 25))
                        }
                    }
                } catch (error: Exception) {
                    // Any exception from resolution, provider lookup or fetching is logged here.
                    // The user is told only when showErrors is set.
                    Log.w("VideoPlayerActivity", "Erreur OpenSubtitles (injection)", error)
                    if (showErrors) activity.runOnUiThread(app.ui.ReconnectTask(activity, 17))
                } finally {
                    // The finally block clears isTransitioning on every path: success, no id, no
                    // subtitle or exception. The write happens on this task's thread, not through
                    // runOnUiThread.
                    activity.isTransitioning = false
                }
            }
        }
    }
}
