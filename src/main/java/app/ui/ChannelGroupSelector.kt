/*
 * Switches the EPG fragment to a chosen group: it records the group as pending and current,
 * applies it, stores it as the last selected group, highlights it in the group list, scrolls the
 * list to it while the drawer is open, then requests the guide for the current channel. The scope
 * argument is unused.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import kotlinx.coroutines.CoroutineScope
import navigation.GroupTarget

class ChannelGroupSelector(private val fragment: EpgFragment, private val group: GroupTarget?, private val groupName: String, private val groupEntity: GroupEntity) : suspend (CoroutineScope) -> Unit {
  // Run on the main dispatcher by NavigationTargetBlock.
  override suspend fun invoke(scope: CoroutineScope) = select()

  fun select() {
    val groupId: Long = group!!.groupId
    fragment.pendingLoadId = groupId
    fragment.currentGroupName = groupName
    fragment.applyGroupSelection(groupId, groupEntity)
    ChannelCache.setLastSelectedGroupId(groupId)

    val adapter = fragment.channelGroupAdapter
    if (adapter != null) {
      adapter.selectGroupById(groupId)
      if (fragment.drawerLayout.isOpen) {
        // indexOfId gives -1 when the adapter lacks the group, and then no scroll happens.
        val index = adapter.indexOfId(groupId)
        if (index != -1) {
          val layoutManager = fragment.recyclerViewChannelGroups.layoutManager
          // The sticky manager also moves focus, a plain LinearLayoutManager pins the row at
          // offset 0, and any other manager gets a plain scroll.
          if (layoutManager is StickyFocusLinearLayoutManager) {
            layoutManager.scrollToPositionWithFocus(fragment.recyclerViewChannelGroups, index)
          } else if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(index, 0)
          } else {
            fragment.recyclerViewChannelGroups.scrollToPosition(index)
          }
        }
      }
    }

    fragment.requestProgramGuide(fragment.currentChannel)
  }
}
