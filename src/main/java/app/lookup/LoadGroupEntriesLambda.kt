/*
 * Reads the stored entries of one custom group and maps each to a GroupEntryItem with its content
 * id, playlist id and content type, keeping the DAO's order.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.CustomGroupEntryDao

class LoadGroupEntriesLambda(
    val repo: SerieDaoImpl,
    val groupId: Long,
) {
    suspend fun invoke(): List<GroupEntryItem> =
        (repo.insertAdapter as CustomGroupEntryDao)
            .getEntriesForGroup(groupId)
            .map { entry -> GroupEntryItem(entry.contentId, entry.playlistId, entry.contentType) }
}
