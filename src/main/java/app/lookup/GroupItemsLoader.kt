/*
 * Lists the items of one content type in one group for one user. The playlist comes from the group
 * row, else from the caller's fallback; with neither, the result is empty and no item query runs.
 * Each branch caps the DAO result at 4000 rows and maps the rows to ContentItems, resolving group
 * names through a cache created per call; any type other than SERIE, VOD or LIVE returns an empty
 * list. GroupItemsLoader passes its fields to loadGroupItems unchanged.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Loads up to 4000 content items of one type for a group, resolving playlist names and
 * caching resolved group names per group id.
 */
internal suspend fun loadGroupItems(
    database: AppDatabase,
    groupId: Long,
    fallbackPlaylistId: Long?,
    contentType: String,
    userId: Long
): List<ContentItem> {
    // Example: group found with playlistId 7 and fallback 3 gives 7; group missing, or found with
    // a null playlistId, and fallback 3 gives 3; neither present returns emptyList().
    val playlistId = database.getGroupDao().findById(groupId)?.playlistId
        ?: fallbackPlaylistId ?: return emptyList()
    return when (contentType) {
        "SERIE" -> {
            val gc = mutableMapOf<Long, String?>()
            // take(4000) runs after the DAO returns, so the whole list is loaded before it is
            // trimmed.
            database.getSerieDao()
                .getSeriesByGroupId(userId, playlistId, groupId)
                .take(4000)
                .map { s ->
                    ContentItem(s.seriesId, s.addedAt, database.getPlaylistDao().getPlaylist(s.addedAt)?.getName(), s.imdbId ?: s.title ?: "Serie ${s.seriesId}", s.genre, s.tvgId ?: s.rating, "SERIE", s, SerieDaoImpl.resolveGroupName(database, s.lastWatchedAt, s.groupTitle, gc))
                }
        }
        "VOD" -> {
            val gc = mutableMapOf<Long, String?>()
            database.getFilmDao()
                .getFilmsByGroupId(userId, playlistId, groupId)
                .take(4000)
                .map { f ->
                    ContentItem(f.localId, f.durationMs, database.getPlaylistDao().getPlaylist(f.durationMs)?.getName(), f.name, f.plot, f.backdropUrl ?: f.duration, "VOD", f, SerieDaoImpl.resolveGroupName(database, f.playlistKey, f.getGroupName(), gc))
                }
        }
        "LIVE" -> {
            val gc = mutableMapOf<Long, String?>()
            database.getChaineTVDao()
                .getChannelsByGroupId(userId, playlistId, groupId)
                .take(4000)
                .map { chaine ->
                    val canonicalGroupName = if (chaine.sourceId != null) {
                        // getOrPut recomputes when the stored name is null, so an unresolved
                        // source id is looked up again each time it appears.
                        gc.getOrPut(chaine.sourceId) {
                            database.getGroupDao().findById(chaine.sourceId)?.let { group ->
                                group.customName ?: group.originalName
                            }
                        }
                    } else null
                    // Unlike loadContentTypeItems, a null resolved name falls back to the
                    // channel's own groupName.
                    ContentItem(chaine.id, chaine.endTime, database.getPlaylistDao().getPlaylist(chaine.endTime)?.getName(), chaine.name ?: chaine.customName, chaine.groupName, chaine.logoUrl, "LIVE", chaine, canonicalGroupName ?: chaine.groupName)
                }
        }
        else -> emptyList()
    }
}

/** The loader as a block for withContext; the trailing continuation argument is unused. */
class GroupItemsLoader(
    private val database: AppDatabase,
    private val groupId: Long,
    private val fallbackPlaylistId: Long?,
    private val contentType: String,
    private val userId: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> List<ContentItem> {
    override suspend fun invoke(scope: CoroutineScope): List<ContentItem> =
        loadGroupItems(database, groupId, fallbackPlaylistId, contentType, userId)
}
