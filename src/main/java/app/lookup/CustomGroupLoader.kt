package app.lookup

import app.dao.SerieDaoImpl

/**
 * Loads the user's content items of a custom group, resolving playlist names and group names.
 * The group's own name is used as group name when it has one; otherwise LIVE channels fall back
 * to the channel's non-blank custom name and then to the name of the channel's source group.
 */
internal suspend fun loadCustomGroupItems(
    database: SerieDaoImpl,
    groupId: Long,
    userId: Long
): List<ContentItem> {
    // Entries are filtered to the user after all entries of the group are fetched.
    val entries = database.insertAdapter.getEntriesForGroup(groupId)
        .filter { it.userId == userId }
    // When the custom group has a name, it replaces every item's own group name.
    val customName = database.keysetName.findById(groupId)?.let { group ->
        group.customName ?: group.originalName
    }
    // This cache is shared by the SERIE and VOD entries.
    val gc = mutableMapOf<Long, String?>()
    return entries.mapNotNull { entry ->
        when (entry.contentType) {
            "SERIE" -> {
                // contentId is narrowed to Int. Entries whose row no longer exists are dropped by
                // mapNotNull.
                val s = database.masterKey.findOne(entry.contentId.toInt(), userId, entry.playlistId) ?: return@mapNotNull null
                ContentItem(
                    s.seriesId, s.addedAt,
                    database.dataStore.getPlaylist(s.addedAt)?.getName(),
                    s.imdbId ?: s.title ?: "Serie ${s.seriesId}",
                    s.genre, s.tvgId ?: s.rating, "SERIE", s,
                    customName ?: SerieDaoImpl.resolveGroupName(database, s.lastWatchedAt, s.getGroupOrDefault(), gc)
                )
            }
            "LIVE" -> {
                val chaine = database.autoMetadata.findFirstBy(entry.contentId.toInt(), userId, entry.playlistId) ?: return@mapNotNull null
                val canonicalGroupName = customName ?: run {
                    // A blank custom name counts as absent.
                    val displayName = chaine.customName?.takeIf { it.isNotBlank() }
                    displayName ?: run {
                        // A channel without sourceId is looked up under -1L rather than skipping
                        // the query.
                        val targetGroupId = chaine.sourceId ?: -1L
                        // This lookup bypasses gc, so it runs once per channel.
                        database.keysetName.findById(targetGroupId)?.let { grp -> grp.customName ?: grp.originalName }
                    }
                }
                ContentItem(
                    chaine.id, chaine.endTime,
                    database.dataStore.getPlaylist(chaine.endTime)?.getName(),
                    chaine.name ?: chaine.customName,
                    chaine.groupName, chaine.logoUrl, "LIVE", chaine,
                    canonicalGroupName
                )
            }
            "VOD" -> {
                val f = database.masterKeyUri.findByIdAndPlaylist(entry.contentId.toInt(), userId, entry.playlistId) ?: return@mapNotNull null
                ContentItem(
                    f.localId, f.durationMs,
                    database.dataStore.getPlaylist(f.durationMs)?.getName(),
                    f.nom, f.plot, f.backdropUrl ?: f.duration, "VOD", f,
                    customName ?: SerieDaoImpl.resolveGroupName(database, f.playlistKey, f.getGroupName(), gc)
                )
            }
            else -> null
        }
    }
}
