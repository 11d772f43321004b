package app.customgroup

import app.dao.SerieDaoImpl

/**
 * Removes from a custom group every item of a category (of one content type) whose key is among
 * the group's member keys. Returns how many items were removed.
 */
class RemoveBulkCountQuery {
    fun run(
        repo: SerieDaoImpl,
        userId: Long,
        categoryId: Long,
        groupId: Long,
        memberKeys: Set<GroupKey>
    ): Int {
        var removed = 0
        val type = repo.database.getGroupDao().findById(categoryId)?.type ?: return 0
        for (entry in repo.getCategoryContent(userId, null, type, categoryId)) {
            val key = KeyNormalizer(GroupKey(entry.type, entry.id, entry.playlistId))
            if (key !in memberKeys) continue
            repo.setContentSelected(groupId, entry.type, entry.id, entry.playlistId, false)
            removed++
        }
        return removed
    }
}
