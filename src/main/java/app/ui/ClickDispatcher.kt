/*
 * Routes clicks from many screens through one OnClickListener: onClick switches on the integer tag
 * fixed at construction, then casts the untyped owner and arg1 to whatever that branch expects. A
 * tag paired with the wrong owner or argument types fails with a ClassCastException only when the
 * view is clicked. The branches dismiss dialogs, record the last selected group and channel in
 * ChannelCache, or pass the clicked item to a method on the host activity, fragment or adapter.
 * Adapter branches read the holder's position at click time and stop on -1 before indexing. Tags 0
 * to 28 have their own branches, and every other tag falls to the final else branch.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.analytics.a_2
import androidx.media3.exoplayer.audio.m_2
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import org.threeten.bp.LocalDate as ChannelInfo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog.AppDialog
import app.dialog.DialogBuilder
import app.auth.SessionManager
import app.lookup.ChannelMappingRow
import app.lookup.ChannelSettings
import app.lookup.MixedRecord
import app.lookup.ProfileRecord
import app.util.DateFormatter
import app.history.FilmViewHolder
import java.time.LocalDate
import java.util.ArrayList
import kotlin.jvm.functions.Function1

/**
 * Click listener shared by many screens; [tag] selects the action, [owner] and [arg1] carry its data.
 */
