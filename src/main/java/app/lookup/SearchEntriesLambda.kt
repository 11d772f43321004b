/*
 * Runs a text search over one content type and maps each hit to a ContentItem. vectorParameterName
 * picks the branch: "SERIE" searches series, "LIVE" searches TV channels, and any other value
 * searches films tagged "VOD". A non-null graphiteLabelName switches each branch to a DAO method
 * that takes it as an extra argument. Every row gets its playlist name looked up. Group names come
 * from a per-call map: the LIVE branch fills it itself, and the other two pass it to
 * resolveGroupName.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase
import app.sync.StringUtils
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.SerieEntity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing a suspend function of CoroutineScope lets an instance be passed where a coroutine
 * block is expected; the scope argument is never read.
 */
class SearchEntriesLambda(
    private val graphiteURI: String,
    private val vectorParameterName: String,
    private val graphiteLabelName: Long?,
    private val daos: AppDatabase,
    private val collectTimeRange: Long,
    private val iterator: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> ArrayList<ContentItem> {
    override suspend fun invoke(scope: CoroutineScope): ArrayList<ContentItem> {
        // The search text is trimmed before the "%" wrapping, so surrounding spaces never reach
        // the DAO pattern.
        val pattern = StringUtils.wrap("%", graphiteURI.trim(), "%")

        // The comparison is exact and case-sensitive, so "serie" falls through to the film branch.
        return if (vectorParameterName == "SERIE") {
            val groupByEntryName = LinkedHashMap<Long, String?>()
            // When graphiteLabelName is null, the overload without it is used, and iterator and
            // collectTimeRange move to a different argument order.
            val pageIt = if (graphiteLabelName != null) {
                @Suppress("UNCHECKED_CAST")
                (daos.getSerieDao().findByNameFilter(pattern, collectTimeRange, iterator, graphiteLabelName) as ArrayList<SerieEntity>)
            } else {
                daos.getSerieDao().findByGroupAndTitle(iterator, pattern, collectTimeRange)
            }
            val out = ArrayList<ContentItem>(pageIt.count())
            for (s in pageIt) {
                val seriesId = s.seriesId
                val playlistId = s.addedAt
                // The playlist lookup is not cached, so N hits cost N playlist queries; an unknown
                // playlist leaves the name null.
                val playlistName = daos.getPlaylistDao().getPlaylist(playlistId)?.name
                // Falls back from imdbId to title to a default built from seriesId with the prefix
                // "Serie ".
                val name = s.imdbId ?: s.title ?: StringUtils.defaultName(s.seriesId, "Serie ")
                val overview = s.genre
                val posterK = s.tvgId ?: s.rating
                val groupOrNull =
                    SerieDaoImpl.resolveGroupName(daos, s.lastWatchedAt, s.groupTitle, groupByEntryName)
                out.add(
                    ContentItem(
                        seriesId, playlistId, playlistName, name, overview, posterK, "SERIE", s,
                        groupOrNull
                    )
                )
            }
            out
        } else if (vectorParameterName == "LIVE") {
            val groupByNameCache = LinkedHashMap<Long, String?>()
            val pageIt = if (graphiteLabelName != null) {
                @Suppress("UNCHECKED_CAST")
                (daos.getChaineTVDao().findByTvgKey(pattern, collectTimeRange, iterator, graphiteLabelName) as ArrayList<ChaineTVEntity>)
            } else {
                daos.getChaineTVDao().findByNameGroup(iterator, pattern, collectTimeRange)
            }
            val mapped = pageIt.map { c ->
                val gid = c.sourceId
                // A channel with a null sourceId gets no group name. A stored null reads the same
                // as a missing key, so an id whose group has no name is queried again each time it
                // appears.
                val gname = gid?.let { id ->
                    groupByNameCache[id] ?: run {
                        val g = daos.getGroupDao().findById(id)
                        // customName takes precedence over originalName; a missing group yields
                        // null.
                        val n = g?.let { x -> x.customName ?: x.originalName }
                        groupByNameCache[id] = n
                        n
                    }
                }
                val playlistId = c.endTime
                val playlistName = daos.getPlaylistDao().getPlaylist(playlistId)?.name
                // The display name prefers name over customName. groupName and logoUrl fill the
                // fifth and sixth positions, which the series branch fills with genre and poster.
                ContentItem(
                    c.id,
                    playlistId,
                    playlistName,
                    c.name ?: c.customName,
                    c.groupName,
                    c.logoUrl,
                    "LIVE",
                    c,
                    gname
                )
            }
            // Copies the mapped list into an ArrayList to match the declared return type.
            ArrayList(mapped)
        } else {
            val groupById = LinkedHashMap<Long, String?>()
            val pageIt = if (graphiteLabelName != null) {
                daos.getFilmDao().listBySearch(pattern, collectTimeRange, iterator, graphiteLabelName)
            } else {
                daos.getFilmDao().listByGenre(iterator, pattern, collectTimeRange)
            }
            val out = ArrayList<ContentItem>(pageIt.count())
            for (f in pageIt) {
                val localId = f.localId
                val playlistId = f.durationMs
                val playlistName = daos.getPlaylistDao().getPlaylist(playlistId)?.name
                val title = f.name
                val subtitle = f.plot
                // The cover prefers backdropUrl and falls back to duration when it is null.
                val coverUrl = f.backdropUrl ?: f.duration
                val folderOrNull =
                    SerieDaoImpl.resolveGroupName(daos, f.playlistKey, f.groupName, groupById)
                // Each film row is tagged "VOD", whatever value other than "SERIE" or "LIVE"
                // selected this branch.
                out.add(
                    ContentItem(
                        localId, playlistId, playlistName, title, subtitle, coverUrl, "VOD", f,
                        folderOrNull
                    )
                )
            }
            out
        }
    }
}
