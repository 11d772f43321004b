package app.customgroup

import app.dao.SerieDaoImpl

/**
 * Adds every item of a category (of one content type) to a custom group, skipping the keys given
 * as already in the group. Returns how many items were added.
 */
class AddBulkCountQuery {
    fun run(
        repo: SerieDaoImpl,
        userId: Long,
        categoryId: Long,
        type: String,
        groupId: Long,
        excludeKeys: Set<GroupKey>
    ): Int {
        var added = 0
        for (entry in repo.getCategoryContent(userId, null, type, categoryId)) {
            val key = KeyNormalizer(GroupKey(entry.type, entry.id, entry.playlistId))
            if (key in excludeKeys) continue
            if (repo.addToCustomGroup(groupId, userId, entry.playlistId, entry.type, entry.id)) added++
        }
        return added
    }
}
