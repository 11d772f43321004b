/*
 * Turns the entries of one custom group into ContentItems for one user. Entries are fetched by
 * group, filtered to the user, and each is looked up in its type's DAO by content id, user and
 * playlist. Entries whose row is not found, or whose type is not SERIE, LIVE or VOD, are dropped.
 * The group's own name, computed once before the loop, overrides any per-item group name.
 * CustomGroupLoader passes its values to loadCustomGroupItems unchanged.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.AppDatabase
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the user's content items of a custom group, resolving playlist names and group names.
 * The group's own name is used as group name when it has one; otherwise LIVE channels fall back
 * to the channel's non-blank custom name and then to the name of the channel's source group.
 */
internal suspend fun loadCustomGroupItems(
    database: AppDatabase,
    groupId: Long,
    userId: Long
): List<ContentItem> {
    // The DAO is queried by group only, so ownership is enforced here: entries of other users in
    // the same group are discarded.
    val entries = database.getCustomGroupEntryDao().getEntriesForGroup(groupId)
        .filter { it.userId == userId }
    // Null when the group row is missing or both of its names are null; only then do the per-item
    // fallbacks below run.
    val customName = database.getGroupDao().findById(groupId)?.let { group ->
        group.customName ?: group.originalName
    }
    // One cache shared by the SERIE and VOD entries of this call; LIVE entries do not use it.
    val gc = mutableMapOf<Long, String?>()
    return entries.mapNotNull { entry ->
        when (entry.contentType) {
            "SERIE" -> {
                // return@mapNotNull null skips only this entry when no series matches, instead of
                // ending the whole load.
                val s = database.getSerieDao().findOne(entry.contentId.toInt(), userId, entry.playlistId) ?: return@mapNotNull null
                ContentItem(
                    s.seriesId, s.addedAt,
                    database.getPlaylistDao().getPlaylist(s.addedAt)?.getName(),
                    s.imdbId ?: s.title ?: "Serie ${s.seriesId}",
                    s.genre, s.tvgId ?: s.rating, "SERIE", s,
                    customName ?: SerieDaoImpl.resolveGroupName(database, s.lastWatchedAt, s.getGroupOrDefault(), gc)
                )
            }
            "LIVE" -> {
                val chaine = database.getChaineTVDao().findFirstBy(entry.contentId.toInt(), userId, entry.playlistId) ?: return@mapNotNull null
                val canonicalGroupName = customName ?: run {
                    // A blank custom name counts as absent, so an empty or whitespace-only name
                    // falls through to the source group.
                    val displayName = chaine.customName?.takeIf { it.isNotBlank() }
                    displayName ?: run {
                        // A channel with no source id is looked up under -1L instead of being
                        // skipped.
                        val targetGroupId = chaine.sourceId ?: -1L
                        database.getGroupDao().findById(targetGroupId)?.let { grp -> grp.customName ?: grp.originalName }
                    }
                }
                ContentItem(
                    chaine.id, chaine.endTime,
                    database.getPlaylistDao().getPlaylist(chaine.endTime)?.getName(),
                    chaine.name ?: chaine.customName,
                    chaine.groupName, chaine.logoUrl, "LIVE", chaine,
                    canonicalGroupName
                )
            }
            "VOD" -> {
                val f = database.getFilmDao().findByIdAndPlaylist(entry.contentId.toInt(), userId, entry.playlistId) ?: return@mapNotNull null
                ContentItem(
                    f.localId, f.durationMs,
                    database.getPlaylistDao().getPlaylist(f.durationMs)?.getName(),
                    f.name, f.plot, f.backdropUrl ?: f.duration, "VOD", f,
                    customName ?: SerieDaoImpl.resolveGroupName(database, f.playlistKey, f.getGroupName(), gc)
                )
            }
            else -> null
        }
    }
}

/** The loader as a block for withContext; the trailing continuation argument is unused. */
class CustomGroupLoader(
    private val database: AppDatabase,
    private val groupId: Long,
    private val userId: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> List<ContentItem> {
    override suspend fun invoke(scope: CoroutineScope): List<ContentItem> =
        loadCustomGroupItems(database, groupId, userId)
}
