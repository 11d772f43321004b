/*
 * Reads one group's program count for a playlist from the EPG DAO's observed flow, passing query
 * and filter, and waits through firstMatching for a non-null emission.
 */
package app.ui

import app.flow.firstMatching
import com.albevo.wave_iptv.EpgFragment

class GroupProgramCount(private val fragment: EpgFragment,
    private val groupId: Long,
    private val playlistId: Long,
    private val query: String,
    private val filter: String) {
    suspend fun execute() =
        fragment.database.epgDao().observeProgramCountForGroup(query, filter, groupId, playlistId)
            .firstMatching { it != null }
}
