package app.lookup

import app.dao.SerieDaoImpl
import java.util.concurrent.Callable

/**
 * Adds the given content ids of one type and playlist to a custom group, inside the caller's
 * transaction. Returns how many were new to the group.
 */
class GroupIdsQuery(
    private val type: String,
    private val repo: SerieDaoImpl,
    private val playlistId: Long,
    private val ids: Set<Long>,
    private val userId: Long,
    private val groupId: Long
) : Callable<Int> {
    override fun call(): Int {
        var added = 0
        for (id in ids) {
            if (repo.addToCustomGroup(groupId, userId, playlistId, type, id)) added++
        }
        return added
    }
}
