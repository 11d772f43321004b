/*
 * Builds the ContentItem list for one content type: "SERIE" and "LIVE" use their own DAO, and any
 * other string falls through to the film DAO. Each branch picks its query by whether a playlist is
 * selected, maps every row to a ContentItem, looks up a playlist name per row and resolves a group
 * name through a cache map created fresh for each call. ContentTypeLoader passes its constructor
 * values to loadContentTypeItems unchanged.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Loads content items for a given type (SERIE/LIVE, any other type loads VOD), limited to 40
 * items of the selected playlist when one is selected.
 */
internal suspend fun loadContentTypeItems(
    userId: Long,
    database: AppDatabase,
    selectedNavPlaylistId: Long?,
    contentType: String
): List<ContentItem> {
    return when (contentType) {
        "SERIE" -> {
            // Group-name cache passed to SerieDaoImpl.resolveGroupName for every row; it lives
            // only for this call, so nothing is reused between loads.
            val gc = mutableMapOf<Long, String?>()
            val rows = if (selectedNavPlaylistId != null) database.getSerieDao().getSeriesLimited(40, userId, selectedNavPlaylistId)
            else database.getSerieDao().getSeriesForUser(userId)
            // The title falls back from imdbId to title to "Serie <id>", so a row with both null
            // still gets a label; the playlist name is null whenever getPlaylist(s.addedAt)
            // returns null.
            rows.map { s -> ContentItem(s.seriesId, s.addedAt, database.getPlaylistDao().getPlaylist(s.addedAt)?.getName(), s.imdbId ?: s.title ?: "Serie ${s.seriesId}", s.genre, s.tvgId ?: s.rating, "SERIE", s, SerieDaoImpl.resolveGroupName(database, s.lastWatchedAt, s.groupTitle, gc)) }
        }
        "LIVE" -> {
            val gc = mutableMapOf<Long, String?>()
            // Neither LIVE query takes a count, so the 40 limit used by the other branches does
            // not apply here.
            val rows = if (selectedNavPlaylistId != null) database.getChaineTVDao().findByStartTime(userId, selectedNavPlaylistId)
            else database.getChaineTVDao().findByPlaylistId(userId)
            rows.map { chaine ->
                val canonicalGroupName = chaine.sourceId?.let { gid ->
                    gc.getOrPut(gid) {
                        database.getGroupDao().findById(gid)?.let { group ->
                            group.customName ?: group.originalName
                        }
                    }
                }
                ContentItem(chaine.id, chaine.endTime, database.getPlaylistDao().getPlaylist(chaine.endTime)?.getName(), chaine.name ?: chaine.customName, chaine.groupName, chaine.logoUrl, "LIVE", chaine, canonicalGroupName)
            }
        }
        else -> {
            val gc = mutableMapOf<Long, String?>()
            val rows = if (selectedNavPlaylistId != null) database.getFilmDao().listBySort(40, userId, selectedNavPlaylistId)
            else database.getFilmDao().listFavoritesByPlaylist(userId)
            // Rows are tagged "VOD" whatever contentType string reached this branch; the image
            // falls back from backdropUrl to duration.
            rows.map { f -> ContentItem(f.localId, f.durationMs, database.getPlaylistDao().getPlaylist(f.durationMs)?.getName(), f.name, f.plot, f.backdropUrl ?: f.duration, "VOD", f, SerieDaoImpl.resolveGroupName(database, f.playlistKey, f.getGroupName(), gc)) }
        }
    }
}

/** The loader as a block for withContext; the trailing continuation argument is unused. */
class ContentTypeLoader(
    private val userId: Long,
    private val database: AppDatabase,
    private val selectedNavPlaylistId: Long?,
    private val contentType: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> List<ContentItem> {
    override suspend fun invoke(scope: CoroutineScope): List<ContentItem> =
        loadContentTypeItems(userId, database, selectedNavPlaylistId, contentType)
}
