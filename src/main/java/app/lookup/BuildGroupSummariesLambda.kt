/*
 * Builds per-group item counts for one content type, covering either the single playlist in
 * playlistFilter or every playlist of the user. invoke first resolves a list of playlist id and
 * name pairs. For each playlist it fetches that playlist's groups of the type and keeps the
 * visible, non-custom ones that are unowned or owned by userId. It counts films, series or
 * channels in each group through the matching DAO, and returns a GroupFilterEntry only for groups
 * whose count is above zero.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity

class BuildGroupSummariesLambda(
    val userId: Long,
    val repo: AppDatabase,
    val playlistFilter: Long?,
    val type: String,
) {
    suspend fun invoke(): List<GroupFilterEntry> {
        val playlistInfos: List<Pair<Long?, String?>> =
            if (playlistFilter != null) {
                val pl = repo.getPlaylistDao().getPlaylistById(playlistFilter)
                // The pair is kept even if getPlaylistById returns null, so the id is still
                // queried with a null playlistName.
                listOf(playlistFilter to pl?.name)
            } else {
                @Suppress("UNCHECKED_CAST")
                val playlists = repo.getPlaylistDao().getPlaylistsForUser(userId) as List<PlaylistEntity>
                if (playlists.isEmpty()) {
                    emptyList()
                } else {
                    playlists.map { it.playlistId to it.name }
                }
            }
        val summaries = mutableListOf<GroupFilterEntry>()
        for ((playlistId, playlistName) in playlistInfos) {
            val plId = playlistId!!
            val groups =
                repo.getGroupDao()
                    .getGroupsForPlaylistAndType(plId, type)
                    .filter { !it.isCustom && it.isVisible }
                    .filter { it.userId == null || it.userId == userId }
            for (group in groups) {
                val count =
                    when (type) {
                        "VOD" ->
                            repo.getFilmDao().countFilmsInGroup(userId, plId, group.id)

                        "SERIE" ->
                            repo.getSerieDao().countSeriesInGroup(userId, plId, group.id)

                        "LIVE" ->
                            repo.getChaineTVDao().countChannelsInGroup(userId, plId, group.id)

                        else -> 0
                    }
                if (count > 0) {
                    val name =
                        group.customName ?: group.originalName ?: group.categoryId ?: ""
                    summaries +=
                        GroupFilterEntry(
                            name = name,
                            count = count,
                            groupId = group.id,
                            playlistId = plId,
                            playlistName = playlistName,
                        )
                }
            }
        }
        return summaries
    }
}
