/*
 * Turns the ids into a set of Longs, which drops duplicates, and runs GroupIdsQuery over that set
 * in one transaction, returning its Int. An empty collection returns 0 without opening a
 * transaction.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase

class GroupIdsSuspendLambda(
    val ids: Collection<Number?>,
    val repo: SerieDaoImpl,
    val type: String,
    val playlistId: Long,
    val userId: Long,
    val groupId: Long,
) {
    suspend fun invoke(): Int =
        if (ids.isEmpty()) {
            0
        } else {
            // A null element throws NullPointerException here.
            val allIds = ids.map { it!!.toLong() }.toMutableSet()
            if (allIds.isEmpty()) {
                0
            } else {
                (repo.database as AppDatabase).runInTransaction(
                    GroupIdsQuery(type, repo, playlistId, allIds, userId, groupId),
                )
            }
        }
}
