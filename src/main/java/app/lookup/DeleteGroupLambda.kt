/*
 * Looks up the group by id and, if it exists, runs k_2 with the repository, id and group inside
 * one transaction; a missing id returns Unit without opening a transaction.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.GroupDao
import androidx.media3.exoplayer.video.k_2

class DeleteGroupLambda(
    val repo: SerieDaoImpl,
    val groupId: Long,
) {
    suspend fun invoke(): Unit? {
        val group = (repo.keysetName as GroupDao).findById(groupId)
        if (group == null) return Unit
        (repo.database as AppDatabase).runInTransaction(
            k_2(repo, groupId, group, 1),
        )
        return Unit
    }
}
