/*
 * Works out the channel id and group id to use for fullscreen, starting from the values held in
 * the two refs. With an active session, it may take the group from the channel's database row. If
 * no channel id is known, it looks up the channel by the schedule's id string within the playlist.
 * Any exception returns the original ref values, dropping partial results.
 */
package app.ui

import android.util.Log
import app.auth.SessionManager
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import java.util.concurrent.Callable

private class FullscreenLookupTask(
	private val channelIdRef: Ref.ObjectRef<Int?>,
	private val groupIdRef: Ref.ObjectRef<Long?>,
	private val session: SessionManager,
	private val useDatabaseLookup: Boolean,
	private val fragment: EpgFragment,
	private val schedule: ProgramEntry,
) : Callable<Pair<Int?, Long?>> {
	override fun call(): Pair<Int?, Long?> {
		var finalChannelId = channelIdRef.element
		var finalGroupId = groupIdRef.element
		try {
			val userId = session.getActiveUserId()
			val playlistId = session.getActivePlaylistId()

			// With userId or playlistId at -1, no lookup runs and the ref values come back as they
			// were.
			if (userId != -1L && playlistId != -1L) {
				if (useDatabaseLookup) {
					val currentChannelId = finalChannelId
					if (currentChannelId != null) {
						val channelEntity =
							fragment.database.getChaineTVDao().findById(
								currentChannelId,
								userId,
								playlistId,
							)
						if (channelEntity != null && channelEntity.sourceId != null) {
							finalGroupId = channelEntity.sourceId
						}
					}
				}

				if (finalChannelId == null) {
					val lookupId = schedule.id.toString()
					if (lookupId.isNotBlank()) {
						val entityById =
							fragment.database.getChaineTVDao().findByTvgIdInPlaylist(
								userId,
								playlistId,
								lookupId,
							)
						if (entityById != null) {
							finalChannelId = entityById.id
							// A group already set to a positive id is kept; null, 0 or a negative
							// id is replaced, so group 0 becomes the found entity's sourceId.
							if (finalGroupId == null || finalGroupId <= 0) {
								finalGroupId = entityById.sourceId
							}
						} else {
							Log.w(
								"com.albevo.wave_iptv.EpgFragment",
								"switchToFullscreen: Impossible de trouver l'entité via tvgId/id string: $lookupId dans la playlist $playlistId",
							)
						}
					} else {
						Log.w("com.albevo.wave_iptv.EpgFragment", "switchToFullscreen: ID du schedule est null")
					}
				}
			}
		} catch (e: Exception) {
			Log.e(
				"com.albevo.wave_iptv.EpgFragment",
				"switchToFullscreen: Erreur lors de la récupération des infos de chaîne/groupe",
				e,
			)
			return channelIdRef.element to groupIdRef.element
		}

		return finalChannelId to finalGroupId
	}
}
