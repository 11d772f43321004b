package app.ui

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

/**
 * After a channel's favourite state changed (FavoriteToggleAction): the channel entity takes the
 * new state; the Favorites list shown reloads (the channel joined or left it), any other list only
 * redraws its rows and counts.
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
        fragment.mainHandler.post {
            if (!fragment.isAdded) return@post
            if (favoritesShown) fragment.reloadActiveGroup() else fragment.refreshGroupCounts()
        }
    }
}
