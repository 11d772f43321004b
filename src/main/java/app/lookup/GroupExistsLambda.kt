/*
 * Passes the user, playlist, group, type and the Long held in name straight to
 * repo.addToCustomGroup and returns its Boolean.
 */
package app.lookup

import app.dao.SerieDaoImpl

class GroupExistsLambda(
    val repo: SerieDaoImpl,
    val userId: Long,
    val playlistId: Long,
    val groupId: Long,
    val type: String,
    val name: Long,
) {
    suspend fun invoke(): Boolean =
        repo.addToCustomGroup(userId, playlistId, groupId, type, name)
}
