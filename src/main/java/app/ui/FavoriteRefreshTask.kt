package app.ui

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

/**
 * After a channel's favourite state changed (FavoriteToggleAction): the channel entity takes the
 * new state and the Favorites count is read again; the Favorites list shown reloads (the channel
 * joined or left it), any other list only redraws its rows and counts; the group list is reloaded
 * when the Favorites group comes or goes.
 */
class FavoriteRefreshTask(
    private val fragment: EpgFragment,
    private val nowFavorite: Boolean,
    private val groupId: Long,
    private val channelId: Long,
    private val channel: ChaineTVEntity,
) {
    fun run() {
        if (channel.id.toLong() == channelId) {
            channel.favorite = if (nowFavorite) 1 else 0
        }
        val favoritesShown = fragment.isFavoritesMode() || groupId == fragment.favoritesGroupId2
        // The Favorites group's count (GroupCountCache, read by the group rows) follows the change.
        GroupCountCache.refreshFavoritesCount(fragment.sessionManager.activeUserId, fragment.playlistId, fragment.database)
        val favoritesListed = GroupCountCache.getGroupCount(fragment.favoritesGroupId2) > 0
        fragment.mainHandler.post {
            if (!fragment.isAdded) return@post
            // The first favourite brings the Favorites group, the last takes it away: the group list is read again.
            if (favoritesListed != (fragment.channelGroupAdapter?.groups?.any { it.id == fragment.favoritesGroupId2 } == true)) {
                // Favourites shown and gone: the saved -999 would reopen them, the guide moves to a group it lists.
                if (favoritesShown && !favoritesListed) fragment.sessionManager.saveLastLiveGroupId(fragment.playlistId, -1L)
                fragment.loadGroups(fragment.view)
                return@post
            }
            fragment.channelGroupAdapter?.notifyDataSetChanged()
            if (favoritesShown) fragment.reloadActiveGroup() else fragment.refreshGroupCounts()
        }
    }
}
