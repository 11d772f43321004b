package app.ui

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkSpec
import com.albevo.wave_iptv.VideoPlayerActivity
import app.ui.loaders.SubtitleLoader
import app.ui.subtitles.SubtitleKind
import app.ui.subtitles.SubtitleProvider

/**
 * This runnable does one of two jobs, chosen by kind. The generic fields are reused differently by
 * each job, and each secondary constructor fixes both the kind and the field mapping.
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

    constructor(workDatabase: WorkDatabase, oldWorkSpec: WorkSpec, newWorkSpec: WorkSpec, schedulers: List<*>, workSpecId: String, tags: Set<*>, enqueued: Boolean) : this(1, workDatabase, workSpecId, enqueued, oldWorkSpec, newWorkSpec, schedulers, tags)
    /**
     * Here payload holds tmdbId, source holds the SubtitleKind, items and extras hold the two
     * indices, and flag holds showErrors.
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
                        // A missing id is resolved from the series for EPISODE and from the
                        // current item otherwise. If it is still empty, no fetch is attempted.
                        tmdbId = if (subtitleKind == SubtitleKind.EPISODE) activity.resolveSeriesTmdbId() else activity.resolveTmdbId()
                    }
                    if (TextUtils.isEmpty(tmdbId)) {
                        // Failures reach the UI only when showErrors is set. A successful
                        // configuration is always posted to the UI thread.
                        if (showErrors) activity.runOnUiThread(app.ui.ReconnectTask(activity, 14))
                    } else {
                        val provider = ((activity.applicationContext as dagger.hilt.internal.GeneratedComponentManagerHolder).generatedComponent() as LazyDependencies).subtitleProviderLazy.get() as SubtitleProvider
                        val list = activity.getPreferredLanguages()
                        SystemClock.elapsedRealtime()
                        val configuration: MediaItem.SubtitleConfiguration? = SubtitleLoader.fetchSubtitle(activity.applicationContext, provider, tmdbId, subtitleKind, firstIndex, secondIndex, requestLabel, list)
                        if (configuration == null) {
                            if (showErrors) activity.runOnUiThread(app.ui.ReconnectTask(activity, 15))
                        } else {
                            activity.runOnUiThread(app.ui.TaskRunnable2(activity, requestLabel, configuration, 25))
                        }
                    }
                } catch (error: Exception) {
                    Log.w("VideoPlayerActivity", "Erreur OpenSubtitles (injection)", error)
                    if (showErrors) activity.runOnUiThread(app.ui.ReconnectTask(activity, 17))
                } finally {
                    // Because this is in finally, isTransitioning is reset after success, an empty
                    // id, a null result or an exception.
                    activity.isTransitioning = false
                }
            }
            else -> {
                val workDatabase = owner as WorkDatabase
                val oldWorkSpec = payload as WorkSpec
                val newWorkSpec = source as WorkSpec
                val schedulers = items as List<*>
                val workSpecId = label
                val tags = extras as Set<*>
                val specDao = workDatabase.workSpecDao()
                val tagDao = workDatabase.workTagDao()
                val stateValue = oldWorkSpec.b
                val timeValue = oldWorkSpec.n
                val nextCount = oldWorkSpec.t + 1
                val overrideValue = oldWorkSpec.u
                val overrideCount = oldWorkSpec.v
                // The rebuilt spec starts from newWorkSpec and carries over several values from
                // oldWorkSpec, with t increased by one.
                val spec = WorkSpec.b(newWorkSpec, null, stateValue, null, null, oldWorkSpec.k, timeValue, oldWorkSpec.s, nextCount, overrideValue, overrideCount, 4447229)
                val newOverrideCount = newWorkSpec.v
                if (newOverrideCount == 1) {
                    spec.u = newWorkSpec.u
                    spec.v += 1
                }
                specDao.c(spec)
                tagDao.f(workSpecId)
                tagDao.insertTags(workSpecId, tags)
                // flag holds the enqueued constructor argument, so these extra writes run only
                // when enqueued is false.
                if (!flag) {
                    specDao.f(-1L, workSpecId)
                    workDatabase.y().a(workSpecId)
                }
            }
        }
    }
}
