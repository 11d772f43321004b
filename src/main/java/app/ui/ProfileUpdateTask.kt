/*
 * Runnable with four untyped slots plus a Long; run casts them according to kind to perform one of
 * several jobs. The jobs are EPG channel assignment, loading a group or category, finding the
 * current programme for the player and showing it, rescheduling a reminder, pulling cloud
 * playlists, checking or saving a parental PIN, and deleting a profile. The constructors differ
 * only in parameter order; two of them fix kind themselves (4 and 9). Each branch does its storage
 * work inside run and hands results back through a UI-thread call, a handler post or a LiveData
 * post.
 */
package app.ui

import android.text.TextUtils
import android.util.Log
import androidx.leanback.app.l_2
import androidx.media3.exoplayer.audio.c_2
import app.auth.EpisodeDaoImpl
import app.auth.ErrorReporter
import app.auth.PinCallbackTask
import app.auth.PinResult
import app.cloudsync.CloudSyncCallback
import app.lookup.ActionTask
import app.lookup.EpgMatchRepository
import app.tasks.TaskRunnable
import java.time.LocalDate
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import app.ui2.PinDialogState
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.google.firebase.functions.a_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ParentalCodeEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel

/**
 * Background task whose work is selected by [kind]; the meaning of
 * [target], [payload], [extra] and [value] depends on that kind.
 */
class ProfileUpdateTask : Runnable {
    /**
     * Picks the branch in run. Values 0 to 9 each have a branch, and any other value falls through
     * to profile deletion.
     */
    @JvmField val kind: Int
    /**
     * Host object of the job, such as a fragment, activity, DAO or view model, cast in run
     * according to kind.
     */
    @JvmField val target: Any?
    @JvmField val payload: Any?
    @JvmField val extra: Any?
    @JvmField val value: Long

    /**
     * Player constructor that always selects kind 4. It stores the EPG list and channel for the
     * current-programme lookup.
     */
    constructor(activity: VideoPlayerActivity_TV?, epgList: ArrayList<*>?, channel: ChaineTVEntity?, refEpochSec: Long) {
        this.kind = 4
        this.target = activity
        this.payload = epgList
        this.extra = channel
        this.value = refEpochSec
    }

    constructor(target: Any?, value: Long, extra: Any?, payload: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.target = target
        this.value = value
        this.extra = extra
        this.payload = payload
    }

    /**
     * Stores the same fields as the constructor above; only the parameter order differs.
     */
    constructor(target: Any?, payload: Any?, value: Long, extra: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.value = value
        this.payload = payload
        this.extra = extra
    }

    /**
     * Same assignments as the previous constructor, with extra narrowed to String?.
     */
    constructor(target: Any?, payload: Any?, value: Long, extra: String?, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.value = value
        this.extra = extra
    }

    /**
     * PIN-saving constructor that always selects kind 9. The plain PIN goes into extra and is
     * hashed only inside run.
     */
    constructor(dao: EpisodeDaoImpl?, plainPin: String?, callback: ErrorReporter?, userId: Long) {
        this.kind = 9
        this.target = dao
        this.extra = plainPin
        this.payload = callback
        this.value = userId
    }

