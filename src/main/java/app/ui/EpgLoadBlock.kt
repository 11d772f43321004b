package app.ui

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Favourite toggle of a guide channel (options popup): the channel leaves the favourites when it
 * was one, else joins them; the guide is then reloaded if it shows the favourites.
 */
class EpgLoadBlock(
    private val fragment: EpgFragment,
    private val isFavorite: Boolean,
    private val startMillis: Long,
    private val endMillis: Long,
    private val channelId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dao = fragment.channelDao ?: fragment.database?.getChaineTVDao() ?: return
        val playlistId = fragment.sessionManager.activePlaylistId
        val userId = fragment.sessionManager.activeUserId
        dao.updateFavorite(channelId.toLong(), playlistId, userId, !isFavorite)
        withContext(Dispatchers.Main) {
            if (fragment.isAdded && fragment.favoritesContext) {
                fragment.clearGroupChannelsCache("favoriteToggle")
                fragment.requestProgramGuide(fragment.selectedDate)
            }
        }
    }
}
