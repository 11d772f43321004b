package app.task

import android.app.Activity
import android.os.Build
import android.os.Trace
import android.util.Log
import androidx.emoji2.text.q_2
import androidx.leanback.widget.k1_2
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.apollogroup.tvplayer.R
import com.bumptech.glide.e_2
import com.github.appintro.AppIntroBase
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.core.TransactionRunner
import com.google.firebase.installations.FirebaseInstallations
import com.albevo.wave_iptv.AutoScrollTextView
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.DirectUrlFragment
import com.albevo.wave_iptv.EditPlaylistActivity
import concurrent.InlineExecutor
import constraints.WorkConstraints
import coroutines.JobHandle
import emoji.EmojiMetadataRepo
import futures.CancelledValue
import java.io.ByteArrayInputStream
import lottie.AnimatedDrawable
import lottie.ResultTask
import lottieutils.LottieLogger
import lottieutils.StreamUtils
import player.LoadCallback
import player.PendingAction
import player.Refresher
import session.PlaybackSessionController
import sheet.SheetController
import state.TaskState
import app.sync.StringUtils
import trace.TraceSection
import tracking.ConstraintsTracker
import typeface.TypefaceHelper
import app.ui.ChannelHistoryManager
import ui.ChannelHistoryManager_Holder
import ui.ChannelListUpdate
import app.ui.ChannelNavigatorAdapter
import app.ui.EpgLoadTask2
import app.ui.ProgramFocusCheck
import app.util.AppUtils
import work.FailureResult
import work.RetryResult
import work.WorkLogger
import work.WorkerCreator
import workmanager.WorkScheduler

/**
 * Runs one action chosen by taskKind. The payload must be the type that kind casts it to, or the
 * cast throws ClassCastException. Any kind not listed below, including negatives and values above
 * 28, is treated as a ProgramFocusCheck.
 */
