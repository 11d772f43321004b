/*
 * Supplies one write statement to Room's SharedSQLiteStatement, which calls createQuery to compile
 * it and then reuses the compiled statement. queryId is fixed at construction, so each instance
 * stands for a single query. Callers bind the ? placeholders in the order they appear in the
 * chosen string.
 */
package app.ui;

/**
 * Requêtes SQL d'écriture partagées, choisies selon l'identifiant de requête.
 */
public final class SqlStatementProvider extends androidx.room.SharedSQLiteStatement {
    public final int queryId;

    public SqlStatementProvider(androidx.room.RoomDatabase database, int queryId) {
        super(database);
        this.queryId = queryId;
    }

    @Override
    public final String createQuery() {
        // Ids 0 to 28 map to their own statements; any other id, negatives included, falls to the
        // default delete by sourceId.
        switch (queryId) {
            case 0:
                return "UPDATE series SET groupe = ? WHERE groupe = ?";
            case 1:
                return "DELETE FROM series WHERE userId = ? AND playlistId = ?";
            case 2:
                return "UPDATE series SET isWatched = ? WHERE nomSerie = ?";
            case 3:
                return "UPDATE series SET episodeDuration = ? WHERE id = ?";
            case 4:
                return "UPDATE series SET episodeProgress = ? WHERE id = ?";
            case 5:
                return "UPDATE series SET group_order = ? WHERE groupe = ?";
            case 6:
                // No placeholders: resets isWatched on every series row of every user and
                // playlist.
                return "UPDATE series SET isWatched = 0";
            case 7:
                return "UPDATE series SET isWatched = 0 WHERE userId = ? AND playlistId = ?";
            case 8:
                // Favorites are soft-deleted: isDeleted and dirty are set, and updatedAt becomes
                // epoch milliseconds. strftime('%s','now') gives seconds, so 1700000000 s is
                // stored as 1700000000000.
                return "UPDATE chaine_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            case 9:
                return "UPDATE chaine_favorites SET displayOrder = ?, updatedAt = (strftime('%s','now') * 1000), dirty = 1 WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            case 10:
                // Clears the custom order of every favorite for one user and playlist and marks
                // each row dirty.
                return "UPDATE chaine_favorites SET displayOrder = NULL, updatedAt = (strftime('%s','now') * 1000), dirty = 1 WHERE userId = ? AND playlistId = ?";
            case 11:
                return "UPDATE chaine_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 12:
                // last_checked is written as CURRENT_TIMESTAMP text in UTC, the same format
                // datetime('now', '-30 days') produces in id 16, so that text comparison orders by
                // time.
                return "UPDATE content_hashes SET hash = ?, last_checked = CURRENT_TIMESTAMP WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 13:
                return "DELETE FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 14:
                return "DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
            case 15:
                return "DELETE FROM content_hashes WHERE user_id = ? AND playlist_id = ?";
            case 16:
                return "DELETE FROM content_hashes WHERE last_checked < datetime('now', '-30 days')";
            case 17:
                return "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ? AND contentType = ?";
            case 18:
                return "DELETE FROM continue_watching WHERE userId = ?";
            case 19:
                return "DELETE FROM custom_group_entries WHERE groupId = ?";
            case 20:
                return "DELETE FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND contentId = ? AND playlistId = ?";
            case 21:
                return "UPDATE custom_group_entries SET position = ? WHERE id = ?";
            case 22:
                return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND localChannelId = ?";
            case 23:
                return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?";
            case 24:
                // Four placeholders: userId and playlistId are bound twice, once to pick the
                // overrides to delete and once for the subquery of sources still listed.
                return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND preferredSourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ?)";
            case 25:
                // Drops overrides whose local channel no longer exists for the same user and
                // playlist.
                return "DELETE FROM epg_channel_source_override AS o WHERE o.userId = ? AND o.playlistId = ? AND NOT EXISTS (SELECT 1 FROM chaines_tv c WHERE c.id = o.localChannelId AND c.userId = o.userId AND c.playlistId = o.playlistId)";
            case 26:
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ?";
            case 27:
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ?";
            case 28:
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ? AND sourceId = ?";
            default:
                return "DELETE FROM epg_manual_channel_map WHERE sourceId = ?";
        }
    }
}
