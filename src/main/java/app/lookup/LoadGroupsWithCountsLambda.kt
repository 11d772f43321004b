/*
 * Loads the user's custom groups for one playlist and type, and pairs each one with two totals
 * from the custom entry DAO in a GroupSummary.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao

class LoadGroupsWithCountsLambda(
    val repo: SerieDaoImpl,
    val userId: Long,
    val playlistId: Long,
    val type: String,
) {
    suspend fun invoke(): List<GroupSummary> {
        val groups =
            (repo.keysetName as GroupDao)
                .getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, type)
        // Each group costs two more count queries, one for custom entries and one for original
        // entries, so N groups run 2N queries after the list read.
        return groups.map { group ->
            GroupSummary(
                group = group,
                customTotal =
                    (repo.insertAdapter as CustomGroupEntryDao)
                        .countCustomEntries(group.id),
                originalTotal =
                    (repo.insertAdapter as CustomGroupEntryDao)
                        .countOriginalEntries(group.id),
            )
        }
    }
}
