package app.ui

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspending: loads the group's channels, maps them to list items and
 * applies them on the main thread.
 */
internal class ChannelListLoader(
	private val fragment: EpgFragment,
	private val playlistId: Long,
	private val groupId: Long,
	private val sessionId: Long,
	private val mode: LocalDate,
) {
	/**
	 * Only the apply step switches to Main; the favorites query and item mapping run on the
	 * caller's dispatcher.
	 */
	suspend fun run() {
		val favorites = fragment.database.getChaineFavoriteDao().getFavoriteChannels(playlistId, groupId)
		val items = favorites.map { EpgFragment.buildChannelItem(it) }
		withContext(Dispatchers.Main) {
			ChannelListApplier(fragment, sessionId, mode, items).run()
		}
	}

	/** Same as run(); EpgLoadCoroutine starts the load this way. */
	suspend operator fun invoke() = run()
}
