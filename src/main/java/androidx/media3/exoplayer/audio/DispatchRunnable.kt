/*
 * Wraps a target object, an integer and a kind code into a Runnable whose run() executes exactly
 * one branch picked by kind. Most branches adjust a RecyclerView or ProgressBar: they move focus
 * to an item, refresh an item with or without a payload, remove a row, or show a percentage. One
 * branch preloads series artwork with a two-second cap and then launches. Another rebuilds
 * per-playlist periodic WorkManager jobs from shared preferences. The runnable keeps no state of
 * its own beyond the three constructor values, so each run works on whatever the target holds at
 * that moment.
 */
package androidx.media3.exoplayer.audio

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ListAdapter
import com.apollogroup.tvplayer.R
import com.google.android.material.imageview.ShapeableImageView
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.workers.UpdateWorker
import app.ui.ChannelDataSource
import app.ui.ChannelGridAdapter
import app.ui.ChannelUpdatePayload
import app.ui.ChannelViewHolder5
import app.ui.ChildAttachListener
import ui.FocusRetryTask
import app.ui.GlobalSearchSectionViewHolder
import ui.LaunchIfReadyTask
import app.ui.LoadingTask
import app.ui.MultiViewAdapter
import app.ui.SeriesCache
import customgroup.CustomGroupBinding
import app.ui2.DialogUtils
import app.support2.SectionAdapter
import app.support2.ViewHolderItem
import app.onboarding.BooleanFlag
import app.util.AppUtils
import app.auth.SessionManager
import androidx.core.content.res.ResourcesCompat.FontCallback as j
import androidx.work.PeriodicWorkRequest.Builder as b0_2
import androidx.work.PeriodicWorkRequest as c0_2
import androidx.work.Constraints as e_2
import androidx.work.Data as h_2
import androidx.work.NetworkType as s_2
import androidx.work.WorkManager as p_2
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Runs one of several unrelated UI or scheduling actions chosen by kind. The type of target must
 * match kind, or the cast throws ClassCastException. The meaning of position also depends on kind:
 * index, progress value, series id or hour count. Kinds 0 and 1 (library-internal members, no
 * project caller) dropped.
 */
class DispatchRunnable(val target: Any, val position: Int, val kind: Int) : Runnable {

    /**
     * This constructor always uses kind 15, so a ListAdapter target with an item position needs no
     * explicit kind.
     */
    constructor(position: Int, target: ListAdapter<*, *>) : this(target, position, 15)

