package app.ui

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Favourite toggle of a guide channel (options popup): the channel leaves the favourites when it
 * was one, else joins them (FavoriteToggleAction, the favourites of the active profile and
 * playlist); the guide is then reloaded if it shows the favourites.
 */
class EpgLoadBlock(
    private val fragment: EpgFragment,
    private val isFavorite: Boolean,
    private val startMillis: Long,
    private val endMillis: Long,
    private val channelId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val channel = withContext(Dispatchers.Main) { fragment.channels.firstOrNull { it.id == channelId } } ?: return
        val groupId = if (fragment.isFavoritesMode()) fragment.favoritesGroupId2 else fragment.selectedGroupId
        FavoriteToggleAction(groupId, channelId.toLong(), fragment, PlaybackTarget(channel)).run()
    }
}
