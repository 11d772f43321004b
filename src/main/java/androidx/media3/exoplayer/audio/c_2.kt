/*
 * Bundles an integer kind, a target object and a long value into a Runnable whose run() switches
 * on the kind. Each branch casts the target to the type that kind expects and uses the long as an
 * id, position, token or delay. Kinds 2 to 12 act on fragments, adapters, view models, the
 * session, the search index or the database. Any other kind treats the target as a trace marker
 * name. The cast in each branch is the only check on the target, so a kind paired with the wrong
 * target type makes run() throw ClassCastException. The fields are fixed at construction, so one
 * instance always repeats the same action.
 */
package androidx.media3.exoplayer.audio

import android.net.Uri
import android.os.SystemClock
import android.os.Trace
import android.text.TextUtils
import android.util.Log


import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel

import app.ui.ChannelGroupItem
import app.ui.GroupListRunnable
import app.ui.PlaylistOrderTask
import app.ui.CleanupTask
import app.ui.EpgGridAdapter

import app.auth.PlaylistLoadCallback
import app.auth.SessionManager

import app.onboarding.M3UTaskParams

import app.util.SearchIndexManager
import app.util.TextNormalizer

import app.cloudsync.CloudSyncTask


import app.sync.StringUtils

import app.perf.TraceMarkers

// Runnable that performs one of several deferred actions, selected by [a], on the target [c] with the value [b].
// Kinds 0 and 1 (library-internal calls, no project caller) dropped.
class c_2 : Runnable {

    /**
     * Selects the branch taken by run().
     */
    @JvmField
    val a: Int
    /**
     * Target of the action. Each branch casts it to a different type, so it must match a.
     */
    @JvmField
    val c: Any
    /**
     * Payload read by every branch: an item id, group id, playlist id, user id, request token or
     * delay in milliseconds, depending on a.
     */
    @JvmField
    val b: Long

    /**
     * The parameter order (target, requestId, taskType) differs from the field order, so callers
     * pass the kind last.
     */
    constructor(target: Any, requestId: Long, taskType: Int) {
        this.a = taskType
        this.c = target
        this.b = requestId
    }
    /**
     * Fixes the kind to 10, the search-error branch. The exception argument is not stored.
     */
    constructor(target: TextNormalizer, requestId: Long, e: Exception) : this(target, requestId, 10)

