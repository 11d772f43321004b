/*
 * Loads the channels of the fragment's current group and stores them in ChannelCache, choosing the
 * query by session and group lookup state.
 */
package app.ui

import android.content.Context
import android.util.Log
import app.auth.SessionManager
import com.albevo.wave_iptv.EpgFragment

/**
 * Suspending: refresh the channel cache for the fragment's current group.
 */
class ChannelCacheRefresher(
	private val context: Context,
	private val fragment: EpgFragment,
) {
	suspend fun run() {
		val sm = SessionManager.getInstance(context)
		val userId = sm.getActiveUserId()
		val playlistId = sm.getActivePlaylistId()
		// The name-only DAO query is used both when the session has no user or playlist (-1) and
		// when the group name is not found in the active playlist; only a resolved group goes
		// through fetchChannelsForGroup with its id.
		val channels =
			if (userId == -1L || playlistId == -1L) {
				Log.w(
					"EpgFragment",
					"refreshChannelCache: Session invalide (userId=$userId, playlistId=$playlistId)",
				)
				val channelDao = fragment.database.getChaineTVDao()
				channelDao.getChannelsByGroupName(fragment.currentGroupName)
			} else {
				// Récupérer le groupe depuis son nom
				val groupDao = fragment.database.getGroupDao()
				val groupEntity = groupDao.getGroupByName(playlistId, fragment.currentGroupName)

				if (groupEntity == null) {
					Log.w(
						"EpgFragment",
						"refreshChannelCache: Groupe '${fragment.currentGroupName}' non trouvé dans la playlist $playlistId, utilisation de l'ancienne méthode",
					)
					val channelDao = fragment.database.getChaineTVDao()
					channelDao.getChannelsByGroupName(fragment.currentGroupName)
				} else {
					fragment.fetchChannelsForGroup(userId, playlistId, groupEntity.id, groupEntity)
				}
			}
		// Every branch ends here, so the cache is set even on the fallback paths.
		ChannelCache.setChannels(channels)
	}
}
