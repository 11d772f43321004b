package app.ui

import com.albevo.wave_iptv.EpgFragment

/**
 * Callbacks of the guide's group menus and channel grid, selected by kind. Kinds 0 and 8: a group
 * was chosen in the integrated menu / the drawer, and the guide shows it. Kinds 1 and 9: a group got
 * the focus, and its channels are read ahead. Kind 2: long press on a group, whose channels are read
 * again. Kind 18: a channel card of the grid was clicked, and the player opens it live.
 */
class EpgGridClickHandler(private val fragment: EpgFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0, 8 -> {
                // A group row's click (ClickDispatcher kind 1) passes the group itself: it opens with its channels.
                if (arg is com.albevo.wave_iptv.entity.GroupEntity) {
                    fragment.syncIntegratedMenuWithDrawer(arg.id, kind == 0)
                    fragment.onGroupClicked(arg)
                    return
                }
                val groupId = arg as Long
                fragment.syncIntegratedMenuWithDrawer(groupId, kind == 0)
                fragment.requestProgramGuide(fragment.selectedDate)
            }
            1, 9 -> {
                val groupId = arg as Long
                val userId = fragment.sessionManager.activeUserId
                val playlistId = fragment.sessionManager.activePlaylistId
                fragment.backgroundExecutor.execute {
                    fragment.fetchChannelsForGroup(userId, playlistId, groupId, null)
                }
            }
            2 -> {
                val groupId = arg as Long
                fragment.clearGroupChannelsCache("groupLongClick")
                fragment.syncIntegratedMenuWithDrawer(groupId, true)
                fragment.requestProgramGuide(fragment.selectedDate)
            }
            18 -> {
                val channel = arg as ChannelItem
                val entity = fragment.channels.firstOrNull { it.id.toString() == channel.id }
                if (entity != null && fragment.askGroupPin(entity.groupId) { invoke(arg) }) return
                val now = System.currentTimeMillis()
                fragment.backgroundExecutor.execute {
                    EpgFragment.resolveWatchStream(
                        fragment, channel.id, channel.logoUrl, now, 0L, channel.name, null, null, null,
                        false, false, false
                    )
                }
            }
        }
    }
}