    override fun run() {
        when (kind) {
            2 -> {
                // The position is both the progress value shown and the argument formatted into
                // the status text, so 37 shows 37 in both places.
                val parent: AppVersionFragment = target as AppVersionFragment
                val iPosInt = position;
                parent.showProgress(iPosInt, true, false);

                parent.setStatus(
                    parent.getString(
                        com.apollogroup.tvplayer.R.string.app_version_download_progress,
                        *arrayOf<Any?>(iPosInt)
                    )
                )
            }
            3 -> {
                // Acts only when the token equals the fragment's current search token, so a result
                // for an older search is ignored and does not clear newer candidates.
                if (position == (target as EpgChannelAssignmentEditorFragment).searchToken) {
                    target.setCandidateLoading(false)
                    target.candidates.clear()
                    target.renderAutoCandidates(target.candidates)
                    AppUtils.makeToast(
                        target.requireContext(),
                        target.getString(com.apollogroup.tvplayer.R.string.epg_channel_assignment_dialog_auto_no_candidate),
                        0
                    ).show()
                }
            }
            4 -> {
                val target = target as ProgressBar
                // Resetting to 0 first means the next call differs from the current value unless
                // position is 0, so the bar always takes the new value as a change.
                target.setProgress(0)
                target.setProgress(position)
            }
            5 -> {
                val target = (target as ProgramGuideGridView).layoutManager
                // Only a LinearLayoutManager (or a subclass such as GridLayoutManager) offers
                // scrollToPositionWithOffset; any other manager makes this branch do nothing.
                if (target is LinearLayoutManager) {
                    target.scrollToPositionWithOffset(position, 0)
                }
            }
            6 -> {
                val target = target as EpgSourcesAdvancedActivity
                // Both bounds are checked before removeAt, so an out-of-range index leaves the
                // list, the saved sources and the adapter untouched.
                if (position >= 0) {
                    if (position < target.sources.size) {
                        target.sources.removeAt(position)
                        target.saveSources()
                        target.adapter.notifyItemRemoved(position)
                        // Rows after the removed one shift up and must rebind to their new
                        // positions; with 5 sources and position 1, size becomes 4 and rows 1 to 3
                        // are refreshed.
                        target.adapter.notifyItemRangeChanged(position, target.sources.size - position)
                        target.updateEmptyState()
                    }
                }
            }
            7 -> {
                val target = (target as MultiViewAdapter).owner
                // The view holder is null while the row is not laid out, and then no focus is
                // requested.
                val viewHolder5 = (target as FavoriteChannelsFragment).recyclerView.findViewHolderForAdapterPosition(position)
                if (viewHolder5 != null) {
                    viewHolder5.itemView.requestFocus()
                }
            }
            8 -> {
                val target = (target as GridLayoutManager).findViewByPosition(position)
                // Focus is requested only on a laid-out, focusable item view.
                if (target != null && target.isFocusable) {
                    target.requestFocus()
                }
            }
            9 -> {
                val target = (target as ChildAttachListener).target as GlobalSearchSectionViewHolder
                // The item index comes from position, the second argument is fixed at 0, and the
                // holder's own smoothFocus flag decides how the move is made.
                target.focusItemAt(position, 0, target.smoothFocus)
            }
            10 -> {
                (target as ChannelGridAdapter).notifyItemChanged(position, ChannelUpdatePayload())
            }
            11 -> {
                val target = target as LoadingActivity
                // In this branch the position carries the series id used as the cache key.
                val serieId = position

                try {
                    val seriesCache = SeriesCache.getInstance(target)
                    val backdropUrl = seriesCache.getBackdropUrl(serieId)
                    seriesCache.validateSession()

                    // The poster URL is read from the image cache while holding the cache's lock,
                    // under the key "poster_" followed by the id.
                    val posterUrl = synchronized(seriesCache.lock) {
                        seriesCache.imageCache.get("poster_$serieId") as String?
                    }

                    val tasks = ArrayList<CompletableFuture<*>>()

                    // The backdrop is loaded only when it is non-null, non-empty and not the
                    // literal "[]".
                    if (backdropUrl != null) {
                        if (backdropUrl.isNotEmpty()) {
                            if (backdropUrl != "[]") {
                                tasks.add(
                                    CompletableFuture.supplyAsync(
                                        LoadingTask(target, backdropUrl, 3),
                                        target.executor
                                    )
                                )
                            }
                        }
                    }
                    if (posterUrl != null) {
                        if (posterUrl.isNotEmpty()) {
                            // The poster is skipped when it equals the backdrop, so the same image
                            // is not loaded twice.
                            if (posterUrl != backdropUrl) {
                                tasks.add(
                                    CompletableFuture.supplyAsync(
                                        LoadingTask(target, posterUrl, 0),
                                        target.executor
                                    )
                                )
                            }
                        }
                    }

                    val tasksToArrayResult = tasks.toTypedArray() as Array<CompletableFuture<*>>

                    // With no tasks, allOf is already complete and get returns at once.
                    val allOfResult = CompletableFuture.allOf(*tasksToArrayResult)

                    // Waits at most two seconds; a timeout or a failed load throws and is handled
                    // by the catch below.
                    allOfResult.get(2L, TimeUnit.SECONDS)

                    target.targetIntent.putExtra("serieId", serieId)
                    target.handler.post(LaunchIfReadyTask(target, 1))
                } catch (e: Exception) {
                    target.targetIntent.putExtra("serieId", serieId)
                    target.handler.post(LaunchIfReadyTask(target, 1))
                }
            }
            12 -> {
                // The layout manager is asserted non-null, while a row that is not laid out gives
                // a null view and no focus change.
                val target = (target as ProfileSelectionActivity).profilesRecycler.layoutManager!!.findViewByPosition(position)
                if (target != null) {
                    val findViewById = target.findViewById<ShapeableImageView>(R.id.ivProfileAvatar)
                    // Focus goes to the avatar image when the row has one, otherwise to the row
                    // itself.
                    if (findViewById != null) {
                        findViewById.requestFocus()
                    } else {
                        target.requestFocus()
                    }
                }
            }
            13 -> {
                val source = target as ChannelDataSource
                // The adapter position comes from the data source, while the runnable's own
                // position is used as the progress percentage.
                val adapterPosition = source.position
                var view: View? = source.anchorView

                // Walk up to the enclosing RecyclerView
                while (view != null && view !is RecyclerView) {
                    val parent = view.parent
                    view = if (parent is View) parent else null
                }

                val s = (view as RecyclerView?)?.findViewHolderForAdapterPosition(adapterPosition)
                if (s is ChannelViewHolder5) {
                    // A position of 42 sets the bar to 42 and the text to "42%".
                    s.progressBar?.setProgress(position)
                    s.progressText?.text = "$position%"
                }
            }
            14 -> {
                val target = target as Context

                try {
                    val workScheduler = p_2.getInstance(target)
                    // The single legacy unique job is cancelled before the per-playlist jobs are
                    // built.
                    workScheduler.cancelUniqueWork("auto_update_work")

                    val appDatabase = AppDatabase.getInstance(target)
                    if (appDatabase == null) {
                        Log.w("UpdateService", "scheduleMultiAutoUpdates: DB indisponible")
                    } else {
                        val uid = SessionManager.getInstance(target).getUserId()
                        val list = appDatabase.playlistDao().getPlaylistsForUser(uid)

                        if (list.isEmpty()) {
                            Log.w("UpdateService", "scheduleMultiAutoUpdates: aucune playlist pour l'utilisateur $uid")
                        } else {
                            // Mode 0 is Context.MODE_PRIVATE.
                            val sharedPreferences = target.getSharedPreferences("IPTVPrefs", 0)
                            try {
                                // The interval in hours is clamped to 1 through 168, and a
                                // non-positive value falls back to 24; for example 200 gives 168,
                                // 0 gives 24 and 12 stays 12.
                                val coerceAtLeast = if (position > 0) Math.min(168, Math.max(1, position)) else 24
                                val playlistHash = UpdateService.buildMultiSignature(sharedPreferences, list, coerceAtLeast)

                                // 1 when the stored signature differs, 2 when it is unchanged
                                var policy = 1
                                // An unchanged signature keeps policy 2 and leaves the existing
                                // tagged jobs in place; a changed one cancels them all first.
                                if (playlistHash == sharedPreferences.getString("auto_update_multi_signature", null)) {
                                    policy = 2
                                }

                                if (policy == 1) {
                                    workScheduler.cancelAllWorkByTag("auto_update_multi")
                                }

                                var isAnythingActive = false
                                val nowCalendar: Calendar = Calendar.getInstance()

                                for (playlist in list as List<com.albevo.wave_iptv.entity.PlaylistEntity>) {
                                    val playlistIdStr = playlist.playlistId
                                    // Only playlists whose enabled flag is set get a job, at a
                                    // stored hour and minute that default to 4 and 0 and are
                                    // clamped to 0 through 23 and 0 through 59.
                                    if (sharedPreferences.getBoolean("auto_update_multi_enabled_$playlistIdStr", false)) {
                                        val hour = sharedPreferences.getInt("auto_update_multi_hour_$playlistIdStr", 4)
                                        val minute = sharedPreferences.getInt("auto_update_multi_minute_$playlistIdStr", 0)
                                        val scheduleAt = UpdateService.nextRunTime(nowCalendar, Math.min(23, Math.max(0, hour)), Math.min(59, Math.max(0, minute)), coerceAtLeast)
                                        // The initial delay is the distance from now to the
                                        // computed run time in milliseconds, so the first run
                                        // lands at that clock time and later runs follow the
                                        // interval.
                                        val initialDelay = scheduleAt - nowCalendar.timeInMillis


                                        val dateObj = Date(scheduleAt)
                                        val d1 = SimpleDateFormat("HH:mm dd/MM").format(dateObj)


                                        val dataMap = HashMap<String, Any?>()
                                        dataMap["playlist_id"] = playlistIdStr
                                        dataMap["user_id"] = playlist.userOwnerId
                                        val inputData = h_2(dataMap)
                                        h_2.toByteArrayInternal(inputData)

                                        // Each playlist gets its own unique work name, so
                                        // enqueueing again for the same playlist goes through the
                                        // existing-work policy instead of adding a duplicate.
                                        val uniqueWorkName = "auto_update_work_playlist_${playlistIdStr}"

                                        val requestBuilder = b0_2(
                                            UpdateWorker::class.java,
                                            coerceAtLeast.toLong(),
                                            TimeUnit.HOURS
                                        )

                                        val requestWithDelay = requestBuilder.setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                                        // A failed run is retried with a linear backoff that
                                        // starts at 60 seconds.
                                        val requestWithBackoff = requestWithDelay.setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS)

                                        // Runs require a connected network and set no other
                                        // requirement and no content URI triggers.
                                        val workConstraints = e_2(
                                            s_2.CONNECTED,
                                            false,
                                            false,
                                            false,
                                            false,
                                            -1L,
                                            -1L,
                                            LinkedHashSet<Nothing>().toSet()
                                        )
                                        val requestWithConstraints = requestWithBackoff.setConstraints(workConstraints)
                                        // The shared tag lets every playlist's job be cancelled
                                        // together, and the per-playlist tag identifies a single
                                        // playlist.
                                        val tags = requestWithConstraints.addTag("auto_update_multi")
                                        val requestTaggedPlaylist = tags.addTag("playlist_$playlistIdStr")
                                        requestTaggedPlaylist.setInputData(inputData)
                                        val workRequest = requestTaggedPlaylist.build() as c0_2

                                        // The enum value is picked by ordinal, policy minus 1, so
                                        // a changed signature uses the first
                                        // ExistingPeriodicWorkPolicy constant and an unchanged one
                                        // the second.
                                        workScheduler.enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.values()[policy - 1], workRequest)

                                        Log.d("UpdateService", "✅ Auto-update multi programmée pour playlist ${playlist.name} (${playlistIdStr}) à $d1")
                                        isAnythingActive = true
                                    }
                                }

                                // The new signature is saved only when at least one job was
                                // enqueued and the signature changed; when no playlist is enabled,
                                // every tagged job is cancelled and nothing is saved.
                                if (isAnythingActive) {
                                    if (policy == 1) {
                                        sharedPreferences.edit().putString("auto_update_multi_signature", playlistHash).apply()
                                    }
                                } else {
                                    Log.w("UpdateService", "scheduleMultiAutoUpdates: aucune playlist cochée - annulation")
                                    workScheduler.cancelAllWorkByTag("auto_update_multi")
                                }
                            } catch (e: Exception) {
                                Log.e("UpdateService", "Erreur lors de la programmation multi-playlists", e)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("UpdateService", "Erreur lors de la programmation multi-playlists", e)
                }
            }
            15 -> {
                val target = target as ListAdapter<*, *>
                // Positions at or past the item count are skipped, so a list that has shrunk since
                // this was queued does not get a notify for a row it no longer has.
                if (position < target.itemCount) {
                    // The string payload lets the adapter rebind only the selection state of that
                    // item.
                    target.notifyItemChanged(position, "SELECTION_CHANGED")
                }
            }
            16 -> {
                val target = target as CustomGroupBinding
                val position = position
                val holder = target.groupsRecycler.findViewHolderForAdapterPosition(position)
                // Focus is requested unless the holder exists and its item view already has focus;
                // a null holder makes the safe-call chain do nothing.
                if (holder == null || holder.itemView == null || !holder.itemView.hasFocus()) {
                    holder?.itemView?.requestFocus()
                }
            }
            17 -> {
                val customGroupManagementActivity = target as CustomGroupManagementActivity

                val contentRecycler = customGroupManagementActivity.contentRecycler

                val layoutManager = contentRecycler.layoutManager
                if (layoutManager != null) {
                    val view = layoutManager.findViewByPosition(position)

                    // A laid-out item gets focus at once; otherwise the list scrolls to it and a
                    // FocusRetryTask is posted so focus is tried again after the scroll has laid
                    // it out.
                    if (view != null) {
                        view.requestFocus()
                    } else {
                        customGroupManagementActivity.contentRecycler.scrollToPosition(position)

                        customGroupManagementActivity.contentRecycler.post(FocusRetryTask(layoutManager, position, 2))
                    }
                }
            }
            18 -> {
                val target = target as Dialog

                // The dialog helper is given position plus one.
                val coerceAtLeast = position + 1

                DialogUtils.retryFocus(target, coerceAtLeast)
            }
            19 -> {
                val target = target as j
                // The position is passed on as the failure reason code.
                target.onFontRetrievalFailed(position)
            }
            20 -> {
                val target = target as SectionAdapter
                // Without a payload, the adapter fully rebinds the item at position.
                target.notifyItemChanged(position)
            }
            21 -> {
                val target = (target as ViewHolderItem).recyclerView
                // Each safe call stops the chain, so a missing layout manager or an item that is
                // not laid out gives no focus change.
                target.layoutManager?.findViewByPosition(position)?.requestFocus()
            }
            else -> {
                // Every kind not matched above, including 0, 1 and any value over 21, lands here
                // and needs a BooleanFlag target.
                val target = target as BooleanFlag
                val groupIndex = target.channelCount
                // The progress update is sent for the "live" section, with the flag's channel
                // count and the position as the progress value.
                AppIntroActivity.updateLoadingProgress(target.hostActivity, "live", groupIndex, position, true)
            }
        }
    }
}