    override fun run() {
        // Despite the local name, value means different things per branch. It is epoch seconds in
        // kind 5, a channel id in kind 6, and a user id in kinds 8, 9 and the default branch.
        val refEpochSec = this.value
        val obj = this.target
        val obj2 = this.payload
        val inProgress = this.extra
        when (this.kind) {
            0 -> {
                val displayName = inProgress as String?
                val nowPlaying = obj as EpgChannelAssignmentGroupAutoFragment
                try {
                    val repository = nowPlaying.proposalRepository
                    val uid = nowPlaying.userId
                    val pid = nowPlaying.playlistId
                    var count = 0
                    // Proposals are applied only for a positive user and playlist. Otherwise count
                    // stays 0, but auto-mapping below can still run.
                    if (uid > 0 && pid > 0) {
                        val proposals = obj2 as ArrayList<*>
                        if (!proposals.isEmpty()) {
                            val actionCount = intArrayOf(0)
                            // ActionTask writes its count into actionCount[0] from inside the
                            // transaction. The one-element array is how that count gets back out
                            // of the Runnable.
                            repository.db.runInTransaction(ActionTask(repository, proposals, actionCount, uid, pid))
                            if (actionCount[0] > 0) {
                                // Match caches are cleared only when at least one proposal was
                                // applied.
                                EpgMatchRepository.clearCaches()
                            }
                            count = actionCount[0]
                        }
                    }
                    var mapped = 0
                    // Auto-mapping runs only for a positive value. For example, 3 applied
                    // proposals and 5 mapped channels give a total of 8 for the success task.
                    if (refEpochSec > 0) {
                        mapped = repository.autoMapChannels(nowPlaying.userId, nowPlaying.playlistId, nowPlaying.groupId, refEpochSec)
                    }
                    val total = count + mapped
                    nowPlaying.runOnUi(EpgAssignmentSuccessTask(nowPlaying, total, displayName, count, mapped))
                    return
                } catch (exception: Exception) {
                    // A failure in either step reports through EpgAssignmentTask mode 4 instead of
                    // the success task, and any partial counts are dropped.
                    nowPlaying.runOnUi(EpgAssignmentTask(nowPlaying, 4))
                    return
                }
            }
            1 -> {
                val nowPlaying2 = obj as EpgFragment
                val playlist = obj2 as GroupEntity
                val targetDate = inProgress as LocalDate
                // The pending reference is cleared before the attachment check, so even a skipped
                // run no longer counts as pending.
                nowPlaying2.pendingGroupTask = null
                if (!nowPlaying2.isAdded || nowPlaying2.isDetached) {
                    return
                }
                val id = playlist.id
                nowPlaying2.loadChannelsForGroup(refEpochSec, id, targetDate)
                return
            }
            2 -> {
                val nowPlaying3 = obj as FilmsActivity
                val category = obj2 as GroupEntity?
                if (category == null) {
                    val contentType = nowPlaying3.contentType
                    nowPlaying3.openCategory(refEpochSec, inProgress as String?, contentType)
                    return
                }
                // customName takes precedence over originalName for the title.
                val title = if (category.customName != null) category.customName else category.originalName
                val typeName = FilmsActivity.toSectionName(category.type)
                // FilmsGroupTask and FocusFallbackTask mode 23 are both handed to
                // ensureFavoriteGroup, which decides which one runs.
                nowPlaying3.ensureFavoriteGroup(category, true, null, FilmsGroupTask(nowPlaying3, category, title, typeName, 1), FocusFallbackTask(nowPlaying3, 23))
                return
            }
            3 -> {
                val nowPlaying = inProgress as String?
                val activity = obj as FilmsActivity
                activity.openCategory(refEpochSec, nowPlaying, obj2 as String?)
                return
            }
            4 -> {
                val epgList = obj2 as ArrayList<EPGEntity>
                val activity = obj as VideoPlayerActivity_TV
                // An index of -1, or one at or past the list end, yields no entry. For example,
                // index 5 on a 5-item list gives null.
                val programIdTemp = activity.findCurrentProgramIndex(epgList)
                val note: EPGEntity? = if (programIdTemp != -1 && programIdTemp < epgList.size) {
                    epgList[programIdTemp]
                } else {
                    null
                }
                val channel = inProgress as ChaineTVEntity?
                val currentProgram: ProgramInfo? = if (note == null) activity.findProgramInfo(channel) else null
                // Results reach the UI thread through BackgroundTaskRunnable mode 3, together with
                // value.
                activity.runOnUiThread(BackgroundTaskRunnable(activity, refEpochSec, note, channel, currentProgram, 3))
                return
            }
            5 -> {
                val guideProgram = obj2 as ReminderEntity
                val nowPlaying = inProgress as String?
                val activity = obj as VideoPlayerActivity_TV
                try {
                    // value is read as epoch seconds and stored as a UTC local date-time, so no
                    // device zone offset is applied.
                    guideProgram.setScheduledAt(LocalDateTime.ofInstant(Instant.ofEpochSecond(refEpochSec), ZoneOffset.UTC))
                    guideProgram.setActive(true)
                    val xmlTvChannel = AppDatabase.getInstance(activity)!!.getReminderDao()
                    xmlTvChannel.updateReminder(guideProgram)
                    Log.d("VideoPlayerActivity_TV", "Rappel reprogrammÃ© (" + nowPlaying + ") id=" + guideProgram.getId() + " startUtc=" + refEpochSec)
                } catch (exception: Exception) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de la reprogrammation du rappel (" + nowPlaying + ")", exception)
                } finally {
                    // The delayed hide is scheduled whether or not the reminder update succeeded.
                    activity.scheduleDelayedHide(1000L)
                }
                return
            }
            6 -> {
                val activity2 = obj as VideoPlayerActivity_TV
                // Nothing is shown while the activity is not visible or has no channel card view.
                if (!activity2.activityVisible) {
                    return
                }
                if (activity2.channelCardView == null) {
                    return
                }
                val channel2 = activity2.currentChannel
                // value holds a channel id here. A result for a channel that is no longer current
                // is dropped, so a late lookup cannot overwrite a newer channel's panel.
                if (channel2 != null && channel2.id.toLong() == refEpochSec) {
                    val guide = obj2 as ChaineTVEntity?
                    val note2 = inProgress as ProgramInfo?
                    if (note2 == null) {
                        activity2.resetProgramPanel(guide)
                        return
                    } else {
                        activity2.showProgrammeInfo(guide, note2.title, note2.startTime, note2.endTime, note2.description)
                        activity2.loadChannelLogo(null)
                        return
                    }
                }
                return
            }
            7 -> {
                val fragment = obj as CloudSyncFragment
                val playlistId = obj2 as String?
                if (TextUtils.isEmpty(playlistId)) {
                    AppUtils.makeToastFromResource(fragment.requireContext(), R.string.cloud_sync_status_not_linked, 0).show()
                    return
                }
                // 0 is View.VISIBLE, so the progress indicator appears before the pull starts.
                fragment.syncProgress.setVisibility(0)
                fragment.statusMessageText.setText(R.string.cloud_sync_loading)
                // Success and failure are routed to CloudSyncCallback with modes 3 and 4
                // respectively.
                fragment.cloudSyncSettings.pullPlaylists(refEpochSec, inProgress as String?, playlistId, false)
                    .onSuccessTask(a_2(20))
                    .addOnSuccessListener(CloudSyncCallback(fragment, 3))
                    .addOnFailureListener(CloudSyncCallback(fragment, 4))
                return
            }
            8 -> {
                val nowPlaying = inProgress as String?
                val dao = obj as EpisodeDaoImpl
                val parentalCodeDao = dao.parentalDao
                var result: l_2
                try {
                    // value is the user id whose parental code is checked.
                    val code = parentalCodeDao.getCode(refEpochSec)
                    val currentCode = code?.pinCode
                    if (code != null && currentCode != null) {
                        // A blank stored code is treated the same as a missing row:
                        // NOT_CONFIGURED.
                        if (currentCode.trim().isEmpty()) {
                            result = l_2(false, PinResult.NOT_CONFIGURED)
                        } else if (!code.isActive) {
                            result = l_2(false, PinResult.INACTIVE)
                        } else {
                            // The stored code may be either the plain PIN or its hash.
                            var isValid = currentCode == nowPlaying
                            // When the input does not match literally, its sha256 value is
                            // compared with the stored code, ignoring case.
                            if (!isValid) {
                                val hashedInput = nowPlaying?.let { EpisodeDaoImpl.sha256(it) }
                                isValid = (hashedInput != null) && currentCode.equals(hashedInput, ignoreCase = true)
                            }
                            if (isValid) {
                                try {
                                    // On a match, deleteByUser is called for this user. Any
                                    // exception from it is swallowed and the result stays a
                                    // success.
                                    parentalCodeDao.deleteByUser(refEpochSec)
                                } catch (errorSave2: Exception) {
                                }
                                result = l_2(true, PinResult.NONE)
                            } else {
                                try {
                                    // A wrong PIN calls clearCode for this user. Its exceptions
                                    // are ignored and INCORRECT is still returned.
                                    parentalCodeDao.clearCode(refEpochSec)
                                } catch (errorSave2: Exception) {
                                }
                                result = l_2(false, PinResult.INCORRECT)
                            }
                        }
                    } else {
                        result = l_2(false, PinResult.NOT_CONFIGURED)
                    }
                } catch (exception: Exception) {
                    exception.message
                    // Any exception while reading the code yields ERROR.
                    result = l_2(false, PinResult.ERROR)
                }
                val checkResult = result
                // The outcome is posted to the main handler for the PIN dialog state through
                // DispatchRunnable2 mode 9.
                dao.mainHandler.post(DispatchRunnable2(obj2 as PinDialogState?, checkResult, 9))
                return
            }
            9 -> {
                val nowPlaying = inProgress as String?
                val finalErrorCallback = obj2 as ErrorReporter?
                val dao = obj as EpisodeDaoImpl
                val parentalCodeDao = dao.parentalDao
                val mainHandler = dao.mainHandler
                try {
                    // Only the hash is stored. A null PIN reports PinCallbackTask result 0 without
                    // touching the database.
                    val hashedPin = nowPlaying?.let { EpisodeDaoImpl.sha256(it) }
                    if (hashedPin == null) {
                        mainHandler.post(PinCallbackTask(finalErrorCallback, 0))
                        return
                    }
                    val existing = parentalCodeDao.getCode(refEpochSec)
                    // A new row starts active with zero failed attempts. An existing row only has
                    // its PIN replaced through updateCode.
                    if (existing == null) {
                        val newCode = ParentalCodeEntity()
                        newCode.setUserId(refEpochSec)
                        newCode.setPinCode(hashedPin)
                        newCode.setActive(true)
                        newCode.setFailedAttempts(0)
                        parentalCodeDao.saveCode(newCode)
                    } else {
                        parentalCodeDao.updateCode(refEpochSec, hashedPin)
                    }
                    mainHandler.post(PinCallbackTask(finalErrorCallback, 1))
                } catch (exception: Exception) {
                    // Exceptions are handed to the callback on the main handler through
                    // DispatchRunnable2 mode 10.
                    mainHandler.post(DispatchRunnable2(finalErrorCallback, exception, 10))
                }
                return
            }
            else -> {
                val usr = inProgress as UserEntity?
                val list = obj2 as ArrayList<*>?
                val viewModel = obj as ProfileSelectionViewModel
                val userRepo = viewModel.profileRepository
                // Shared set of user ids currently being processed. The finally block removes this
                // id on every path, success or failure.
                val syncing = ProfileSelectionViewModel.concurrentSet
                try {
                    val db = AppDatabase.getInstance(viewModel.getContext())!!
                    // The transaction work is given value and 12, and runs before the active-user
                    // check.
                    db.runInTransaction(c_2(db, refEpochSec, 12))
                    // usr must be non-null here. When it is the active user, TaskRunnable mode 5
                    // is queued on the repository's executor.
                    if (userRepo.getActiveUserId() == usr!!.getUserId()) {
                        Log.w("ProfileSelectionVM", "L'utilisateur actif a \u00e9t\u00e9 supprim\u00e9. Effacement de la session.")
                        Log.i("SessionManager", "Effacement de la session active")
                        val addTask = TaskRunnable(userRepo, 5)
                        userRepo.executor.execute(addTask)
                    }
                    // When no users remain, true is posted to mutableStatus.
                    if (viewModel.userDao.countUsers() <= 0) {
                        viewModel.mutableStatus.postValue(true)
                    }
                } catch (exception: Exception) {
                    Log.e("ProfileSelectionVM", "Erreur lors de la suppression du profil", exception)
                    // On failure, the previous list is posted back to pending and the delete-error
                    // string is posted to mutableSelectedUser.
                    viewModel.pending.postValue(list)
                    viewModel.mutableSelectedUser.postValue(viewModel.getStringById(R.string.profile_selection_error_delete_profile))
                } finally {
                    syncing.remove(refEpochSec)
                }
                return
            }
        }
    }
}