class ClickDispatcher(
    val owner: Any?,
    val arg1: Any?,
    val tag: Int,
) : View.OnClickListener {

    // Plays the EPG entry at the holder's position.
    constructor(adapter: ChannelAdapter, holder: PlayerChannelViewHolder, entity: EPGEntity) : this(adapter, holder, 28)

    /**
     * Nothing is stored on this object between clicks; each branch reads fresh state from its
     * owner or from the static ChannelCache, so a listener can be reused across rebinds as long as
     * owner and arg1 stay valid.
     */
    override fun onClick(v: View) {
        when (tag) {
            // Tag 0 hands ChannelFavTask mode 0 to the manager's executor and dismisses the dialog
            // right away, so the dialog closes without waiting for the task to run.
            0 -> {
                val self = owner as ChannelFavManager
                self.executor.execute(ChannelFavTask(self, 0))
                val dialog = arg1 as AppDialog
                dialog.dismiss()
            }
            1 -> {
                val self = owner as ChannelGroupAdapter
                val holder = arg1 as GroupHeaderViewHolder
                // lastSelectedId works here as an uptime deadline: clicks that arrive before it
                // are dropped. For example, if it holds now plus 300, every click in the next 300
                // ms is ignored.
                if (SystemClock.uptimeMillis() < self.lastSelectedId) {
                    return
                }
                // Keycode 23 is the D-pad center key; in selectable mode a click is dropped while
                // the fragment reports that key as held.
                if (self.selectable && self.fragment.isKeyHeld(23)) {
                    return
                }
                val currentPosition = holder.bindingAdapterPosition
                // -1 is RecyclerView.NO_POSITION, which a holder reports while it is being removed
                // or rebound; indexing with it would throw.
                if (currentPosition == -1) {
                    return
                }
                val currentList = self.groups
                // The size check covers a list that shrank after the row was bound.
                // selectedGroupId is set before the callback runs, so the callback already sees
                // the new selection.
                if (currentPosition < currentList.size) {
                    val group = self.groups[currentPosition] as GroupEntity
                    self.selectedGroupId = group.id
                    val callback = self.onGroupSelected as Function1<GroupEntity?, Unit>
                    callback.invoke(group)
                }
            }
            // Tag 2 clears the channel history of the player reached through the adapter's
            // listener, then refreshes the list; the dialog is dismissed even when there is no
            // listener.
            2 -> {
                val self = owner as ChannelHistoryAdapter
                val dialog = arg1 as AlertDialog
                val listener = self.clickListener as VideoPlayerCallbacks?
                if (listener != null) {
                    val parent = listener.player
                    val repository = parent.channelRepository
                    // The clear and the save happen inside one lock on the repository, so other
                    // code that locks the same object never sees a cleared but unsaved list.
                    synchronized(repository) {
                        (repository.value as MutableList<*>).clear()
                        repository.saveHistory()
                    }
                    m_2.s(parent, R.string.toast_historique_effac, parent, 0)
                    val repo = parent.channelRepository
                    if (repo != null) {
                        val trackSelector = parent.adapterOne
                        if (trackSelector != null) {
                            // The refreshed entries are read here but applied through
                            // runOnUiThread, so the list update happens on the main thread. It is
                            // skipped when the repository or adapterOne is null.
                            val entries = repo.getHistoryEntries()
                            parent.runOnUiThread(
                                ChannelListCallback(parent, entries, 0),
                            )
                        }
                    }
                }
                dialog.dismiss()
            }
            // Tag 3 records the chosen group and channel in ChannelCache and then hands the
            // channel to the player activity; the click is ignored when there is no activity or no
            // position.
            3 -> {
                val self = owner as ChannelNavigatorAdapter
                val parent = self.playerActivity
                if (parent == null) {
                    return
                } else {
                    val holder = arg1 as ChannelViewHolder
                    val currentPosition = holder.bindingAdapterPosition
                    if (currentPosition == -1) {
                        return
                    }
                    val currentChannel = self.getChannelAt(currentPosition) as ChaineTVEntity?
                    try {
                        val selectedId = self.selectedId
                        // A positive selectedId is a real group: favorites mode is left (its
                        // errors are ignored) and the id is stored. -1 and -999 are both stored as
                        // -999, so selectedId -1 saves -999. Zero and other negative ids leave the
                        // stored group unchanged.
                        if (selectedId > 0L) {
                            try {
                                ChannelCache.exitFavoritesMode()
                            } catch (e: Exception) {
                            }
                            ChannelCache.setLastSelectedGroupId(self.selectedId)
                        } else if (selectedId == -1L || selectedId == -999L) {
                            ChannelCache.setLastSelectedGroupId(-999L)
                        }
                        if (currentChannel != null) {
                            // The channel id is stored as its string form; a null channel leaves
                            // the last stored channel id in place.
                            ChannelCache.setLastSelectedChannelId(currentChannel.id.toString() + "")
                        }
                    } catch (e2: Exception) {
                    }
                    // This runs even if a cache write threw, because that whole block swallows
                    // exceptions. It also runs with a null channel when the position has no entry.
                    parent.selectChannel(currentChannel, currentPosition)
                }
            }
            // Tag 4 passes the tab's current position to selectGroup with false; nothing happens
            // when the fragment is gone.
            4 -> {
                val self = owner as PlaylistDeletionResult
                val parent = self.fragment as ChannelVisibilityManagementFragment?
                if (parent == null) {
                    return
                } else {
                    val holder = arg1 as TabViewHolder
                    val groupPosition = holder.bindingAdapterPosition
                    parent.selectGroup(groupPosition, false)
                }
            }
            // Tag 5 handles a date pick in the player's programme guide: the same date only moves
            // focus, and a new date reloads that day's programmes.
            5 -> {
                val self = owner as VideoPlayerActivity_TV
                val date = arg1 as LocalDate
                // The java.time date is rebuilt as a ChannelInfo from year, month and day, which
                // lets it be compared by equals with controlsHelper2.
                val info = ChannelInfo.of(date.year, date.monthValue, date.dayOfMonth)
                // When the same date is picked again, focus moves to the list only if the adapter
                // has at least one item. The DismissRunnable with mode 15 is posted to the list,
                // so it runs after the focus request.
                if (info == self.controlsHelper2) {
                    val channelList3 = self.channelList3
                    if (channelList3 != null) {
                        val controller = self.bufferingMonitor
                        if (controller != null && controller.itemCount > 0) {
                            channelList3.requestFocus()
                            channelList3.post(DismissRunnable(self, 15))
                        }
                    }
                } else {
                    // The new date is stored before loading, so a repeat click on it takes the
                    // focus-only path above.
                    self.controlsHelper2 = info
                    val controller = self.bufferingMonitor
                    if (controller != null) {
                        controller.setSelectedDate(VideoPlayerActivity_TV.toLocalDate(info))
                    }
                    val channel = self.currentChannel
                    if (channel != null) {
                        self.loadProgrammes(channel, info)
                    } else {
                        // Without a current channel, the adapter is cleared and the
                        // missing-channel message is shown. Visibility 0 is VISIBLE and 8 is GONE,
                        // so the message replaces the list.
                        Log.w(
                            "VideoPlayerActivity_TV",
                            "Cannot load programs for selected date: currentChannelEntity is null",
                        )
                        val controller = self.bufferingMonitor
                        if (controller != null) {
                            val emptyList = ArrayList<Any?>()
                            controller.setItems(emptyList, null)
                        }
                        val descriptionView2 = self.descriptionView2
                        if (descriptionView2 != null) {
                            val text = self.getString(R.string.btn_information_de_chane_manquante)
                            descriptionView2.text = text
                            descriptionView2.visibility = 0
                        }
                        val channelList3 = self.channelList3
                        if (channelList3 != null) {
                            channelList3.visibility = 8
                        }
                    }
                }
            }
            // Tag 6 only acts when the adapter's context is an EPGGuideActivity. It plays the
            // channel's groupKey as the media URI. The item is set first and then prepare is
            // called, so the player loads the new source before playback starts.
            6 -> {
                val self = owner as EpgAdapter
                val currentContext = self.context as Context
                if (currentContext !is EPGGuideActivity) {
                    return
                } else {
                    val parent2 = currentContext as EPGGuideActivity
                    val entity = arg1 as ChaineTVEntity
                    val logo = entity.groupKey
                    val mediaItem = MediaItem.fromUri(logo)
                    parent2.player.setMediaItem(mediaItem)
                    parent2.player.prepare()
                    parent2.player.setPlayWhenReady(true)
                }
            }
            // Tag 7 ignores disabled fields and only asks for focus when the field does not have
            // it, then lets the fragment do its own input-focus handling.
            7 -> {
                val self = owner as EpgChannelAssignmentEditorFragment
                val currentField = arg1 as EditText
                if (!currentField.isEnabled) return
                if (!currentField.isFocused) {
                    currentField.requestFocus()
                }
                self.requestInputFocus(currentField, true)
            }
            // Tag 8 moves the preferred EPG source to the next enabled source and keeps the
            // strict-mode switch consistent with the result.
            8 -> {
                val self = owner as EpgChannelAssignmentEditorFragment
                val entity = arg1 as MixedRecord
                val dataList = entity.payload as ArrayList<ChannelMappingRow?>
                // The candidate list always begins with -1, meaning no preferred source, followed
                // by each enabled row's positive sourceId in list order. Null rows, rows with ids
                // of zero or less and disabled rows are skipped.
                val tempList = java.util.ArrayList<Long>(dataList.size + 1)
                tempList.add(-1L)
                val iterator = dataList.iterator()
                while (iterator.hasNext()) {
                    val element = iterator.next()
                    if (element != null) {
                        val elementId = element.sourceId
                        if (elementId > 0L) {
                            if (element.enabled) {
                                tempList.add(elementId)
                            }
                        }
                    }
                }
                // A size above 1 means at least one enabled source exists; otherwise the else
                // branch forces -1 and locks the switch.
                if (tempList.size > 1) {
                    var index = 0
                    val size = tempList.size
                    // This finds the current preferred id; if it is absent, index falls back to 0.
                    // With [-1, 5, 9]: preferred 5 gives 9, preferred 9 wraps to -1, and an
                    // unknown 7 gives 5.
                    while (true) {
                        if (index >= size) {
                            index = 0
                            break
                        }
                        val element = tempList[index]
                        if (element == self.preferredSourceId) break
                        index += 1
                    }
                    self.preferredSourceId = tempList[(index + 1) % tempList.size]
                    self.updatePreferredSourceLabel(dataList)
                    // Strict mode can only be switched on while a real source (above 0) is chosen.
                    // When it is turned off here, suppressListener is true for the duration of the
                    // setChecked call and false again afterwards.
                    val shouldEnable = self.preferredSourceId > 0L
                    self.strictModeSwitch.isEnabled = shouldEnable
                    if (!shouldEnable) {
                        self.suppressListener = true
                        val switchView = self.strictModeSwitch
                        switchView.isChecked = false
                        self.suppressListener = false
                    }
                } else {
                    // With no enabled source the switch is unchecked first, with suppressListener
                    // held true, and only then disabled.
                    self.preferredSourceId = -1L
                    self.updatePreferredSourceLabel(dataList)
                    self.suppressListener = true
                    val switchView = self.strictModeSwitch
                    switchView.isChecked = false
                    self.suppressListener = false
                    self.strictModeSwitch.isEnabled = false
                }
                // The fragment's state is refreshed only when it holds a snapshot and is not
                // currently saving.
                if (self.hasSnapshot) {
                    val state = self.saving
                    if (state) return
                    self.refreshState(false, true)
                }
            }
            // Tag 9 is ignored while the fragment loads. It saves the fragment state before
            // opening the editor, and the ChannelSettings quality value is the id handed to
            // showEditor.
            9 -> {
                val self = owner as EpgAssignmentAdapter
                val parent3 = self.source
                val fragment = parent3 as EpgChannelAssignmentGroupAutoFragment
                if (fragment.loading) return
                fragment.saveState()
                val activity = fragment.findAssignmentHost()
                if (activity == null) return
                val chainTVEntity = arg1 as ChannelSettings
                val id = chainTVEntity.quality
                (activity as EpgChannelAssignmentActivity).showEditor(id, true)
            }
            // Tag 10 stores the record's version as focusChannelId, saves state, and opens the
            // editor for that same value. The host must be an AssignmentListHost and is then used
            // as an EpgChannelAssignmentActivity.
            10 -> {
                val self = owner as EpgAssignmentAdapter
                val parent3 = self.source
                val fragment = parent3 as EpgChannelAssignmentListFragment
                if (fragment.loading) return
                val profileRecord = arg1 as ProfileRecord
                val profileId = profileRecord.version
                fragment.focusChannelId = profileId
                fragment.saveState()
                val host = fragment.activity as? AssignmentListHost
                if (host == null) return
                val channelId = profileRecord.version
                (host as EpgChannelAssignmentActivity).showEditor(channelId, true)
            }
            // Tag 11 has a function as its owner and calls it with the clicked playlist.
            11 -> {
                val callback = owner as (Any?) -> Unit
                val entity = arg1 as PlaylistEntity
                callback.invoke(entity)
            }
            // Tag 12 opens the programme details first and then dismisses the fragment's popups.
            12 -> {
                val holder = arg1 as ProgramInfo
                val self = owner as EpgFragment
                self.showProgramDetails(holder)
                self.dismissPopups()
            }
            // Tag 13 does nothing when the holder has no episode listener; otherwise the listener
            // is used as a SerieDetailsActivity.
            13 -> {
                val holder = owner as EpisodeAdapterHolder
                val episodeHandler = holder.episodeListener
                if (episodeHandler != null) {
                    val episodeEntity = arg1 as EpisodeEntity
                    (episodeHandler as SerieDetailsActivity).onEpisodeClick(episodeEntity)
                }
            }
            // Tag 14 opens a channel from the favorites list. It marks the switch, records
            // favorites (-999) as the last group, asks for an EPG preload by broadcast, switches
            // channel and refreshes the favorites.
            14 -> {
                val channelEntity = arg1 as ChaineTVEntity?
                val eventHandler = owner as ChannelFavManager
                val dataHandler = eventHandler.context
                val uiHandler = eventHandler.playerBridge
                // isFilterLocked is set before switchToChannel runs below. A failure here is
                // swallowed, so the channel switch still happens. A null channel is logged as id
                // -1.
                try {
                    val filterLocked = uiHandler.activity
                    filterLocked.isFilterLocked = true
                    val channelId = channelEntity?.id ?: -1
                    val logMessage = "[Fav-Click] markNextSwitchFromFavorites set, channelId=$channelId"
                    Log.d("ChannelFavManager", logMessage)
                } catch (e: Exception) {
                    // exception swallowed
                }
                try {
                    // -999 is the group id that the log below calls FAVORITES_GROUP_ID, the same
                    // value tag 3 stores for -1 and -999.
                    ChannelCache.setLastSelectedGroupId(-999L)
                    if (channelEntity != null) {
                        val entityId = channelEntity.id
                        ChannelCache.setLastSelectedChannelId(entityId.toString() + "")
                    }
                    val context = dataHandler.applicationContext
                    val userSession = SessionManager.getInstance(context)
                    val playlistId = userSession.activePlaylistId
                    val context2 = dataHandler.applicationContext
                    val broadcastHelper = LocalBroadcastManager.getInstance(context2)
                    // The preload request goes through LocalBroadcastManager, so only receivers in
                    // this process get it. It carries the active playlist id and group -999, and
                    // the channel id as a string only when a channel exists.
                    val intent = Intent("com.albevo.wave_iptv.ACTION_PRELOAD_EPG")
                    intent.putExtra("extra_playlist_id", playlistId)
                    intent.putExtra("extra_group_id", -999L)
                    if (channelEntity != null) {
                        val entityId2 = channelEntity.id
                        intent.putExtra("extra_channel_id", entityId2.toString() + "")
                    }
                    broadcastHelper.sendBroadcast(intent)
                    val logMessage2 =
                        "[Fav-Click] Broadcast preload sent for FAVORITES_GROUP_ID, playlist=$playlistId"
                    Log.d("ChannelFavManager", logMessage2)
                } catch (e2: Exception) {
                    // exception swallowed
                }
                // These calls sit outside both try blocks, so errors from switching or refreshing
                // reach the caller.
                uiHandler.activity.switchToChannel(channelEntity)
                eventHandler.refreshFavorites()
            }
            // Tag 15 dismisses the dialog and then calls finishAffinity, which finishes this
            // activity and those below it in the same task with the same affinity.
            15 -> {
                val activity = owner as FilmDetailsActivity
                val dialog = arg1 as AppDialog
                dialog.dismiss()
                activity.finishAffinity()
            }
            // Tag 16 passes arg1, a trailer key string, to playTrailer.
            16 -> {
                val activity = owner as FilmDetailsActivity
                Log.d("FilmDetailsActivity", "Clic sur le bouton bande-annonce (via TMDB fallback) détecté")
                val trailerKey = arg1 as String
                activity.playTrailer(trailerKey)
            }
            // Tag 17 takes the activity from currentHolder.first and the dialog from
            // currentHolder.second. The chosen playlist becomes active only when a profile session
            // exists, but the dialog is always dismissed.
            17 -> {
                val currentHolder = owner as a_2
                val parent4 = currentHolder.first
                val currentActivity = parent4 as FilmsActivity
                val session = currentActivity.profileSession
                if (session != null) {
                    val entity = arg1 as PlaylistEntity
                    val playlistId = entity.playlistId
                    session.setActivePlaylistId(playlistId)
                }
                val dialog = currentHolder.second as AlertDialog
                dialog.dismiss()
            }
            // Tag 18 uses the same deadline, center-key and position guards as tag 1. The key
            // check only applies in integrated mode.
            18 -> {
                val self = owner as FilmsGroupsAdapter
                if (SystemClock.uptimeMillis() < self.lastGroupId) return
                if (self.integratedMode) {
                    if (self.host.isKeyHeld(23)) return
                }
                val holder = arg1 as FilmsGroupViewHolder
                val currentPosition = holder.bindingAdapterPosition
                if (currentPosition == -1) {
                    return
                }
                val currentList = self.groups
                if (currentPosition < currentList.size) {
                    val group = self.groups[currentPosition] as GroupEntity
                    val groupId = group.id
                    self.selectedGroupId = groupId
                    val groupName = group.originalName
                    val groupId2 = group.id
                    val message = "Groupe sélectionné (clic): $groupName (ID: $groupId2)"
                    Log.d("FilmsGroupsAdapter", message)
                    val listener = self.listener
                    if (listener != null) {
                        val activity2 = listener.target as FilmsActivity
                        val isSessionRestored = activity2.contentLoaded
                        // If content has already loaded, the groups are reloaded in the
                        // background. Otherwise ensureFavoriteGroup is called with a GroupRunnable
                        // in mode 2 and a CleanupTask in mode 0.
                        if (isSessionRestored) {
                            activity2.loadGroupsInBackground()
                        } else {
                            val l = activity2
                            val group2 = group
                            val runnable = GroupRunnable(l, group2, 2)
                            val c = CleanupTask(0)
                            activity2.ensureFavoriteGroup(group, true, null, runnable, c)
                        }
                    }
                    // The row is notified at the end so it rebinds with the new selectedGroupId.
                    self.notifyItemChanged(currentPosition)
                }
            }
            // Tag 19 calls the index callback only for a position from 0 to items.size - 1.
            // NO_POSITION is logged, and other out-of-range values return silently.
            19 -> {
                val self = owner as FilmsAdapter
                val callback = self.indexCallback
                if (callback == null) {
                    return
                } else {
                    val holder = arg1 as FilmViewHolder
                    val currentPosition = holder.adapterPosition
                    if (currentPosition == -1) {
                        Log.e("FilmsAdapter", "Position invalide (NO_POSITION) dans onClick")
                        return
                    } else {
                        val size = self.items.size
                        if (currentPosition >= 0) {
                            if (currentPosition < size) {
                            } else {
                                return
                            }
                        } else {
                            return
                        }
                        callback.onIndexSelected(currentPosition)
                    }
                }
            }
            // Tag 20 also dismisses its dialog before calling finishAffinity on the activity.
            20 -> {
                val activity = owner as GlobalSearchActivity
                val dialog = arg1 as AlertDialog
                dialog.dismiss()
                activity.finishAffinity()
            }
            // Tag 21 sets the global search scope. All playlists is stored as allPlaylists true
            // with id -1; otherwise the option's playlistId is stored.
            21 -> {
                val currentHolder = owner as a_2
                val parent5 = currentHolder.first
                val currentActivity = parent5 as GlobalSearchActivity
                val option = arg1 as ScopeOption
                val isAllPlaylists = option.isAllPlaylists
                if (isAllPlaylists) {
                    currentActivity.allPlaylists = true
                    currentActivity.selectedPlaylistId = -1L
                } else {
                    currentActivity.allPlaylists = false
                    currentActivity.selectedPlaylistId = option.playlistId
                }
                // The scope is saved in the IPTVPrefs preferences in mode 0 (MODE_PRIVATE); apply
                // writes to disk asynchronously. The UI and the actor filter are then refreshed
                // for the active user.
                val context = currentActivity.getSharedPreferences("IPTVPrefs", 0)
                context.edit()
                    .putBoolean("global_search_scope_all_playlists", currentActivity.allPlaylists)
                    .putLong("global_search_scope_playlist_id", currentActivity.selectedPlaylistId)
                    .apply()
                currentActivity.updatePlaylistSwitcher()
                currentActivity.refreshAdapters()
                val session = SessionManager.getInstance(currentActivity)
                val userId = session.activeUserId
                currentActivity.updateActorFilterState(userId)
                val queryText = currentActivity.queryText
                // A query shorter than 3 characters only closes the dialog. Example: "ab" leaves
                // the results as they are, while "abc" clears lastQuery and searchInProgress and
                // runs the search again under the new scope.
                if (queryText.isEmpty() || queryText.length < 3) {
                    val dialog = currentHolder.second as AlertDialog
                    dialog.dismiss()
                } else {
                    currentActivity.lastQuery = ""
                    currentActivity.searchInProgress = false
                    currentActivity.performSearch(queryText)
                    val dialog = currentHolder.second as AlertDialog
                    dialog.dismiss()
                }
            }
            // Tag 22 opens the item through the listener's activity when an item listener exists,
            // and otherwise passes it to the holder's own onItemSelected.
            22 -> {
                val currentHolder = owner as ChannelDataOwner
                val listener = currentHolder.itemListener
                val item = arg1
                if (listener != null) {
                    val adapterListener = listener as SearchResultPredicate
                    val parent6 = adapterListener.activity
                    parent6.openItem(item)
                } else {
                    currentHolder.onItemSelected(item)
                }
            }
            // Tag 23 decides how a clicked EPG programme opens. programHolder supplies the handler
            // and the programme; nothing happens if programHolder is null.
            23 -> {
                val self = owner as EpgAdapter
                val parent7 = self.programHolder
                val itemHolder = parent7 as a_2?
                if (itemHolder == null) return
                val handler = itemHolder.first as ChannelDataOwner
                val chainTVEntity = arg1 as ChaineTVEntity
                val isFavorite = chainTVEntity.isFavorite
                val timestamp = System.currentTimeMillis()
                val epgEntity = itemHolder.second as EPGEntity
                val startDate = epgEntity.start
                // The start and stop strings are parsed by DateFormatter and compared directly
                // with System.currentTimeMillis().
                val startTime = DateFormatter.parse(startDate)
                val isFutureProgram = timestamp < startTime
                val endDate = epgEntity.stop
                val endTime = DateFormatter.parse(endDate)
                val isPastProgram = timestamp > endTime
                val context = handler.context
                // Future programmes ask first, with ChannelDialogAction mode 2. Finished
                // programmes on channels that are not favorites offer live playback, with mode 3.
                // Example: stop one hour ago on a favorite channel skips both dialogs and opens
                // with the programme; a programme on air opens with null.
                if (isFutureProgram) {
                    val text = context.getString(R.string.dialog_programme_a_venir)
                    val origin = handler.context
                    val message = origin.getString(R.string.dialog_ce_programme) + epgEntity.title + context.getString(
                        R.string.dialog_commencera,
                    ) + DateFormatter.format(
                        epgEntity.start,
                    ) + context.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine)
                    val icon = context.getString(R.string.dialog_ouvrir_la_chaine)
                    val handlerListener = ChannelDialogAction(handler, chainTVEntity, 2)
                    val iconRes = context.getString(R.string.text_annuler)
                    DialogBuilder(context).setTitle(text).setMessage(message).setPositiveButton(icon, handlerListener)
                        .setNegativeButton(iconRes, null).show()
                } else if (isPastProgram && !isFavorite) {
                    val text2 = context.getString(R.string.dialog_timeshift_non_disponible)
                    val origin2 = handler.context
                    val message2 = origin2.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend)
                    val icon2 = context.getString(R.string.dialog_ouvrir_la_chaine_en_direct)
                    val handlerListener2 = ChannelDialogAction(handler, chainTVEntity, 3)
                    val iconRes2 = context.getString(R.string.text_annuler)
                    DialogBuilder(context).setTitle(text2).setMessage(message2).setPositiveButton(icon2, handlerListener2)
                        .setNegativeButton(iconRes2, null).show()
                } else {
                    // Finished programmes open in timeshift; others open live.
                    val finalProgram = if (isPastProgram) epgEntity else null
                    handler.openChannelWithEpg(chainTVEntity, finalProgram)
                }
            }
            // Tag 24 reaches the GlobalSearchActivity through the section's view holder, its
            // parent adapter and that adapter's screenState value, then opens the item.
            24 -> {
                val self = owner as SearchResultsAdapter
                val holder = self.section.viewHolder as GlobalSearchSectionViewHolder
                val wrapper = holder.parentAdapter.screenState
                val item = arg1
                val activity = wrapper.value as GlobalSearchActivity
                activity.openItem(item)
            }
            // Tag 25 swaps the usual roles: arg1 is the adapter and owner is the clicked item. A
            // null item is ignored, and any other item goes to onChannelClickListener.
            25 -> {
                val self = arg1 as EpgGridAdapter
                val channelItem = owner as ChannelItem?
                if (channelItem == null) return
                val programName = channelItem.name
                val message = "Clicked on program: $programName, passing to listener"
                Log.d("GridChannelAdapter", message)
                val listener = self.onChannelClickListener as Function1<ChannelItem?, Unit>
                listener.invoke(channelItem)
            }
            // Tag 26 passes the holder's adapterPosition to the listener fragment's
            // selectPosition; nothing happens when there is no listener.
            26 -> {
                val self = owner as SelectableListAdapter
                val parent8 = self.listener as Fragment?
                if (parent8 == null) return
                val currentHolder = arg1 as TitleViewHolder2
                val currentPosition = currentHolder.adapterPosition
                (parent8 as SelectionOwner).selectPosition(currentPosition)
            }
            // Tag 27 needs an activity and a valid position. It passes the position and the
            // group's id to applyGroupSelection; the display name chosen just below is not used.
            27 -> {
                val self = owner as ChannelAdapter2
                val parent9 = self.activity
                if (parent9 == null) return
                val holder = arg1 as TextViewHolder
                val currentPosition = holder.bindingAdapterPosition
                if (currentPosition == -1) {
                    return
                }
                val entity = self.getItem(currentPosition) as GroupEntity
                val customName = entity.customName
                if (customName != null) {
                    entity.customName
                } else {
                    entity.originalName
                }
                val groupId = entity.id
                parent9.applyGroupSelection(currentPosition, groupId)
            }
            // Tag 28 is the tag the secondary constructor uses. It selects the row, keeps the
            // stored group in ChannelCache, and plays the EPG entry at that position.
            28 -> {
                val self = owner as ChannelAdapter
                val parent10 = self.activity
                if (parent10 == null) {
                    return
                } else {
                    val holder = arg1 as PlayerChannelViewHolder
                    val currentPosition = holder.bindingAdapterPosition
                    if (currentPosition == -1) {
                        return
                    }
                    // The row is selected before the cache update and playback, so the adapter
                    // already shows the selection when playEpgEntry runs.
                    self.selectPosition(currentPosition)
                    try {
                        // The stored group id is written back unchanged. Only a positive id also
                        // leaves favorites mode, so -999 keeps it. Errors here are swallowed and
                        // playback still follows.
                        val groupIdValue = ChannelCache.getLastSelectedGroupId()
                        if (groupIdValue != null) {
                            ChannelCache.setLastSelectedGroupId(groupIdValue)
                            if (groupIdValue > 0L) {
                                ChannelCache.exitFavoritesMode()
                            }
                        }
                    } catch (e: Exception) {
                        // exception swallowed
                    }
                    // The item at the clicked position must be an EPGEntity; playEpgEntry receives
                    // both the entity and its position.
                    val adapterItem = self.getItem(currentPosition) as EPGEntity
                    parent10.playEpgEntry(adapterItem, currentPosition)
                }
            }
            else -> {
                // Any tag outside 0 to 28 lands here: the owner must be a MultiCallback whose
                // first value is a MyWaveFragment. The chosen playlist becomes active in its
                // repository and the dialog in the second value is dismissed.
                val combo = owner as MultiCallback
                val parent11 = combo.first as MyWaveFragment
                val repository = parent11.dataRepository
                val playlistEntity = arg1 as PlaylistEntity
                val playlistId = playlistEntity.playlistId
                repository.setActivePlaylistId(playlistId)
                val dialog = combo.second as AlertDialog
                dialog.dismiss()
            }
        }
    }
}
