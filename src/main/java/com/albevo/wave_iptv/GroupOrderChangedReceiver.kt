/*
 * Routes app broadcasts to the EpgFragment it holds, and all shared state (overlay flag, loaded
 * flag, selection, running jobs) lives on that fragment. EPG progress broadcasts show or hide the
 * loading overlay. A finished update restarts an EpgUpdateTask coroutine. Group, favorites and
 * metadata changes reload groups or favorites. Metadata changes also clear and rebuild the channel
 * cache, and preload requests are forwarded. The metadata action is handled twice: first in the
 * shared when branch, then by the cache refresh after it.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.apollogroup.tvplayer.R
import app.ui.ChannelCacheRefresher
import common.EpgUpdateTask
import app.ui.ViewMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * BroadcastReceiver of the [EpgFragment] for EPG update state, EPG updates,
 * group and channel changes, and EPG preload requests.
 */
class GroupOrderChangedReceiver(val fragment: EpgFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        when (action) {
            "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS" -> {
                handleEpgUpdateStateIntent(intent)
                return
            }
            "com.albevo.wave_iptv.ACTION_EPG_UPDATED" -> handleEpgUpdatedBroadcast(intent)
            "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED", "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED",
            "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED", "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED" -> {
                // Only order, visibility and name changes count here; favorites order and metadata
                // changes skip both the uptime gate and loadGroups.
                val isGroupStructureChange = action == "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"
                    || action == "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"
                    || action == "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"
                // Group order, visibility and name changes are ignored until the fragment's uptime deadline
                if (isGroupStructureChange && SystemClock.uptimeMillis() < fragment.lastFocusedTime) {
                    return
                }
                fragment.resetFocusTimer()
                // The group list is read again (order, visibility, names).
                if (isGroupStructureChange) fragment.loadGroups(fragment.view)
                // Favorites are reloaded only when the fragment is in favorites context and its
                // current group name equals the localized favorites label.
                if (fragment.favoritesContext && fragment.currentGroupName == fragment.getString(R.string.favoris)) {
                    fragment.loadFavoriteChannels(fragment.selectedDate, false)
                }
            }
            else -> {}
        }
        if (action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED") {
            handleChannelMetadataChanged(intent)
        }
        // This action has no branch in the when, so it falls through the empty else and is handled
        // only here.
        if (action == "com.albevo.wave_iptv.ACTION_PRELOAD_EPG") {
            handlePreloadEpgBroadcast(intent)
        }
    }

    private fun handleEpgUpdateStateIntent(intent: Intent?) {
        val requestedPlaylistId = intent?.getLongExtra("extra_epg_playlist_id", -1L) ?: -1L
        val activePlaylistId = fragment.sessionManager.activePlaylistId
        // The broadcast is ignored only when both ids are known and differ: requested 5 with
        // active 7 is dropped, but requested -1 (extra missing) is always applied.
        if (requestedPlaylistId != -1L && activePlaylistId != -1L && requestedPlaylistId != activePlaylistId) return

        val isActive = intent?.getBooleanExtra("extra_epg_update_active", false) ?: false
        if (isActive) {
            // The flag makes repeated "active" broadcasts do nothing after the first, so the
            // overlay is shown and loading suppressed once per update.
            if (!fragment.hasOverlay) {
                fragment.hasOverlay = true
                fragment.setOverlayVisible(true)
                if (!fragment.isLoadingSuppressed()) {
                    fragment.suppressLoadingForPlayerReturn("handleEpgUpdateStateIntent:start")
                }
            }
        } else {
            // The flag is read before it is cleared, so the overlay is hidden only if this flag
            // recorded it as shown.
            val showRecyclerView = fragment.hasOverlay
            fragment.hasOverlay = false
            if (showRecyclerView) fragment.setOverlayVisible(false)
            fragment.refreshOnUiThread()
            // The selection fallback ends in today's date, so the guide request
            // never gets null. The loaded state is cleared before the request is made.
            if (fragment.dataLoaded) {
                val activeSelection = fragment.activeSelection ?: fragment.selectedDate ?: LocalDate.now()
                fragment.dataLoaded = false
                fragment.activeSelection = null
                fragment.requestProgramGuide(activeSelection)
            }
        }
    }

    private fun handleEpgUpdatedBroadcast(intent: Intent?) {
        try {
            val updatedPlaylists = intent?.getLongExtra("extra_epg_playlist_id", -1L) ?: -1L
            val currentPlaylistId = fragment.resolvePlaylistId(fragment.selectedGroupId, -1L)
            // Unlike the progress handler, this match is strict: an intent without the extra (-1)
            // is applied only when resolvePlaylistId also returns -1.
            if (updatedPlaylists != currentPlaylistId) return

            fragment.hasOverlay = false
            fragment.dataLoaded = false
            fragment.activeSelection = null
            fragment.refreshOnUiThread()
            // The view state is captured after the flags are reset and handed to the task, so it
            // can restore group, date, scroll and focus.
            val selectedGroupId = fragment.selectedGroupId
            val selectionToRestore = fragment.selectedDate
            val autoFocus = fragment.viewMode == ViewMode.EPG
            // Each risky read has a fallback: wall-clock time for the timeline start, false for
            // focus, null for the adapter group.
            val scrollPosition = try {
                fragment.timeline.startTimeMillis
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            val sessionId = fragment.cachedSessionId
            val hadFocusBeforeRefresh = try {
                fragment.requireEpgView().hasFocus()
            } catch (e: Exception) {
                false
            }

            val shouldRestoreSelection = fragment.autoFocusEnabled
            val adapterGroupId = try {
                fragment.channelAdapter?.selectedGroupId ?: null
            } catch (e: Exception) {
                null
            }

            // The previous task is cancelled first so an earlier refresh does not keep running
            // beside the new one.
            fragment.liveSession?.cancel(null)
            // Fragment.viewLifecycleOwner throws when no view exists; that exception reaches the
            // outer catch and is logged.
            val scope = fragment.viewLifecycleOwner.lifecycleScope

            try {
                fragment.liveSession = scope.launch(block = EpgUpdateTask(fragment, selectedGroupId, shouldRestoreSelection, adapterGroupId, selectionToRestore, autoFocus, scrollPosition, hadFocusBeforeRefresh, sessionId))
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "EpgUpdateTask launch failed", e)
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "ACTION_EPG_UPDATED handling failed", e)
        }
    }

    private fun handleChannelMetadataChanged(intent: Intent?) {
        // The !! cannot fail here: a matched action needs a non-null intent.
        val playlistId = intent!!.getLongExtra("extra_playlist_id", -1L)
        val groupId = intent.getLongExtra("extra_group_id", -1L)
        val activePlaylistId = fragment.sessionManager.activePlaylistId
        // Group ids of 0 or below, including the -1 default, are rejected, as is any playlist or
        // group that differs from the active selection.
        if (playlistId != activePlaylistId || groupId <= 0 || groupId != fragment.selectedGroupId) return
        fragment.clearGroupChannelsCache("channelMetadataChanged")
        // The LiveData value is null when the view is gone, so the cache refresh is skipped
        // instead of throwing.
        val viewLifecycleOwner = fragment.viewLifecycleOwnerLiveData.value
        if (viewLifecycleOwner != null) {
            val applicationContext = (fragment.context)?.applicationContext
            if (applicationContext != null) {
                // Any earlier refresh job is cancelled before the next ChannelCacheRefresher
                // starts on the IO dispatcher.
                fragment.dateFormatter?.cancel(null)
                fragment.dateFormatter = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    ChannelCacheRefresher(applicationContext, fragment).run()
                }
            }
        }
        // Ordinal 0 re-requests the program guide and ordinal 1 reloads the group's channels; any
        // other mode reloads nothing.
        when (fragment.viewMode.ordinal) {
            0 -> fragment.requestProgramGuide(fragment.selectedDate)
            1 -> fragment.loadChannelsForGroup(fragment.selectedGroupId, -1L, fragment.selectedDate)
        }
    }

    private fun handlePreloadEpgBroadcast(intent: Intent?) {
        try {
            // A null intent or a failure in handlePreloadRequest is caught and logged, so it never
            // escapes onReceive.
            val playlistId = intent!!.getLongExtra("extra_playlist_id", -1L)
            val groupId = intent.getLongExtra("extra_group_id", -1L)
            val channelId = intent.getStringExtra("extra_channel_id")
            fragment.handlePreloadRequest(channelId, "broadcast", playlistId, groupId)
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur traitement ACTION_PRELOAD_EPG", e)
        }
    }
}
