/*
 * Runs a prepared Room playlist query on the database obtained from the DAO and maps result rows
 * into PlaylistEntity objects, returning either a list of all rows or a single entity depending on
 * the type fixed at construction. call() does all the work and fits anywhere a Callable is
 * accepted. The query is handed back through release only in finalize, when the loader is
 * collected. The query must select every column looked up by name, because a missing one makes
 * getColumnIndexOrThrow throw before any row is read.
 */
package app.contenthash;

import android.database.Cursor;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.util.AppUtils;


import app.dao.SerieDaoImpl;

public final class PlaylistLoader implements Callable {
    /**
     * 0 returns a list of every row; any other value returns only the first row or null.
     */
    public final int queryType;
    public final SerieDaoImpl database;
    /**
     * Released only in finalize, not after a call, so the same query remains usable across
     * repeated calls.
     */
    public final RoomSQLiteQuery statement;

    public PlaylistLoader(SerieDaoImpl serieDaoImpl, RoomSQLiteQuery query, int i) {
        this.queryType = i;
        this.database = serieDaoImpl;
        this.statement = query;
    }

    @Override
    public final Object call() {
        switch (this.queryType) {
            case 0: {
                // The cursor is closed in the finally block, so it is released even when a column
                // lookup or row mapping throws.
                Cursor cursorQuery = DBUtil.query((AppDatabase_Impl) this.database.get__db(), this.statement, false, null);
                ArrayList arrayList;
                try {
                    // Indices are resolved once by column name before the loop, so mapping does
                    // not depend on the column order of the SELECT.
                    int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "playlistId");
                    int userOwnerIdIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "userOwnerId");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "name");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "type");
                    int serverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "serverUrl");
                    int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "username");
                    int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "password");
                    int isActiveIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isActive");
                    int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "displayOrder");
                    int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "addedDate");
                    int lastUpdateDateIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "lastUpdateDate");
                    int epgUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery, "epgUrl");
                    // Presized to the cursor's row count; an empty result yields an empty list,
                    // not null.
                    arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        PlaylistEntity playlistEntity = new PlaylistEntity();
                        playlistEntity.playlistId = cursorQuery.getLong(playlistIdIndex);
                        playlistEntity.userOwnerId = cursorQuery.getLong(userOwnerIdIndex);
                        // Text columns are tested with isNull first so a NULL column leaves the
                        // entity field null.
                        if (cursorQuery.isNull(nameIndex)) {
                            playlistEntity.name = null;
                        } else {
                            playlistEntity.name = cursorQuery.getString(nameIndex);
                        }
                        if (cursorQuery.isNull(typeIndex)) {
                            playlistEntity.type = null;
                        } else {
                            playlistEntity.type = cursorQuery.getString(typeIndex);
                        }
                        if (cursorQuery.isNull(serverUrlIndex)) {
                            playlistEntity.serverUrl = null;
                        } else {
                            playlistEntity.serverUrl = cursorQuery.getString(serverUrlIndex);
                        }
                        if (cursorQuery.isNull(usernameIndex)) {
                            playlistEntity.username = null;
                        } else {
                            playlistEntity.username = cursorQuery.getString(usernameIndex);
                        }
                        if (cursorQuery.isNull(passwordIndex)) {
                            playlistEntity.password = null;
                        } else {
                            playlistEntity.password = cursorQuery.getString(passwordIndex);
                        }
                        // SQLite has no boolean type; any nonzero integer becomes true, so 1 or 2
                        // give true and 0 gives false.
                        playlistEntity.isActive = cursorQuery.getInt(isActiveIndex) != 0;
                        playlistEntity.displayOrder = cursorQuery.getInt(displayOrderIndex);
                        // A NULL column passes null to AppUtils.toDate instead of the 0 that
                        // getLong would return, so toDate sees an absent value rather than a
                        // number.
                        playlistEntity.addedDate = AppUtils.toDate(cursorQuery.isNull(addedDateIndex) ? null : Long.valueOf(cursorQuery.getLong(addedDateIndex)));
                        playlistEntity.lastUpdateDate = AppUtils.toDate(cursorQuery.isNull(lastUpdateDateIndex) ? null : Long.valueOf(cursorQuery.getLong(lastUpdateDateIndex)));
                        if (cursorQuery.isNull(epgUrlIndex)) {
                            playlistEntity.epgUrl = null;
                        } else {
                            playlistEntity.epgUrl = cursorQuery.getString(epgUrlIndex);
                        }
                        arrayList.add(playlistEntity);
                    }
                } finally {
                    cursorQuery.close();
                }
                return arrayList;
            }
            // Single-result path with the same column mapping as the list path.
            default: {
                Cursor cursorQuery2 = DBUtil.query((AppDatabase_Impl) this.database.get__db(), this.statement, false, null);
                PlaylistEntity playlistEntity2;
                try {
                    int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "playlistId");
                    int userOwnerIdIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "userOwnerId");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "name");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "type");
                    int serverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "serverUrl");
                    int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "username");
                    int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "password");
                    int isActiveIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "isActive");
                    int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "displayOrder");
                    int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "addedDate");
                    int lastUpdateDateIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "lastUpdateDate");
                    int epgUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorQuery2, "epgUrl");
                    // moveToFirst returns false on an empty result, which yields null; rows after
                    // the first are ignored, so a query matching several playlists returns only
                    // whichever comes first.
                    if (cursorQuery2.moveToFirst()) {
                        playlistEntity2 = new PlaylistEntity();
                        playlistEntity2.playlistId = cursorQuery2.getLong(playlistIdIndex);
                        playlistEntity2.userOwnerId = cursorQuery2.getLong(userOwnerIdIndex);
                        if (cursorQuery2.isNull(nameIndex)) {
                            playlistEntity2.name = null;
                        } else {
                            playlistEntity2.name = cursorQuery2.getString(nameIndex);
                        }
                        if (cursorQuery2.isNull(typeIndex)) {
                            playlistEntity2.type = null;
                        } else {
                            playlistEntity2.type = cursorQuery2.getString(typeIndex);
                        }
                        if (cursorQuery2.isNull(serverUrlIndex)) {
                            playlistEntity2.serverUrl = null;
                        } else {
                            playlistEntity2.serverUrl = cursorQuery2.getString(serverUrlIndex);
                        }
                        if (cursorQuery2.isNull(usernameIndex)) {
                            playlistEntity2.username = null;
                        } else {
                            playlistEntity2.username = cursorQuery2.getString(usernameIndex);
                        }
                        if (cursorQuery2.isNull(passwordIndex)) {
                            playlistEntity2.password = null;
                        } else {
                            playlistEntity2.password = cursorQuery2.getString(passwordIndex);
                        }
                        playlistEntity2.isActive = cursorQuery2.getInt(isActiveIndex) != 0;
                        playlistEntity2.displayOrder = cursorQuery2.getInt(displayOrderIndex);
                        // Same NULL handling as the date columns in the list path.
                        playlistEntity2.addedDate = AppUtils.toDate(cursorQuery2.isNull(addedDateIndex) ? null : Long.valueOf(cursorQuery2.getLong(addedDateIndex)));
                        playlistEntity2.lastUpdateDate = AppUtils.toDate(cursorQuery2.isNull(lastUpdateDateIndex) ? null : Long.valueOf(cursorQuery2.getLong(lastUpdateDateIndex)));
                        if (cursorQuery2.isNull(epgUrlIndex)) {
                            playlistEntity2.epgUrl = null;
                        } else {
                            playlistEntity2.epgUrl = cursorQuery2.getString(epgUrlIndex);
                        }
                    } else {
                        playlistEntity2 = null;
                    }
                } finally {
                    cursorQuery2.close();
                }
                return playlistEntity2;
            }
        }
    }

    /**
     * Returns the query to Room's shared query pool when the loader is garbage collected; both
     * branches do the same thing.
     */
    @Override
    public final void finalize() {
        switch (this.queryType) {
            case 0:
                this.statement.release();
                break;
            default:
                this.statement.release();
                break;
        }
    }
}
