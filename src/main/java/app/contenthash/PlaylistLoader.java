package app.contenthash;

import android.database.Cursor;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import p2.y_2;

import app.util.AppUtils;

import wd.l_2;

import app.dao.SerieDaoImpl;

/**
 * queryType 0 returns a list of every matching playlist row. Any other value returns only the
 * first row, or null if there is none.
 */
public final class PlaylistLoader implements Callable {
    public final int queryType;
    public final SerieDaoImpl database;
    public final y_2 statement;

    public PlaylistLoader(SerieDaoImpl serieDaoImpl, y_2 query, int i) {
        this.queryType = i;
        this.database = serieDaoImpl;
        this.statement = query;
    }

    @Override
    public final Object call() {
        switch (this.queryType) {
            case 0: {
                // The database field is cast to AppDatabase_Impl, so a SerieDaoImpl built with
                // another database type fails here.
                Cursor cursorQuery = l_2.N((AppDatabase_Impl) this.database.database, this.statement, false);
                ArrayList arrayList;
                try {
                    // Column indexes are looked up once, before the row loop, not per row.
                    int playlistIdIndex = wd.d_2.C("playlistId", cursorQuery);
                    int userOwnerIdIndex = wd.d_2.C("userOwnerId", cursorQuery);
                    int nameIndex = wd.d_2.C("name", cursorQuery);
                    int typeIndex = wd.d_2.C("type", cursorQuery);
                    int serverUrlIndex = wd.d_2.C("serverUrl", cursorQuery);
                    int usernameIndex = wd.d_2.C("username", cursorQuery);
                    int passwordIndex = wd.d_2.C("password", cursorQuery);
                    int isActiveIndex = wd.d_2.C("isActive", cursorQuery);
                    int displayOrderIndex = wd.d_2.C("displayOrder", cursorQuery);
                    int addedDateIndex = wd.d_2.C("addedDate", cursorQuery);
                    int lastUpdateDateIndex = wd.d_2.C("lastUpdateDate", cursorQuery);
                    int epgUrlIndex = wd.d_2.C("epgUrl", cursorQuery);
                    // Capacity is presized to the row count so the list does not grow while
                    // filling.
                    arrayList = new ArrayList(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        PlaylistEntity playlistEntity = new PlaylistEntity();
                        playlistEntity.playlistId = cursorQuery.getLong(playlistIdIndex);
                        playlistEntity.userOwnerId = cursorQuery.getLong(userOwnerIdIndex);
                        // Each nullable text column is tested first, so a SQL NULL stays null on
                        // the entity.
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
                        // isActive is stored as an integer; any nonzero value reads as true.
                        playlistEntity.isActive = cursorQuery.getInt(isActiveIndex) != 0;
                        playlistEntity.displayOrder = cursorQuery.getInt(displayOrderIndex);
                        // Dates are stored as longs. A NULL column is passed on as null rather
                        // than read as 0.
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
            default: {
                Cursor cursorQuery2 = l_2.N((AppDatabase_Impl) this.database.database, this.statement, false);
                PlaylistEntity playlistEntity2;
                try {
                    int playlistIdIndex = wd.d_2.C("playlistId", cursorQuery2);
                    int userOwnerIdIndex = wd.d_2.C("userOwnerId", cursorQuery2);
                    int nameIndex = wd.d_2.C("name", cursorQuery2);
                    int typeIndex = wd.d_2.C("type", cursorQuery2);
                    int serverUrlIndex = wd.d_2.C("serverUrl", cursorQuery2);
                    int usernameIndex = wd.d_2.C("username", cursorQuery2);
                    int passwordIndex = wd.d_2.C("password", cursorQuery2);
                    int isActiveIndex = wd.d_2.C("isActive", cursorQuery2);
                    int displayOrderIndex = wd.d_2.C("displayOrder", cursorQuery2);
                    int addedDateIndex = wd.d_2.C("addedDate", cursorQuery2);
                    int lastUpdateDateIndex = wd.d_2.C("lastUpdateDate", cursorQuery2);
                    int epgUrlIndex = wd.d_2.C("epgUrl", cursorQuery2);
                    // Rows after the first are ignored, and an empty result yields null.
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

    @Override
    public final void finalize() {
        // Both branches release the statement. This runs only at finalization, so call() may run
        // more than once before the statement is released.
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
