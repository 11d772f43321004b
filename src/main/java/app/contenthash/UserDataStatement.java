/*
 * Supplies the SQL text for one of thirty Room shared statements, selected by the index passed to
 * the constructor. They cover playlist timestamps, EPG sources, sync mappings, reminders, series
 * favorites and progress, users and watch history. Room compiles the string returned by
 * createQuery and reuses the statement between acquire and release, so an instance always runs the
 * same query, with parameters bound in question-mark order.
 */
package app.contenthash;

import androidx.room.SharedSQLiteStatement;

import androidx.room.RoomDatabase;

public final class UserDataStatement extends SharedSQLiteStatement {
    /**
     * Values 0 to 28 select a case; any other value gives the default episode-history delete.
     */
    public final int queryIndex;

    public UserDataStatement(RoomDatabase database, int i) {
        super(database);
        this.queryIndex = i;
    }

    @Override
    public final String createQuery() {
        switch (this.queryIndex) {
            case 0:
                return "UPDATE playlists SET lastUpdateDate = ? WHERE playlistId = ?";
            case 1:
                return "DELETE FROM playlist_epg_source WHERE sourceId = ?";
            case 2:
                return "DELETE FROM playlist_epg_source WHERE userId = ? AND playlistId = ?";
            case 3:
                return "DELETE FROM playlist_sync_mapping WHERE playlistId = ?";
            case 4:
                // No WHERE clause: removes every sync mapping for all playlists.
                return "DELETE FROM playlist_sync_mapping";
            case 5:
                return "UPDATE reminders SET isActive = 0 WHERE id = ?";
            case 6:
                return "DELETE FROM reminders WHERE id = ?";
            case 7:
                return "DELETE FROM reminders WHERE id = ? AND userId = ?";
            case 8:
                return "DELETE FROM reminders WHERE userId = ?";
            case 9:
                return "DELETE FROM reminders WHERE userId = ? AND playlistId = ?";
            case 10:
                // Only inactive reminders are purged; active ones scheduled before the bound time
                // remain.
                return "DELETE FROM reminders WHERE isActive = 0 AND scheduledAt < ?";
            case 11:
                return "UPDATE reminders SET isActive = ? WHERE id = ? AND userId = ?";
            case 12:
                return "UPDATE serie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 13:
                return "UPDATE serie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 14:
                return "UPDATE serie_progress SET lastSeasonWatched = ?, lastEpisodeWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 15:
                return "UPDATE serie_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 16:
                return "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 17:
                return "DELETE FROM serie_progress WHERE userId = ?";
            case 18:
                return "UPDATE users SET last_active_at = CURRENT_TIMESTAMP WHERE userId = ?";
            case 19:
                return "DELETE FROM users WHERE userId = ?";
            case 20:
                // Keeps only the SERIE history row whose id is bound last and deletes every other
                // row for the same content.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId = ? AND id != ?";
            case 21:
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 22:
                // Same as the previous case except dirty is set to 0, so the row is soft-deleted
                // without being marked changed.
                return "UPDATE watch_history SET isDeleted = 1, dirty = 0, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 23:
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ?";
            case 24:
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 25:
                // The bound day count is spliced into a date modifier: binding 30 gives
                // DATE('now', '-30 days'); rows already soft-deleted are left alone.
                return "DELETE FROM watch_history WHERE watchedAt < DATE('now', '-' || ? || ' days') AND isDeleted = 0";
            case 26:
                // Film ids are cast to text so they compare with contentId in text form; bind
                // userId and playlistId for the outer query, then again for the subquery.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'MOVIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM films WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 27:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM series WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 28:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM chaines_tv WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            default:
                // Five bindings: userId and playlistId for history, then userId, playlistId and
                // the series id for episodes; ids are compared without a cast, unlike the MOVIE,
                // SERIE and LIVE cases.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'EPISODE' AND contentId IN (SELECT id FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?)";
        }
    }
}
