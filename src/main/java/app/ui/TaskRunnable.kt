/*
 * Runs one deferred action picked by caseIndex, using the target, payload and flag given at
 * construction, and is meant to be handed to a thread, view or executor that later calls run().
 * run() casts target and payload to whatever types the chosen branch expects. Each branch then
 * updates a fragment or activity, sends broadcasts, writes through a DAO or transaction, or chains
 * background tasks. Some branches pass follow-up work on through runOnUiThread, View.post or Task
 * listeners. Others publish results with postValue instead of touching views.
 */
package app.ui

import app.support2.BooleanCallback
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.auth.ResultCallback
import com.apollogroup.tvplayer.R
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel
import app.ui.DialogConfig
import kotlin.jvm.internal.Ref
import logging.LogHelper
import setup.IntroTaskListener
import setup.PlaylistSetupHelper
import app.sync.ImportPlaylistContinuation as ImportSuccessStep
import tasks.CoordinatorCallable
import app.util.AppUtils
import java.util.concurrent.ExecutorService

/**
 * Runs one of several deferred actions, selected by [caseIndex], on [target] with [payload] and [flag].
 */
class TaskRunnable(
    val target: Any?,
    val payload: Any?,
    val flag: Boolean,
    val caseIndex: Int,
) : Runnable {

    /**
     * Takes the same four values with flag before payload and forwards them in primary order, so
     * only the argument order differs.
     */
    constructor(target: Any?, flag: Boolean, payload: Any?, caseIndex: Int) : this(target, payload, flag, caseIndex)

    /**
     * Builds the case 15 action: the user id list becomes target, the callback becomes payload,
     * and caseIndex is fixed at 15 so run() always reaches that branch.
     */
    constructor(flag: Boolean, userIds: ArrayList<*>, callback: ResultCallback) : this(userIds, callback, flag, 15)

    /**
     * No branch checks types before casting, so a caseIndex paired with the wrong kind of target
     * or payload fails with ClassCastException when run() is called.
     */
    override fun run() {
        when (caseIndex) {
            0 -> {
                val fragment = target as ChannelVisibilityListFragment
                val entry = payload as ChannelEntry
                // Stores flag as the channel's new hidden state, keyed by the fragment's sourceId
                // and playlistId plus the entry's channelId.
                fragment.chaineTvDao.updateHiddenState(
                    fragment.sourceId,
                    entry.channelId,
                    fragment.playlistId,
                    flag,
                )
                fragment.notifyMetadataChanged()
                // requireActivity throws once the fragment is detached, so the UI follow-up is
                // only posted while it is still added.
                if (fragment.isAdded) {
                    fragment.requireActivity().runOnUiThread(ChannelVisibilityTask2(fragment, 10))
                }
            }
            1 -> {
                val fragment = target as ChannelVisibilityListFragment
                val orderedChannels = fragment.channels
                // Captured before the list is cleared, so it tells whether the fragment showed any
                // channels before this update.
                val hadItemsBeforeApplying = orderedChannels.isNotEmpty()
                fragment.isCustomGroupOrder = flag
                // The channel list is refilled in place rather than replaced, so any code holding
                // fragment.channels sees the new entries.
                orderedChannels.clear()
                orderedChannels.addAll(payload as List<ChannelEntry>)
                // A selection of -1 drops the old selected index, which could point at a different
                // channel in the new list.
                fragment.adapter.setSelectedPosition(-1)
                // Falls back to SortOrder.NONE when there is no sort view model or no sort state
                // stored for this group.
                val currentSort = (fragment.sortViewModel?.getSortState(fragment.groupId)?.value as SortOrder?) ?: SortOrder.NONE
                fragment.sortChannels(currentSort, false)
                fragment.updateToggleAllButton()
                fragment.updateButtonVisibility()
                // The follow-up task is posted only when the list goes from empty to non-empty, so
                // later reloads of a filled list do not trigger it again.
                if (!hadItemsBeforeApplying && orderedChannels.isNotEmpty()) {
                    fragment.recyclerView.post(ChannelVisibilityTask2(fragment, 9))
                }
            }
            2 -> {
                val fragment = target as ChannelVisibilityManagementFragment
                val groups = fragment.groups
                groups.clear()
                // When flag is set, a favourites group is put first. Its order is
                // Integer.MIN_VALUE, so no other group can have a lower order value.
                if (flag) {
                    groups.add(
                        GroupEntity().apply {
                            id = -999L
                            playlistId = fragment.playlistId
                            userId = fragment.chosenGroupId
                            type = "LIVE"
                            originalName = fragment.getString(R.string.tab_chaines_favorites)
                            customName = originalName
                            isVisible = true
                            order = Integer.MIN_VALUE
                        },
                    )
                }
                // Only groups whose type equals "LIVE", ignoring case, are kept; every other
                // payload group is dropped.
                for (group in (payload as List<GroupEntity>)) {
                    if ("LIVE".equals(group.type, ignoreCase = true)) {
                        groups.add(group)
                    }
                }
                // First tries to reselect the previously shown group by id. For example, if
                // previousGroupId matches the group at index 3, restoredPosition becomes 3.
                val previousGroupId = fragment.currentGroupId
                var restoredPosition = -1
                if (groups.isNotEmpty()) {
                    for (i in groups.indices) {
                        if (groups[i].id == previousGroupId) {
                            restoredPosition = i
                            break
                        }
                    }
                }
                if (restoredPosition == -1 && groups.isNotEmpty()) {
                    // Otherwise the old selectedIndex is clamped to the last index: with
                    // selectedIndex 7 and 5 groups, min(7, 4) gives 4. A negative selectedIndex
                    // stays negative, so the adapter and selectGroup use 0 instead.
                    restoredPosition = Math.min(fragment.selectedIndex, Math.max(0, groups.size - 1))
                }
                fragment.tabsAdapter.setSelectedPosition(if (restoredPosition >= 0) restoredPosition else 0)
                fragment.tabsAdapter.notifyDataSetChanged()
                if (groups.isNotEmpty() && restoredPosition >= 0) {
                    fragment.selectGroup(restoredPosition, true)
                } else if (groups.isNotEmpty()) {
                    fragment.selectGroup(0, true)
                } else {
                    // With no groups left, a list fragment for group id -1 replaces whatever was
                    // in the channel container, and help text explains why it is empty.
                    fragment.setHelpText(R.string.help_channel_visibility_no_group)
                    val childFragmentManager = fragment.childFragmentManager
                    val transaction = childFragmentManager.beginTransaction()
                    val listFragment = ChannelVisibilityListFragment()
                    listFragment.arguments = Bundle().apply { putLong("arg_group_id", -1L) }
                    transaction.replace(R.id.channelListContainer, listFragment, null as String?)
                    transaction.commit()
                }
            }
            3 -> {
                val fragment = target as EpgFragment
                val channelId = payload as String
                try {
                    // The index is boxed in an IntRef because the same box is passed to
                    // FocusRestoreTask2 posted below.
                    val index = Ref.IntRef()
                    index.element = -1
                    val size = fragment.channelAdapter.items.size
                    for (i in 0 until size) {
                        val item = fragment.channelAdapter.getItem(i)
                        val itemChannelId = if (item != null) (item as EpgChannelItem).channelId else null
                        // A channel matches on exact id equality or when
                        // EpgFragment.isSameChannelId treats the ids as the same; the first match
                        // ends the search.
                        if (itemChannelId == channelId || EpgFragment.isSameChannelId(itemChannelId, channelId)) {
                            index.element = i
                            break
                        }
                    }
                    if (index.element != -1) {
                        // View mode ordinal 0 scrolls the row list and ordinal 1 the grid. Any
                        // other ordinal finds the index but moves no focus.
                        when (fragment.viewMode.ordinal) {
                            0 -> {
                                fragment.rowRecycler.scrollToPosition(index.element)
                                fragment.rowRecycler.post(FocusRestoreTask2(fragment, index, channelId, 1))
                            }
                            1 -> {
                                if (fragment.gridAdapter == null) {
                                    Log.w("com.albevo.wave_iptv.EpgFragment", "Focus GRID (Cache): gridAdapter non initialisé.")
                                } else {
                                    // runCatching turns any exception from ChannelCache into a
                                    // null saved id, so a cache failure does not abort the grid
                                    // focus.
                                    val savedChannelId = runCatching { ChannelCache.getLastSelectedChannelId() }.getOrNull()
                                    val group = fragment.activeGroupItem
                                    // Both calls pass the same candidate ids but in a different
                                    // order. When shouldResume is true the current channel comes
                                    // first; otherwise the requested channelId does.
                                    val expectedPosition = if (fragment.shouldResume(group)) {
                                        fragment.findChannelPosition(fragment.currentChannelId, savedChannelId, channelId, group?.channelKey, fragment.cachedSessionId)
                                    } else {
                                        fragment.findChannelPosition(channelId, group?.channelKey, fragment.currentChannelId, savedChannelId, fragment.cachedSessionId)
                                    }
                                    if (expectedPosition >= 0) {
                                        val recyclerView = fragment.gridRecyclerView
                                        if (recyclerView == null) {
                                            Log.w("com.albevo.wave_iptv.EpgFragment", "Focus GRID (Cache): recyclerView indisponible.")
                                        } else {
                                            recyclerView.scrollToPosition(expectedPosition)
                                            // Scrolls first and posts the focus step afterward, so
                                            // the item at expectedPosition has had a chance to be
                                            // laid out before ScrollFocusAction looks for it.
                                            recyclerView.post(ScrollFocusAction(fragment, recyclerView, expectedPosition, 0, channelId))
                                        }
                                    } else {
                                        Log.w("com.albevo.wave_iptv.EpgFragment", "Focus GRID (Cache): Position non trouvée pour $channelId")
                                        val recyclerView = fragment.gridRecyclerView
                                        // When no position is found, focus goes to the first
                                        // attached child if the grid has any; otherwise nothing is
                                        // focused.
                                        if ((recyclerView?.childCount ?: 0) > 0) {
                                            (recyclerView?.getChildAt(0))?.requestFocus()
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // An id that matches no adapter item falls back to the fragment's generic
                        // focus restore, as does any exception below.
                        Log.w("com.albevo.wave_iptv.EpgFragment", "restoreFocusBasedOnCache (post): Impossible de trouver l'index pour $channelId. Fallback focus.")
                        fragment.restoreFocusIfNeeded()
                    }
                } catch (e: Exception) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur focus (Cache)", e)
                    fragment.restoreFocusIfNeeded()
                }
                // restoreScheduled is cleared only when flag is false; with flag true it keeps its
                // current value.
                if (!flag) {
                    fragment.restoreScheduled = false
                }
            }
            4 -> {
                val activity = target as EpgSourcesAdvancedActivity
                try {
                    // The same intent goes out through LocalBroadcastManager and as a system
                    // broadcast. Any exception is swallowed, so the result handling below still
                    // runs.
                    val intent = Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED")
                    intent.putExtra("extra_epg_playlist_id", activity.playlistId)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                    activity.sendBroadcast(intent)
                } catch (ignored: Exception) {
                }
                val resultTitle = payload as String
                // With flag set, a non-cancelable dialog is shown whose two buttons both run
                // EpgUpdateTask with the same title, differing only in case 0 or 1. Without flag
                // the activity finishes with the title at once.
                if (flag) {
                    val nowAction = EpgUpdateTask(activity, resultTitle, 0)
                    val laterAction = EpgUpdateTask(activity, resultTitle, 1)
                    val config = DialogConfig().apply {
                        icon = R.drawable.ic_dialog_warning
                        title = activity.getString(R.string.epg_sources_advanced_update_prompt_title)
                        message = activity.getString(R.string.epg_sources_advanced_update_prompt_message)
                        positiveText = activity.getString(R.string.epg_sources_advanced_update_prompt_now)
                        positiveAction = nowAction
                        negativeText = activity.getString(R.string.epg_sources_advanced_update_prompt_later)
                        negativeAction = laterAction
                        cancelable = false
                    }
                    android.support.v4.media.session.h_2.showDialog(activity, config)
                } else {
                    activity.finishWithResult(resultTitle)
                }
            }
            5 -> {
                val activity = target as FilmsActivity
                val filmItem = payload as FilmEntity
                // flag chooses between the added and removed favourite messages, formatted with
                // the film's title.
                AppUtils.makeToast(
                    activity,
                    if (flag) activity.getString(R.string.item_added_to_favorites, filmItem.title) else activity.getString(R.string.item_removed_from_favorites, filmItem.title),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            6 -> {
                val activity = target as FilmsActivity
                val serieItem = payload as SerieEntity
                // Series messages are formatted with imdbId instead of a title.
                AppUtils.makeToast(
                    activity,
                    if (flag) activity.getString(R.string.item_added_to_favorites, serieItem.imdbId) else activity.getString(R.string.item_removed_from_favorites, serieItem.imdbId),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            7 -> {
                val activity = target as FilmsActivity
                val eventGroup = payload as GroupEntity
                // A false flag only postpones auto-scroll for the event group; the removal path
                // below runs only when flag is true.
                if (!flag) {
                    activity.postponeAutoScroll(eventGroup.id)
                } else {
                    val groupAdapter = activity.groupAdapter2
                    if (groupAdapter != null) {
                        val groups = groupAdapter.groups
                        if (groups != null && groups.isNotEmpty()) {
                            // The group is removed from the adapter's list and notifyItemRemoved
                            // gets that same index. If the removed group was selected, the
                            // adapter's selection is cleared.
                            val index = groupAdapter.indexOfGroupId(eventGroup.id)
                            if (index >= 0) {
                                val removed = groups.removeAt(index) as GroupEntity?
                                if (removed != null) {
                                    val selectedGroupId = groupAdapter.selectedGroupId
                                    if (selectedGroupId != null && selectedGroupId == removed.id) {
                                        groupAdapter.selectedGroupId = null
                                    }
                                }
                                groupAdapter.notifyItemRemoved(index)
                            }
                        }
                    }
                    activity.updateGroupSelection()
                    // Only when the removed group was the activity's current group does a
                    // replacement get selected, scrolled to and focused.
                    if (activity.currentGroupId == eventGroup.id) {
                        // First non-null group left in the adapter becomes the new selection
                        val restoredGroup = activity.groupAdapter2?.groups?.firstOrNull { it != null } as GroupEntity?
                        if (restoredGroup != null) {
                            activity.groupAdapter2?.setSelectedGroupById(restoredGroup.id)
                            activity.scrollToSelectedPosition(restoredGroup.id)
                            activity.onGroupFocused(restoredGroup)
                        }
                    }
                    // The visibility broadcast is sent after the adapter and selection have been
                    // updated.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"))
                    val selectedGroupId = activity.groupAdapter2?.selectedGroupId
                    // Auto-scroll targets the adapter's selected group, else currentGroupId if
                    // positive, else -1. For example, a null selection with currentGroupId 0
                    // yields -1.
                    val groupId = if (selectedGroupId != null) selectedGroupId else {
                        val fallbackGroupId = activity.currentGroupId
                        if (fallbackGroupId > 0L) fallbackGroupId else -1L
                    }
                    activity.postponeAutoScroll(groupId)
                }
            }
            8 -> {
                val fragment = target as GroupVisibilityListFragment
                // The payload context is used for the error toast, and then the list is refreshed
                // with flag.
                val context = payload as Context
                AppUtils.makeToast(context, context.getString(R.string.toast_erreur_sauvegarde_visibilit), Toast.LENGTH_SHORT).show()
                fragment.refresh(flag)
            }
            9 -> {
                val receiver = target as StatusReceiver
                // The receiver wraps the fragment in its target field, so the action reaches the
                // fragment through it.
                val fragment = receiver.target as PlaylistGeneralFragment
                val status = payload as String?
                if (flag) {
                    fragment.clearProgress()
                    fragment.showStatus(status)
                } else {
                    fragment.hideStatus(status)
                }
            }
            10 -> {
                val receiver = target as StatusReceiver
                val fragment = receiver.target as PlaylistSettingsFragment
                // UI updates are skipped once the fragment is no longer added or has been
                // detached.
                if (fragment.isAdded && !fragment.isDetached) {
                    fragment.enableUpdateUi()
                    val status = payload as String?
                    fragment.showUpdateResult(status, flag, false)
                    // The general fragment is refreshed only after a successful update result
                    // (flag true).
                    if (flag) {
                        fragment.refreshGeneralFragment()
                    }
                    LogHelper.logAppended(
                        StringBuilder("Réception broadcast UPDATE_PROGRESS"),
                        if (status != null) ": $status" else "",
                        "FadeMove",
                    )
                }
            }
            11 -> {
                val fragment = target as PreferencesFragment
                // The worker checked isAdded before posting; the fragment may have been detached since.
                if (!fragment.isAdded) return
                // profileList is refilled in place, and the adapter's items are then refilled from
                // it before the adapter is notified.
                fragment.profileList.clear()
                fragment.profileList.addAll(payload as List<UserEntity>)
                val adapter = fragment.profileLocksAdapter
                if (adapter != null) {
                    val items = adapter.items
                    items.clear()
                    items.addAll(fragment.profileList)
                    adapter.notifyDataSetChanged()
                }
                fragment.pinConfigured = flag
                fragment.bindPinStatus()
                fragment.restoreFocusAfterRefresh()
                // The empty-state view shows only when no profiles were loaded.
                fragment.profileLocksEmptyView?.visibility = if (fragment.profileList.isNotEmpty()) View.GONE else View.VISIBLE
            }
            12 -> {
                val fragment = target as PreferencesFragment
                // Stores the PIN state, rebinds its display, then reports the same flag to the
                // payload callback.
                fragment.pinConfigured = flag
                fragment.bindPinStatus()
                (payload as BooleanCallback).onValueChanged(flag)
            }
            13 -> {
                val activity = target as VideoPlayerActivity_TV
                // Nothing is touched once the activity is finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The payload animator is installed before the list becomes visible.
                    activity.channelList3.itemAnimator = payload as androidx.recyclerview.widget.RecyclerView.ItemAnimator
                    activity.channelList3.visibility = View.VISIBLE
                    // Scrolls to the selected channel only when the controls are showing and flag
                    // is set.
                    if (activity.controlsVisible3 && flag) {
                        activity.scrollToSelectedChannel(true)
                    }
                }
            }
            // Passes the payload text and flag straight to setBufferState.
            14 -> {
                (target as VideoPlayerActivity_TV).setBufferState(payload as String?, flag)
            }
            15 -> {
                val callback = payload as ResultCallback
                // The reported value is the inverse of flag: flag true reports false and flag
                // false reports true.
                if (flag) {
                    val userIds = target as ArrayList<*>
                    if (userIds.isNotEmpty()) {
                        val firstUserId = userIds[0] as String
                    }
                    callback.onResult(false)
                } else {
                    callback.onResult(true)
                }
            }
            16 -> {
                val activity = target as AppIntroActivity
                // Marks cloud sync as done and records flag as whether the first-user setup prompt
                // should appear.
                activity.cloudSyncDone = true
                activity.shouldPromptFirstUserSetup = flag
                Log.d("AppIntroActivity", "[CLOUD SYNC] shouldPromptFirstUserSetup=$flag")
                val userId = activity.userId
                val importKey = payload as String
                val task: Task<*>
                // A known userId imports through DbLookupCallable with that id and
                // ImportSuccessStep case 0. userId -1 uses CoordinatorCallable case 6 and
                // ImportSuccessStep case 1. All chains start on the coordinator's quinary
                // executor.
                if (userId != -1L) {
                    val coordinator = activity.leanbackHelper
                    if (userId == -1L) {
                        Log.w("CloudPlaylistSyncCoord", "importToUser() called with NO_ID, fallback to importToCurrentUser()")
                        task = Tasks.call(coordinator.quinary as ExecutorService, CoordinatorCallable(coordinator, 6))
                            .onSuccessTask(ImportSuccessStep(coordinator, importKey, 1))
                            .addOnFailureListener(com.google.firebase.functions.a_2(16))
                    } else {
                        task = Tasks.call(coordinator.quinary as ExecutorService, DbLookupCallable(coordinator, userId, 1))
                            .onSuccessTask(ImportSuccessStep(coordinator, importKey, 0))
                            .addOnFailureListener(com.google.firebase.functions.a_2(15))
                    }
                } else {
                    val coordinator = activity.leanbackHelper
                    task = Tasks.call(coordinator.quinary as ExecutorService, CoordinatorCallable(coordinator, 6))
                        .onSuccessTask(ImportSuccessStep(coordinator, importKey, 1))
                        .addOnFailureListener(com.google.firebase.functions.a_2(16))
                }
                // The activity listeners go on whichever chain was built: IntroTaskListener case 1
                // on success, case 2 on failure.
                task.addOnSuccessListener(IntroTaskListener(activity, 1)).addOnFailureListener(IntroTaskListener(activity, 2))
            }
            17 -> {
                val helper = target as PlaylistSetupHelper
                // The playlist is looked up on whichever thread runs this action. The result, the
                // payload Boolean and flag are then handed to the host's UI thread.
                val playlist: PlaylistEntity? = helper.repository.findPlaylist(helper.playlistId)
                helper.host.runOnUiThread(androidx.fragment.app.h_2(helper, playlist, payload as Boolean?, flag, 5))
            }
            18 -> {
                val viewModel = target as AddEditProfileViewModel
                val userDao = viewModel.userDao
                val userEntity = payload as UserEntity
                try {
                    // flag true inserts a new user and posts the returned id to showToastEvent.
                    // flag false updates the user, makes it the active user and posts null to
                    // showErrorEvent. Any exception is only logged, and no event is posted.
                    if (flag) {
                        val newUserId = userDao.insertUser(userEntity)
                        viewModel.showToastEvent.postValue(newUserId)
                    } else {
                        userDao.updateUser(userEntity)
                        val userId = userEntity.userId
                        viewModel.preferenceManager.setActiveUserIdInternal(userId)
                        viewModel.showErrorEvent.postValue(null)
                    }
                } catch (exception: Exception) {
                    Log.e("AddEditProfileVM", "Erreur lors de la sauvegarde/mise à jour du profil", exception)
                }
            }
            else -> {
                // Every caseIndex without its own branch, including negative ones, ends up here to
                // save the playlist order.
                val orderedPlaylists = payload as List<*>
                val viewModel = target as PlaylistManagementViewModel
                val resultSaveOrder = viewModel.saveOrderResult
                var saved = false
                try {
                    // saved becomes true only if runInTransaction returns without throwing.
                    viewModel.database.runInTransaction(DispatchRunnable2(viewModel, orderedPlaylists, 27))
                    saved = true
                } catch (exception: Exception) {
                    Log.e("PlaylistMgmtVM", "Error saving playlist order", exception)
                    // On failure the failure marker is set and a localized error message is
                    // posted.
                    viewModel.orderSaveFailed.set(true)
                    viewModel.errorMessage.postValue(viewModel.resolveString(R.string.playlist_management_error_save_order_failed))
                } finally {
                    // The outcome is only reported when the caller asked for it
                    if (flag) {
                        // Reports true after a completed transaction and false after an exception.
                        // For example, flag true with a failing transaction posts false.
                        resultSaveOrder.postValue(saved)
                    }
                }
            }
        }
    }
}
