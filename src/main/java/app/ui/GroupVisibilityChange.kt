/*
 * Suspend callback applied after a group's visibility changes. When the fragment is detached or
 * the flag is false, it only reports the group id to onSeekRestored. Otherwise it removes the
 * group from the group adapter, resyncs the drawer and picks a replacement group to select and
 * scroll to. It then broadcasts the change and reports the resulting selection.
 */
package app.ui

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CoroutineScope

class GroupVisibilityChange(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val visible: Boolean,
    private val selectedId: Long?,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded) {
            fragment.onSeekRestored(group.id)
            return
        }
        if (visible) {
            val adapter = fragment.channelGroupAdapter
            if (adapter != null) {
                // Edits a copy so the adapter's list is replaced, and clears the selection if it
                // pointed at the removed group before notifying the removal.
                val removeIndex = adapter.groups.indexOfFirst { it.id == group.id }
                if (removeIndex != -1) {
                    val groups = adapter.groups.toMutableList()
                    val removed = groups.removeAt(removeIndex)
                    adapter.groups = groups
                    val selectedGroupId = adapter.selectedGroupId
                    if (selectedGroupId != null && selectedGroupId == removed.id) {
                        adapter.selectedGroupId = null
                    }
                    adapter.notifyItemRemoved(removeIndex)
                }
            }
            fragment.syncIntegratedMenuWithDrawer(selectedId, true)
            val adapter2 = fragment.channelAdapter
            val list = adapter2?.groups ?: emptyList<GroupEntity>()
            val index2 = index
            // The neighbour is taken at the old index clamped to the last item, so index 7 with 5
            // groups gives position 4.
            val id = if (index2 < 0 || list.isEmpty()) {
                null
            } else {
                val coerceAtMost: Int = index2.coerceAtMost(list.size - 1)
                list.getOrNull(coerceAtMost)?.id ?: list.getOrNull(coerceAtMost - 1)?.id
            }
            // The previous selection is kept if it is a different group still in the list, else
            // the neighbour, else the first group. -1 marks an empty list.
            val id2 = if (list.isEmpty()) {
                -1L
            } else if (selectedId != null && selectedId != group.id && list.any { it.id == selectedId }) {
                selectedId
            } else {
                id ?: list.first().id
            }
            // If the fragment's current group was the changed one, it switches to the chosen group
            // or to the first favourites or positive-id group. If there is none, the pending load
            // is reset to -1 and the name is cleared.
            if (fragment.selectedGroupId == group.id) {
                val firstOrNull = list.firstOrNull { it.id == id2 }
                val group2 = firstOrNull ?: list.firstOrNull {
                    it.id == fragment.favoritesGroupId2 || it.id > 0
                }
                if (group2 != null) {
                    adapter2?.selectGroupById(group2.id)
                    fragment.scrollToChannelPosition(group2.id, index2)
                    fragment.onGroupClicked(group2)
                } else {
                    fragment.setPendingLoadId(-1L)
                    fragment.currentGroupName = ""
                }
            } else if (id2 != -1L) {
                adapter2?.selectGroupById(id2)
                fragment.scrollToChannelPosition(id2, index2)
            }
            LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"))
            fragment.extendSuppressionWindow()
            val restoredId = adapter2?.selectedGroupId ?: (if (id2 != -1L) id2 else if (fragment.selectedGroupId != -1L) fragment.selectedGroupId else -1L)
            fragment.onSeekRestored(restoredId)
        } else {
            fragment.onSeekRestored(group.id)
        }
    }
}