    override fun run() {
        when (a) {
            // Scrolls to the channel only when the fragment is not busy, retryCount is zero and
            // auto focus is on. Ids of zero or below are ignored.
            2 -> {
                val tag = EpgFragment.INITIAL_STATE
                val fragment = c as EpgFragment
                if (!fragment.busy && fragment.retryCount == 0) {
                    if (fragment.autoFocusEnabled) {
                        val id = b
                        if (id > 0) {
                            fragment.scrollToChannelPosition(id, null)
                        }
                    }
                }
            }
            // Restores focus by stable item id after an update. If the adapter has no
            // RecyclerView, or no holder is bound for that id, it only logs.
            3 -> {
                val originalPosition = b
                val adapter = c as EpgGridAdapter
                val recyclerView = adapter.recyclerView
                val viewHolder = recyclerView?.findViewHolderForItemId(originalPosition)
                if (viewHolder != null) {
                    Log.d("GridChannelAdapter", "updateProgram - Restoring focus to Item ID: $originalPosition")
                    viewHolder.itemView.requestFocus()
                } else {
                    Log.d("GridChannelAdapter", "updateProgram - Could not find ViewHolder for Item ID: $originalPosition after update")
                }
            }
            // A value of -1 means no group, so the search is skipped. Otherwise a linear search
            // finds the first group with id b. Example: ids [7, 3, 9] and b = 3 give targetIndex
            // 1, which is posted to the RecyclerView's queue.
            4 -> {
                val groupId = b
                val groupListFragment = c as GroupListFragment
                if (groupId != -1L) {
                    var targetIndex = -1
                    for (i in groupListFragment.groups.indices) {
                        val group = groupListFragment.groups[i]
                        // Every entry up to the match must be a ChannelGroupItem, or the cast
                        // throws.
                        if ((group as ChannelGroupItem).id == groupId) {
                            targetIndex = i
                            break
                        }
                    }
                    if (targetIndex != -1) {
                        groupListFragment.groupRecyclerView.post(GroupListRunnable(groupListFragment, targetIndex, 0))
                    }
                }
            }
            // Sync mappings are deleted only for a real user id, but the sync session id is reset
            // in every case. The UI follow-up is skipped when the fragment is not added, because
            // requireActivity() throws when there is no activity.
            5 -> {
                val fragment = c as CloudSyncFragment
                val userId = b.takeIf { it != -1L }
                userId?.let {
                    fragment.cloudSyncClient.deleteSyncMappings(it)
                }
                fragment.playlistRepository.setSyncSessionId(null)
                if (fragment.isAdded) {
                    fragment.requireActivity().runOnUiThread(CloudSyncTask(fragment, 3))
                }
            }
            // Forwards the playlist id unchanged to the callback.
            6 -> (c as PlaylistLoadCallback).onPlaylistLoaded(b)
            7 -> {
                // Sets the active playlist for the user stored in prefs and refuses a playlist
                // owned by another user.
                val manager = c as SessionManager
                val sanitizedPlaylistId = b
                val prefs = manager.prefs
                val database = manager.database
                val TAG = "SessionManager"
                try {
                    val currentUserId = SessionManager.getLongOrInt(prefs, "activeUserId", -1L)
                    // The ownership check runs only when both ids are set. A playlist that is not
                    // found passes here and is handled below.
                    if (currentUserId != -1L && sanitizedPlaylistId != -1L) {
                        val playlist = database.getPlaylistDao().getPlaylist(sanitizedPlaylistId)
                        if (playlist != null && playlist.userOwnerId != currentUserId) {
                            Log.e(TAG, "ERREUR DE SÉCURITÉ: Tentative de définir la playlist $sanitizedPlaylistId qui appartient à l'utilisateur ${playlist.userOwnerId} alors que l'utilisateur actuel est $currentUserId")
                            return
                        }
                    }
                    // The user id is read from prefs again and written through the internal setter
                    // before the playlist is chosen.
                    val targetUserId = SessionManager.getLongOrInt(prefs, "activeUserId", -1L)
                    manager.setActiveUserIdInternal(targetUserId)
                    if (targetUserId != -1L) {
                        manager.updateLastActiveTimestamp(targetUserId)
                    }
                    // Example: with user 4 and playlist 12 owned by 4, a successful
                    // setActivePlaylistWithRetry stores 12. A failed retry, a missing playlist or
                    // b = -1 picks the user's fallback. With no user, the playlist id is reset to
                    // -1.
                    if (targetUserId == -1L) {
                        manager.setActivePlaylistIdInternal(-1L)
                        Log.d(TAG, "UserID cible est NO_ID, donc pas de changement de playlist")
                    } else if (sanitizedPlaylistId != -1L) {
                        val playlist = database.getPlaylistDao().getPlaylist(sanitizedPlaylistId)
                        if (playlist != null && playlist.userOwnerId == targetUserId) {
                            if (manager.setActivePlaylistWithRetry(targetUserId, sanitizedPlaylistId, "setActivePlaylistId")) {
                                manager.setActivePlaylistIdInternal(sanitizedPlaylistId)
                            } else {
                                manager.setFallbackActivePlaylistForUser(targetUserId)
                            }
                        } else {
                            manager.setFallbackActivePlaylistForUser(targetUserId)
                        }
                    } else {
                        manager.setFallbackActivePlaylistForUser(targetUserId)
                    }
                    Log.i(TAG, "setActivePlaylistId: Fin. Session -> User: ${SessionManager.getLongOrInt(prefs, "activeUserId", -1L)}, Playlist: ${SessionManager.getLongOrInt(prefs, "activePlaylistId", -1L)}")
                } catch (e: Exception) {
                    Log.e(TAG, "setActivePlaylistId: erreur inattendue", e)
                }
            }
            // Loads a stored playlist from its saved data and starts the load on the UI thread.
            8 -> {
                val activity = c as AppIntroActivity
                val pId = b
                val playlistData = activity.playlistDao.getPlaylist(pId)
                if (playlistData == null) {
                    Log.w("AppIntroActivity", "[CLOUD SYNC] startLoadTaskForPlaylist: playlist not found $pId")
                } else {
                    activity.lastSyncTimestamp = playlistData.playlistId
                    activity.lastProgressTimestamp = playlistData.userOwnerId

                    // A playlist is loaded as type "id" with credentials only when server URL,
                    // username and password are all non-blank. Otherwise it is an "M3U" load from
                    // serverUrl with no credentials.
                    val params = if (AppIntroActivity.isNotBlank(playlistData.serverUrl) && AppIntroActivity.isNotBlank(playlistData.username) && AppIntroActivity.isNotBlank(playlistData.password)) {
                        M3UTaskParams(
                            playlistData.name,
                            "id",
                            playlistData.serverUrl,
                            playlistData.serverUrl,
                            playlistData.username,
                            playlistData.password,
                            playlistData.epgUrl
                        )
                    } else {
                        M3UTaskParams(
                            playlistData.name,
                            "M3U",
                            playlistData.serverUrl,
                            null, null, null,
                            playlistData.epgUrl
                        )
                    }

                    Log.d("AppIntroActivity", "[CLOUD SYNC] Starting LoadM3UTask for playlist id=$pId")
                    activity.runOnUiThread(PlaylistOrderTask(activity, params, 20))
                }
            }
            // Calls createTables, then clears the rows of playlist b from the four FTS tables.
            9 -> {
                val pId = b
                val manager = c as SearchIndexManager
                val startTimestamp = SystemClock.elapsedRealtime()
                try {
                    manager.createTables()
                    val db = manager.database.openHelper.writableDatabase
                    val tables = arrayOf("films_fts", "series_fts", "channels_fts", "epg_fts")
                    for (table in tables) {
                        manager.clearPlaylistFtsRows(db, table, pId, false)
                    }
                } catch (e: Exception) {
                    Log.w("SearchIndexManager", StringUtils.concat(pId, "clearPlaylistIndexDataAsync failed playlistId=", " reason=playlist_delete"), e)
                }
                // This sits after the try, so the duration is logged whether or not clearing
                // failed.
                val durationMs = SystemClock.elapsedRealtime() - startTimestamp
                Log.d("SearchIndexManager", StringUtils.newBuilder(pId, "clearPlaylistIndexDataAsync playlistId=", " reason=playlist_delete durationMs=").append(durationMs).toString())
            }
            // Reports a failed search, but only when completeRequest accepts the token.
            10 -> {
                val searchToken = b
                val optimizer = c as TextNormalizer
                if (optimizer.completeRequest(searchToken)) {
                    val uiState = optimizer.listener
                    val uiStateClass = GlobalSearchActivity.INITIAL_VALUE

                    val activity = uiState.payload as GlobalSearchActivity
                    // The error is dropped when the token is no longer the activity's active
                    // request or actorMode is on. Otherwise loading is hidden, a toast is shown,
                    // results are marked pending and no search is left in progress.
                    if (!activity.isActiveRequest(searchToken)) {
                        Log.d("GlobalSearchActivity", "Erreur ignorée car requête périmée (requestId=$searchToken)")
                    } else if (activity.actorMode) {
                        Log.d("GlobalSearchActivity", "Erreur SearchOptimizer ignorée (mode sectionné all actif, requestId=$searchToken)")
                    } else {
                        activity.setLoadingVisible(false)
                        activity.showToast(activity.getString(com.apollogroup.tvplayer.R.string.text_erreur_lors_de_la_recherche))
                        activity.resultsAdapter?.setLoading(false)
                        activity.resultsPending = true
                        activity.searchInProgress = false
                    }
                }
            }
            // Loads playlist b into the edit view model with postValue, which may be called from
            // any thread. A missing playlist or any exception posts an error message and a close
            // event. The finally block sets loadingState to false in every outcome, including the
            // early return.
            11 -> {
                val playlistId = b
                val viewModel = c as EditPlaylistViewModel
                val closeEvent = viewModel.closeEvent
                val saveEvent = viewModel.saveEvent
                val loadingState = viewModel.loadingState
                try {
                    val playlist = viewModel.playlistDao.getPlaylist(playlistId)
                    viewModel.playlist = playlist
                    if (playlist == null) {
                        saveEvent.postValue(viewModel.getApplication<android.app.Application>().getString(R.string.error_playlist_non_trouvee))
                        closeEvent.postValue(null)
                        return
                    }
                    viewModel.playlistLive.postValue(playlist)
                    viewModel.nameInput.postValue(playlist.name)
                    // A null type is shown as "id".
                    viewModel.idInput.postValue(playlist.type ?: "id")
                    // When no EPG URL is stored for an "id" playlist with all credentials, a
                    // display URL is built. One trailing slash is removed from the server URL,
                    // then "/xmltv.php?username=...&password=..." is appended with both values
                    // URL-encoded.
                    var epgUrlDisplay = playlist.epgUrl ?: ""
                    if (TextUtils.isEmpty(epgUrlDisplay)) {
                        if ("id".equals(playlist.type, ignoreCase = true)) {
                            try {
                                var serverUrl = playlist.serverUrl
                                val username = playlist.username
                                val password = playlist.password
                                if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                                    serverUrl = if (serverUrl.endsWith("/")) serverUrl.substring(0, serverUrl.length - 1) else serverUrl
                                    epgUrlDisplay = serverUrl + "/xmltv.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    viewModel.epgUrlInput.postValue(epgUrlDisplay)
                    // The type match ignores case. A type other than "id" or "M3U" leaves the
                    // server, credential and M3U inputs unposted.
                    if ("id".equals(playlist.type, ignoreCase = true)) {
                        viewModel.serverUrlInput.postValue(playlist.serverUrl)
                        viewModel.usernameInput.postValue(playlist.username)
                        viewModel.passwordInput.postValue(playlist.password)
                        viewModel.m3uUrlInput.postValue("")
                    } else if ("M3U".equals(playlist.type, ignoreCase = true)) {
                        viewModel.m3uUrlInput.postValue(playlist.serverUrl)
                        viewModel.epgUrlInput.postValue(playlist.epgUrl ?: "")
                        viewModel.serverUrlInput.postValue("")
                        viewModel.usernameInput.postValue("")
                        viewModel.passwordInput.postValue("")
                    }
                } catch (e: Exception) {
                    saveEvent.postValue(viewModel.getApplication<android.app.Application>().getString(R.string.error_chargement))
                    closeEvent.postValue(null)
                } finally {
                    loadingState.postValue(false)
                }
            }
            // Deletes a user. For each playlist, its content hashes are removed first, then the
            // playlist itself, and finally the user row. A failed hash delete does not stop the
            // playlist delete. A failure while listing or deleting playlists still lets the user
            // row be deleted.
            12 -> {
                val userId = b
                val db = c as AppDatabase
                val protectedIds = ProfileSelectionViewModel.concurrentSet
                try {
                    for (playlist in db.getPlaylistDao().getPlaylistsForUser(userId)) {
                        try {
                            db.getContentHashDao().deleteForUserPlaylist(userId, (playlist as com.albevo.wave_iptv.entity.PlaylistEntity).playlistId)
                        } catch (e: Exception) {
                        }
                        // The user's playlists go first: their content (userId NOT NULL) goes with them.
                        db.getPlaylistDao().deletePlaylist((playlist as com.albevo.wave_iptv.entity.PlaylistEntity).playlistId)
                    }
                } catch (e: Exception) {
                }
                // This call is outside the try, so an exception here propagates out of run().
                db.getUserDao().deleteById(userId)
            }
            else -> {
                // For any other kind, c is the marker name and b the window length in
                // milliseconds.
                val markerName = c as String
                val durationMs = b
                // Ends the open trace section, if any, and opens a new one that is closed after durationMs
                synchronized(TraceMarkers.lock) {
                    // Only one window is open at a time. Removing the previous pending task keeps
                    // it from firing during the new window.
                    if (TraceMarkers.current != null) {
                        Trace.endSection()
                        TraceMarkers.handler.removeCallbacks(TraceMarkers.current!!)
                        TraceMarkers.current = null
                    }
                    Trace.beginSection(markerName)
                    val markerTask = CleanupTask(2)
                    // Storing the task in current lets the next window remove it before it runs.
                    TraceMarkers.current = markerTask
                    TraceMarkers.handler.postDelayed(markerTask, durationMs)
                }
                Log.i("PerfMarker", "WINDOW $markerName ${durationMs}ms")
            }
        }
    }
}
