/*
 * Builds a fresh channel group adapter for the fragment's integrated menu from the groups of its
 * current group adapter. When a session is active and no group already carries the favorites id,
 * it puts a favorites group first. It then installs the adapter on the list, refreshes the group
 * counts and restores the selected group. Nothing happens if the fragment is not attached or has
 * no group adapter yet.
 */
package app.ui

import androidx.media3.exoplayer.audio.m_2
import com.albevo.wave_iptv.EpgFragment

/**
 * Rebuilds the integrated group menu adapter, prepending the favorites group when a
 * session is active and it is missing, then restores the selected group.
 */
class GroupMenuSetup(
    private val fragment: EpgFragment,
    private val groupId: Long,
) {
    fun run() {
        if (!fragment.isAdded || fragment.isDetached) return
        val baseAdapter = fragment.channelGroupAdapter ?: return
        var groups = baseAdapter.groups

        // Any exception from the session check or from creating the favorites group is swallowed,
        // so the menu is still built from the unmodified group list.
        try {
            if (fragment.hasActiveSession(null) && groups.none { it.id == fragment.favoritesGroupId2 }) {
                groups = listOf(fragment.createFavoritesGroup(groupId)) + groups
            }
        } catch (_: Exception) {
        }

        val newAdapter = ChannelGroupAdapter(
            fragment.requireContext(),
            fragment,
            groups.toList(),
            ResultHandler(fragment, 14),
            EpgFragmentAction(fragment, 10),
            ResultHandler(fragment, 15),
            ResultHandler(fragment, 16)
        )
        fragment.channelAdapter = newAdapter
        fragment.channelRecyclerView?.apply { adapter = newAdapter }
        fragment.refreshGroupCounts()

        // A result of -1 means no group could be resolved, and the selection is then cleared.
        val restoredGroupId = fragment.resolveGroupId(
            groups,
            fragment.favoritesContext || fragment.isFavoritesMode()
        )
        if (restoredGroupId != -1L) {
            fragment.channelAdapter?.selectGroupById(restoredGroupId)
        } else {
            fragment.channelAdapter?.setSelectedGroup(null)
        }
        m_2.m(
            groups.size,
            "Adapter du menu intégré configuré avec fallback drawer - ",
            " groupes",
            "com.albevo.wave_iptv.EpgFragment"
        )
        // A grid retry with a zero argument is scheduled only when auto focus is enabled.
        if (fragment.autoFocusEnabled) {
            fragment.scheduleGridRetry(0)
        }
    }
}
