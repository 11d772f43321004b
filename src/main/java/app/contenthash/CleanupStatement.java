/*
 * Supplies the fixed SQL text for one of thirty Room shared statements, chosen by the index given
 * at construction. The statements cover cleanup deletes, soft deletes and field updates across EPG
 * mappings, progress, groups, favorites, parental codes and playlists. Room compiles the string
 * from createQuery and reuses it between acquire and release, so an instance always stands for one
 * query. Callers bind parameters in the order the question marks appear.
 */
package app.contenthash;

import androidx.room.SharedSQLiteStatement;

import androidx.room.RoomDatabase;

public final class CleanupStatement extends SharedSQLiteStatement {
    /**
     * Fixed at construction; values 0 to 28 pick a matching case, and any other value, negatives
     * included, falls to the default playlist delete.
     */
    public final int queryIndex;

    public CleanupStatement(RoomDatabase database, int i) {
        super(database);
        this.queryIndex = i;
    }

    @Override
    public final String createQuery() {
        switch (this.queryIndex) {
            case 0:
                // Bind userId, playlistId, userId, playlistId; removes manual channel mappings
                // whose sourceId is no longer among that playlist's EPG sources.
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND sourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ?)";
            case 1:
                // Drops mappings whose localChannelId has no chaines_tv row with the same user and
                // playlist.
                return "DELETE FROM epg_manual_channel_map AS m WHERE m.userId = ? AND m.playlistId = ? AND NOT EXISTS (SELECT 1 FROM chaines_tv c WHERE c.id = m.localChannelId AND c.userId = m.userId AND c.playlistId = m.playlistId)";
            case 2:
                // updatedAt becomes epoch milliseconds computed inside SQLite, lastWatchedDate
                // gets the text timestamp, and isDeleted = 0 revives a soft-deleted row.
                return "UPDATE episode_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 3:
                return "UPDATE episode_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 4:
                // Unlike the next case, the caller binds updatedAt, so the stored time need not
                // match the database clock.
                return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 5:
                return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ?";
            case 6:
                return "UPDATE film_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 7:
                return "UPDATE film_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 8:
                return "DELETE FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 9:
                return "DELETE FROM film_progress WHERE userId = ?";
            case 10:
                // The IS NULL test is needed because type != ? yields NULL rather than true for a
                // NULL type; rows already holding the value are skipped, so the affected count is
                // 0 when nothing changes.
                return "UPDATE groups SET type = ? WHERE id = ? AND (type IS NULL OR type != ?)";
            case 11:
                // Seven bindings: playlistId, then playlistId and userId for films, series and
                // chaines_tv in turn. The groupId IS NOT NULL filters matter because one NULL in a
                // NOT IN list makes the test NULL and no group would be deleted; custom groups are
                // always kept.
                return "DELETE FROM groups WHERE playlistId = ?   AND isCustom = 0   AND id NOT IN (     SELECT DISTINCT groupId FROM films WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM series WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM chaines_tv WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL   )";
            case 12:
                return "UPDATE groups SET displayOrder = ? WHERE id = ?";
            case 13:
                return "UPDATE groups SET isVisible = ? WHERE id = ?";
            case 14:
                return "UPDATE groups SET customName = ? WHERE id = ?";
            case 15:
                return "UPDATE groups SET accentColor = ? WHERE id = ?";
            case 16:
                return "UPDATE groups SET isCustom = ? WHERE id = ?";
            case 17:
                return "DELETE FROM groups WHERE playlistId = ?";
            case 18:
                return "DELETE FROM group_locks WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 19:
                return "DELETE FROM group_visibility WHERE userId = ? AND groupId = ?";
            case 20:
                return "DELETE FROM group_visibility WHERE userId = ?";
            case 21:
                return "UPDATE movie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND movieId = ?";
            case 22:
                return "UPDATE movie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 23:
                // Setting a new PIN also resets failedAttempts to 0.
                return "UPDATE parental_codes SET pinCode = ?, isActive = ?, failedAttempts = 0, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
            case 24:
                return "UPDATE parental_codes SET isActive = ?, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
            case 25:
                return "UPDATE parental_codes SET failedAttempts = failedAttempts + 1 WHERE userId = ?";
            case 26:
                return "UPDATE parental_codes SET failedAttempts = 0 WHERE userId = ?";
            case 27:
                // With playlistId 2 and userOwnerId 5, playlist 2 of user 5 gets isActive 1 and
                // each other playlist of that user gets 0; a playlistId the user does not own
                // leaves all of them at 0.
                return "UPDATE playlists SET isActive = CASE WHEN playlistId = ? THEN 1 ELSE 0 END WHERE userOwnerId = ?";
            case 28:
                return "DELETE FROM playlists WHERE playlistId = ?";
            default:
                return "DELETE FROM playlists WHERE userOwnerId = ?";
        }
    }
}
