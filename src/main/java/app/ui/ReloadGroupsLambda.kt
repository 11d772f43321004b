/*
 * Applies a freshly loaded group list to the EpgFragment. It pushes the groups and their per-group
 * counts into the group adapter. If the selected group is missing from the new list, it moves the
 * pending selection to the first group and then syncs the menu with the drawer. The callback runs
 * last with the selected groups first and the full list second, whether or not the adapter
 * existed.
 */
package app.ui

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class ReloadGroupsLambda(
    private val fragment: EpgFragment,
    private val groups: List<GroupEntity>,
    private val extras: Map<*, *>,
    private val callback: ((List<GroupEntity>, List<GroupEntity>) -> Unit)?,
    private val selectedGroups: List<GroupEntity>,
) {

    fun invoke() {
        val adapter = fragment.channelGroupAdapter
        if (adapter != null) {
            @Suppress("UNCHECKED_CAST")
            adapter.updateGroupsWithCounts(groups, extras as Map<Long?, Int?>)
            // The fallback applies only outside the favorites context, only when a group is
            // selected (-1 means none), and only when that group is gone. For example, with 12
            // selected and new ids 3 and 5, pendingLoadId becomes 3.
            if (!fragment.favoritesContext && fragment.selectedGroupId != -1L &&
                groups.none { it.id == fragment.selectedGroupId }
            ) {
                // Stays -1 for an empty list, and also when the first group's id is -1.
                val firstId = groups.firstOrNull()?.id ?: -1L
                if (firstId != -1L) {
                    fragment.pendingLoadId = firstId
                    val newGroup = groups.firstOrNull { it.id == firstId }
                    // Uses the custom name, then the original name, and otherwise keeps the name
                    // the fragment already had.
                    fragment.currentGroupName = newGroup?.customName ?: newGroup?.originalName ?: fragment.currentGroupName
                    fragment.contextLocked = newGroup?.isCustom == true
                    // A failure while writing the cache is swallowed, so the fragment fields set
                    // above stay as they are.
                    try {
                        val safeId = firstId
                        ChannelCache.setLastSelectedGroupId(safeId)
                    } catch (e: Exception) {
                        // Ignorer l'erreur
                    }
                } else {
                    // With no usable group, the pending load is cleared and the context is
                    // unlocked.
                    fragment.pendingLoadId = -1L
                    fragment.contextLocked = false
                }
            }
            // Runs whenever the adapter exists, even when the selection did not change.
            fragment.syncIntegratedMenuWithDrawer(null, false)
        } else {
            val count = EpgFragment.epgRequestCount
            Log.w("com.albevo.wave_iptv.EpgFragment", "ChannelGroupAdapter non initialisé lors du rechargement des groupes.")
        }
        if (callback != null) {
            callback.invoke(selectedGroups, groups)
        }
    }
}
