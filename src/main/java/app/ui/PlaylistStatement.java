/*
 * Supplies one SQL statement to Room's SharedSQLiteStatement, chosen by queryId at construction:
 * 29 numbered cases plus a default, over the chaines_tv, epg, episodes, films and series tables.
 * Room calls createQuery to build the statement it reuses, and the caller binds each ? in the
 * order it appears. Any queryId outside 0 to 28 yields the series isWatched statement.
 */
package app.ui;

import androidx.room.SharedSQLiteStatement;

import androidx.room.RoomDatabase;

public final class PlaylistStatement extends SharedSQLiteStatement {
    public final int queryId;

    public PlaylistStatement(RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.queryId = i;
    }

    @Override
    public final String createQuery() {
        switch (this.queryId) {
            case 0:
                // Clears custom names for one group of one playlist; its three binds are userId,
                // playlistId and groupId.
                return "UPDATE chaines_tv SET customName = NULL WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 1:
                // Restores each row's displayOrder from its own originalOrder column, with no
                // value bound for the order.
                return "UPDATE chaines_tv SET displayOrder = originalOrder WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 2:
                return "DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ?";
            case 3:
                // Five binds; rows whose tvgId is not null and equals the last bound value are
                // left unchanged, so the last bind is normally the new value again.
                return "UPDATE chaines_tv SET tvgId = ? WHERE id = ? AND userId = ? AND playlistId = ? AND (tvgId IS NULL OR tvgId != ?)";
            case 4:
                // Changes every row holding the old tvgId (fourth bind) to a new one, except where
                // the old value equals the fifth bind.
                return "UPDATE chaines_tv SET tvgId = ? WHERE userId = ? AND playlistId = ? AND tvgId = ? AND tvgId != ?";
            case 5:
                // Not limited by user or playlist, so every row with that group name is changed.
                return "UPDATE chaines_tv SET group_order = ? WHERE groupe = ?";
            case 6:
                return "UPDATE chaines_tv SET groupe = ? WHERE groupe = ?";
            case 7:
                return "UPDATE chaines_tv SET customName = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 8:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 9:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 10:
                return "UPDATE chaines_tv SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 11:
                return "DELETE FROM epg WHERE playlistId = ? AND start < ?";
            case 12:
                // The day count is concatenated into a modifier such as '-7 days', and rows whose
                // start sorts before that date-time text are removed.
                return "DELETE FROM epg WHERE playlistId = ? AND start < datetime('now', '-' || ? || ' days')";
            case 13:
                return "DELETE FROM epg WHERE playlistId = ?";
            case 14:
                // Removes programmes whose source is no longer enabled for the user and playlist;
                // rows with a null sourceId are kept.
                return "DELETE FROM epg WHERE playlistId = ? AND sourceId IS NOT NULL AND sourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1)";
            case 15:
                return "DELETE FROM episodes WHERE serie_id = ?";
            case 16:
                return "UPDATE episodes SET episodeProgress = ? WHERE id = ?";
            case 17:
                return "UPDATE episodes SET episodeDuration = ? WHERE id = ?";
            case 18:
                return "UPDATE episodes SET isWatched = ? WHERE id = ?";
            case 19:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?";
            case 20:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ?";
            case 21:
                return "UPDATE films SET groupe = ? WHERE groupe = ?";
            case 22:
                return "DELETE FROM films WHERE userId = ? AND playlistId = ?";
            case 23:
                return "UPDATE films SET film_progress = ? WHERE id = ?";
            case 24:
                return "UPDATE films SET film_duration = ? WHERE id = ?";
            case 25:
                return "UPDATE films SET is_watched = ? WHERE id = ?";
            case 26:
                return "UPDATE films SET group_order = ? WHERE groupe = ?";
            case 27:
                // No parameters: marks every film in the table unwatched.
                return "UPDATE films SET is_watched = 0";
            case 28:
                return "UPDATE films SET is_watched = 0 WHERE userId = ? AND playlistId = ?";
            default:
                return "UPDATE series SET isWatched = ? WHERE id = ? AND userId = ? AND playlistId = ?";
        }
    }
}
