/*
 * Applies a playlist switch to the EPG screen. It resolves a group off the main thread, then
 * updates the fragment's group name, lock state, favorites mode and drawer menu, and saves the
 * selected group. It then restores a remembered channel and loads that group's channels. Channel
 * restoration uses the fragment's cached program titles first and the session manager second.
 * Every step after the lookup writes fragment fields, so it must run back on the caller's context.
 */
package app.ui

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import java.time.LocalDate
import kotlin.jvm.internal.Ref

class ActivePlaylistChangeBlock(
    val groups: List<GroupEntity>,
    val fragment: EpgFragment,
    val playlistId: Long,
    val targetDate: LocalDate,
    val groupRef: Ref.ObjectRef<*>,
    val preferredGroupId: Long,
) {
    /**
     * After the IO lookup resumes, the attachment and playlist checks stop the update if the user
     * left the screen or switched playlist meanwhile. Without them, fragment fields would be
     * written for a stale playlist.
     */
    suspend operator fun invoke() {
        // A null lookup result falls back to the first group, and an empty list leaves
        // selectedGroup null.
        val selectedGroup: GroupEntity? =
            withContext(Dispatchers.IO, GroupLoadBlock(fragment, groupRef, groups, preferredGroupId, playlistId)) as GroupEntity?
                ?: groups.firstOrNull()

        // ---------------------- Đảm bảo fragment còn được attach ----------------------
        if (!fragment.isAdded) return
        // Kiểm tra lại lần cuối trước khi update UI
        if (fragment.playlistId != playlistId) return

        // ---------------------- Nếu không có group trong playlist mới ----------------------
        if (selectedGroup == null) {
            // -1 is the no-group marker, the same value the selectedGroupId checks below test for.
            fragment.setPendingLoadId(-1L)
            fragment.currentGroupName = ""
            fragment.contextLocked = false
            fragment.syncIntegratedMenuWithDrawer(null, false)
            return
        }
        val g: GroupEntity = selectedGroup

        fragment.setPendingLoadId(g.id)
        fragment.currentGroupName = g.customName ?: g.originalName
        fragment.contextLocked = g.isCustom

        // This read must come before the save on the next line overwrites it; a failing read
        // counts as no remembered group (-1).
        val previousLiveGroupId = runCatching {
            fragment.sessionManager.getLastLiveGroupId(playlistId)
        }.getOrDefault(-1L)
        fragment.sessionManager.saveLastLiveGroupId(playlistId, fragment.selectedGroupId)
        try {
            ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
        } catch (ex: Exception) {
            // ignore
        }
        fragment.favoritesContext = false
        fragment.updateFavoritesUi(false)

        if (fragment.selectedGroupId != -1L) {
            fragment.updateGroupSelection(fragment.selectedGroupId)
        }
        fragment.syncIntegratedMenuWithDrawer(null, false)

        // A non-blank cached title for the selected group sends restoration through EpgFragment
        // instead of the session manager.
        val hasPlaylistProgram =
            fragment.findCachedProgramTitle(fragment.selectedGroupId, playlistId).isNullOrBlank().not()
        if (hasPlaylistProgram) {
            EpgFragment.restoreChannelSelection(
                fragment,
                fragment.selectedGroupId,
                playlistId,
                "handleActivePlaylistChanged"
            )
        } else {
            val targetGroupId = fragment.selectedGroupId
            if (playlistId != -1L) {
                // Example: target group 5 with remembered group -1 restores; target 5 with
                // remembered 8 restores only when resolveTimestamp gives both the same value.
                val rememberedGroupId = previousLiveGroupId
                // Restore the remembered channel unless it belongs to a different group
                val shouldRestoreChannel = targetGroupId <= 0 ||
                    rememberedGroupId == -1L ||
                    fragment.resolveTimestamp(rememberedGroupId) == fragment.resolveTimestamp(targetGroupId)
                if (shouldRestoreChannel) {
                    val rememberedChannelId = runCatching {
                        fragment.sessionManager.getLastLiveChannelId(playlistId)
                    }.getOrDefault(-1)
                    if (rememberedChannelId > 0) {
                        // When buildEpgKey returns null the key is the plain id text, such as
                        // "42". The same key goes to the cache and to lastFocusedKey.
                        val rememberedSessionKey =
                            EpgFragment.buildEpgKey(playlistId, rememberedChannelId) ?: rememberedChannelId.toString()
                        try {
                            ChannelCache.lastSelectedChannelId = rememberedSessionKey
                        } catch (ex: Exception) {
                            // ignore
                        }
                        fragment.lastFocusedKey = rememberedSessionKey
                        fragment.channelIndex = rememberedChannelId
                        fragment.logSecondVisit(
                            "storedSelection:restoreChannel",
                            "playlistId=$playlistId reason=handleActivePlaylistChanged channelId=$rememberedSessionKey"
                        )
                    }
                }
            }
        }

        // Skipped when no group ended up selected, so no load runs with the -1 marker.
        if (fragment.selectedGroupId != -1L) {
            fragment.loadChannelsForGroup(fragment.selectedGroupId, playlistId, targetDate)
        }
    }
}
