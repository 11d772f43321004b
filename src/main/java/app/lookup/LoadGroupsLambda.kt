/*
 * Returns the user's custom groups for one playlist and type straight from the group DAO, typed
 * only as Any?.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.GroupDao

class LoadGroupsLambda(
    val repo: SerieDaoImpl,
    val userId: Long,
    val playlistId: Long,
    val type: String,
) {
    suspend fun invoke(): Any? = (repo.keysetName as GroupDao).getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, type)
}
