/*
 * Runs CreateCustomGroupCallable as one database transaction, so reading the orders, the insert
 * and the fallback lookup happen together, and returns its group.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.GroupEntity

class CreateCustomGroupLambda(
    val repo: SerieDaoImpl,
    val userId: Long,
    val playlistId: Long,
    val type: String,
    val name: String?,
    val accentColor: String,
) {
    suspend fun invoke(): GroupEntity =
        (repo.database as AppDatabase).runInTransaction(
            CreateCustomGroupCallable(repo, userId, playlistId, type, name, accentColor),
        )
}