class ActionRunnable(
    val payload: Any,
    val taskKind: Int
) : Runnable {

    // Loads the emoji font and hands the resulting metadata (or the failure) to the pending callback.
    private fun loadEmojiMetadata() {
        val loader = payload as q_2
        // With no callback registered, the font is never loaded.
        synchronized(loader.d) {
            if (loader.k == null) {
                return
            }
        }
        try {
            val font = loader.b()
            val resultCode = font.resultCode
            if (resultCode == 2) {
                synchronized(loader.d) { }
            }
            // Every non-zero result code, 2 included, ends in this exception. The catch below
            // hands it to callback.m.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            // Each begin is paired with an end in a finally block, so the trace sections stay
            // balanced when building the typeface or the metadata throws.
            val metadata = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.a
                val fonts = arrayOf(font)
                TraceSection.begin("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    TypefaceHelper.impl.g(context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer = e_2.y(loader.a, font.uri)
                // A null buffer and a null typeface both end in the same error.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    EmojiMetadataRepo(typeface, k1_2.I(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock instead of reusing the one checked above.
            // If it is null by now, the metadata is dropped.
            synchronized(loader.d) {
                val callback = loader.k
                if (callback != null) {
                    // If n throws, the catch passes that exception to m, and loader.a() still runs
                    // once.
                    callback.n(metadata)
                }
            }
            loader.a()
        } catch (e: Throwable) {
            synchronized(loader.d) {
                val callback = loader.k
                if (callback != null) {
                    callback.m(e)
                }
            }
            loader.a()
        }
    }

    override fun run() {
        when (taskKind) {
            0 -> {
                // Starts the delegate worker once its constraints are met, otherwise fails or retries.
                val worker = payload as ConstraintTrackingWorker
                // Nothing happens if the result future already holds a cancelled value.
                if (worker.k.value !is CancelledValue) {
                    val className = worker.b.b.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    val logger = WorkLogger.get()
                    // A missing or empty delegate class name fails the work instead of retrying.
                    if (className != null && className.length != 0) {
                        worker.l = WorkerCreator.create(worker.a, className, worker.e)
                        if (worker.l == null) {
                            logger.debug(WorkerLog.TAG, "No worker to delegate to.")
                            worker.k.set(FailureResult())
                        } else {
                            val workManager = WorkScheduler.getInstance(worker.a)
                            val workSpecDao = workManager.database.workSpecDao()
                            val workSpec = workSpecDao.t(worker.b.a.toString())
                            if (workSpec == null) {
                                worker.k.set(FailureResult())
                            } else {
                                val constraintsTracker = ConstraintsTracker(workManager.trackers)
                                val dispatcher = workManager.workTaskExecutor.taskCoroutineDispatcher
                                val job = WorkConstraints.listen(constraintsTracker, workSpec, dispatcher, worker)
                                // Whatever result worker.k ends with, the constraint-listening job
                                // is then cancelled through kind 1, so the listener never outlives
                                // the work.
                                worker.k.addListener(ActionRunnable(job, 1), InlineExecutor(3))
                                // The constraints are checked once, after listening has started.
                                // If they are unmet now, the work asks to be retried and the
                                // delegate never starts.
                                if (constraintsTracker.areConstraintsMet(workSpec)) {
                                    logger.debug(WorkerLog.TAG, "Constraints met for delegate $className")
                                    try {
                                        val startFuture = worker.l!!.startWork()
                                        startFuture.addListener(WorkerCallback(worker, startFuture, 0), worker.b.e)
                                    } catch (e: Throwable) {
                                        val message = StringUtils.join("Delegated worker ", className, " threw exception in startWork.")
                                        // Level 3 is Log.DEBUG, so the stack trace is logged only
                                        // at debug verbosity or finer.
                                        if (logger.level <= 3) {
                                            Log.d(WorkerLog.TAG, message, e)
                                        }
                                        // If startWork throws, the result is a retry when worker.j
                                        // is set and a failure otherwise. worker.j is read under
                                        // worker.f.
                                        synchronized(worker.f) {
                                            if (worker.j) {
                                                logger.debug(WorkerLog.TAG, "Constraints were unmet, Retrying.")
                                                worker.k.set(RetryResult())
                                            } else {
                                                worker.k.set(FailureResult())
                                            }
                                        }
                                    }
                                } else {
                                    logger.debug(WorkerLog.TAG, "Constraints not met for delegate $className. Requesting retry.")
                                    worker.k.set(RetryResult())
                                }
                            }
                        }
                    } else {
                        logger.error(WorkerLog.TAG, "No worker to delegate to.")
                        worker.k.set(FailureResult())
                    }
                }
            }
            1 -> {
                val job = payload as JobHandle
                job.cancel(null)
            }
            2 -> {
                val f = payload as androidx.activity.m_2
                val pending = f.b
                if (pending != null) {
                    // Runs the pending action at most once. f.b is cleared only after run()
                    // returns, so it stays set if run() throws.
                    pending.run()
                    f.b = null
                }
            }
            3 -> {
                androidx.activity.r_2.a(payload as androidx.activity.r_2)
            }
            4 -> {
                // Recreates the activity; on API 26/27 the relaunch goes through the activity thread.
                val activity = payload as Activity
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // From API 28 up, recreate() is called directly. Below that, the relaunch path
                    // is tried first, and activity.recreate() is the fallback.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        val isApi26Or27 = sdk == 26 || sdk == 27
                        val requestRelaunch = androidx.core.app.e_2.f
                        // On API 26/27 this path needs requestRelaunch; on older levels it does
                        // not. Either way, e or d must be set, or the code goes straight to
                        // recreate().
                        if ((!isApi26Or27 || requestRelaunch != null)
                            && (androidx.core.app.e_2.e != null || androidx.core.app.e_2.d != null)) {
                            try {
                                val token = androidx.core.app.e_2.c.get(activity)
                                if (token != null) {
                                    val activityThread = androidx.core.app.e_2.b.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        val callbacks = androidx.core.app.d_2(activity)
                                        // The callbacks are registered before the relaunch so they
                                        // see the new instance. Their removal is posted in the
                                        // finally block, so it runs even if the relaunch throws.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val mainThreadHandler = androidx.core.app.e_2.g
                                        mainThreadHandler.post(androidx.core.app.c_2(callbacks, token, 0))
                                        try {
                                            if (isApi26Or27) {
                                                requestRelaunch!!.invoke(
                                                    activityThread, token, null, null, 0, false, null, null, false, false
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            mainThreadHandler.post(androidx.core.app.c_2(application, callbacks, false, 1))
                                        }
                                        // Returning here skips the fallback. A missing token or
                                        // activityThread, or any Throwable on this path, ends at
                                        // the plain recreate() below.
                                        return
                                    }
                                }
                            } catch (t: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            5 -> {
                loadEmojiMetadata()
            }
            6 -> {
                val ownerCaller = payload as androidx.lifecycle.j0_2
                val registry = ownerCaller.f
                // ON_PAUSE is sent only when b is 0. ON_STOP is sent only when a is also 0 and the
                // pause has already been sent (c is true).
                if (ownerCaller.b == 0) {
                    ownerCaller.c = true
                    registry.e(androidx.lifecycle.n_2.ON_PAUSE)
                }
                if (ownerCaller.a == 0 && ownerCaller.c) {
                    registry.e(androidx.lifecycle.n_2.ON_STOP)
                    ownerCaller.d = true
                }
            }
            7 -> {
                DefaultAnalyticsCollector.R(payload as DefaultAnalyticsCollector)
            }
            8 -> {
                AdsMediaSource.d(payload as AdsMediaSource)
            }
            9 -> {
                val stream = payload as ByteArrayInputStream
                StreamUtils.closeQuietly(stream)
            }
            10 -> {
                val drawable = payload as AnimatedDrawable
                val lock = drawable.renderSemaphore
                val layer = drawable.compositionLayer
                if (layer != null) {
                    try {
                        // The progress is set while renderSemaphore is held.
                        lock.acquire()
                        layer.setProgress(drawable.animator.currentProgress())
                    } catch (ignored: InterruptedException) {
                    } finally {
                        lock.release()
                    }
                }
            }
            11 -> {
                val task = payload as ResultTask
                val result = task.result
                if (result != null) {
                    val value = result.value
                    if (value != null) {
                        synchronized(task) {
                            // Iterate over a copy so listeners may unregister themselves.
                            val listenersCopy = ArrayList(task.successListeners)
                            for (listener in listenersCopy) {
                                listener.onResult(value)
                            }
                        }
                    } else {
                        val exception = result.exception
                        synchronized(task) {
                            val listenersCopy = ArrayList(task.failureListeners)
                            // If no failure listener is registered, the error is only logged as a
                            // warning. Nothing happens at all when result is null.
                            if (listenersCopy.isEmpty()) {
                                LottieLogger.warning("Lottie encountered an error but no failure listener was added:", exception)
                            } else {
                                for (listener in listenersCopy) {
                                    listener.onResult(exception)
                                }
                            }
                        }
                    }
                }
            }
            12 -> {
                val controller = payload as PlaybackSessionController
                if (controller.isActive) {
                    // isActive is cleared before anything else, so a second run does nothing.
                    controller.isActive = false
                    PlaybackSessionController.clear(controller.target)
                    val playerActivity = controller.playerActivity
                    if (playerActivity != null) {
                        try {
                            playerActivity.onIdleTimeout()
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
            13 -> {
                val r = payload as PendingAction
                val holder = r.holder
                if (holder != null) {
                    val status = holder.value as TaskState
                    // A holder that is already cancelled or done is not started again. r.callback
                    // is cleared in every case.
                    if (!status.isCancelled && !status.isDone) {
                        holder.start()
                    }
                }
                r.callback = null
            }
            14 -> {
                val e = payload as Refresher
                e.refresh()
            }
            15 -> {
                val e = payload as LoadCallback
                val o = e.loader
                o.executor.execute(androidx.leanback.app.p_2(o, 19))
            }
            16 -> {
                AppIntroBase.r(payload as AppIntroBase)
            }
            17 -> {
                DefaultTokenRefresher.b(payload as DefaultTokenRefresher)
            }
            18 -> {
                val r = payload as ListenerRegistration
                r.remove()
            }
            19 -> {
                TransactionRunner.b(payload as TransactionRunner<*>)
            }
            20 -> {
                FirebaseInstallations.d(payload as FirebaseInstallations)
            }
            21 -> {
                val controller = payload as SheetController
                // isPending is cleared first, in every branch.
                controller.isPending = false
                val side = controller.behavior as SideSheetBehavior<*>
                val vdh = side.l
                // While vdh is still settling, the target state is applied again through the
                // controller. Otherwise x is called only when k is 2.
                if (vdh != null && vdh.isSettling()) {
                    controller.applyState(controller.targetState)
                } else if (side.k == 2) {
                    side.x(controller.targetState)
                }
            }
            22 -> {
                val tv = payload as AutoScrollTextView
                tv.startScrolling()
            }
            23 -> {
                val provider = payload as ChannelHistoryManager_Holder
                val manager = provider.manager as ChannelHistoryManager
                if (manager.needsRefresh) {
                    manager.refresh()
                }
            }
            24 -> {
                val o = payload as ChannelNavigatorAdapter
                val view = o.focusView
                // With no focus view, the adapter counts as unfocused.
                if (view == null) {
                    o.setFocused(false)
                } else {
                    o.setFocused(view.hasFocus())
                }
            }
            25 -> {
                val frag = payload as ChannelVisibilityManagementFragment
                val channels = frag.channelRepository.getChannels(frag.categoryId)
                val dao = frag.favoriteDao
                // hasFav stays false when there is no dao, when either id is -1, or when the count
                // throws.
                var hasFav = false
                if (dao != null) {
                    val playlistId = frag.playlistId
                    if (playlistId != -1L) {
                        val categoryId = frag.categoryId
                        if (categoryId != -1L) {
                            try {
                                hasFav = dao.countFavorites(playlistId, categoryId) > 0
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                // Channels are fetched either way. The UI update is posted only while the fragment
                // is still added.
                if (frag.isAdded) {
                    frag.requireActivity().runOnUiThread(
                        ChannelListUpdate(
                            frag, hasFav, channels, 2
                        )
                    )
                }
            }
            26 -> {
                val fragment = payload as DirectUrlFragment
                if (fragment.editTextDirectUrl.requestFocus()) {
                    Log.d("DirectUrlFragment", "RequestFocus successful for editTextDirectUrl")
                } else {
                    Log.w("DirectUrlFragment", "RequestFocus FAILED for editTextDirectUrl")
                }
            }
            27 -> {
                val loader = payload as EpgLoadTask2
                val context = loader.context
                val toast = AppUtils.makeToast(context, context.getString(R.string.toast_erreur_playlist), 0)
                toast.show()
            }
            28 -> {
                val activity = payload as EditPlaylistActivity
                activity.editTextName.requestFocus()
                // Moves the caret to the end of any existing text.
                if (activity.editTextName.text != null) {
                    val field = activity.editTextName
                    field.setSelection(field.text!!.length)
                }
            }
            else -> {
                val checker = payload as ProgramFocusCheck
                checker.invoke()
            }
        }
    }
}
