/*
 * Reads and writes watch history rows for a user and playlist through Room, and also holds the
 * playlist deletion and full reset routines. The constructor picks the role: one fills the nine
 * untyped slots with adapters and shared statements that the DAO methods cast back, the other
 * fills them with DAOs for PlaylistDeletionTask and a DelegateHandler that deletion and reset cast
 * and call. Writes acquire a shared statement, bind it, run executeUpdateDelete inside a
 * transaction and then release it. Reads acquire a pooled query, map each cursor row onto a
 * WatchHistoryEntity, then close the cursor and release the query. Deletion and reset pause global
 * indexing before touching data and resume it afterwards, including when the database work throws.
 */
package app.lookup

import androidx.media3.exoplayer.audio.c_2
import app.bridge.DelegateHandler
import app.util.SearchIndexManager
import app.sync.StringUtils
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndex
import androidx.room.util.query

import android.content.SharedPreferences
import android.database.Cursor
import android.os.SystemClock
import android.util.Log
import androidx.media3.exoplayer.audio.m_2
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import app.contenthash.UserDataStatement
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.util.AppUtils
import app.util.ContentType
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.WatchHistoryDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.WatchHistoryEntity

/**
 * The DAO methods expect what the second constructor stores: each one casts database to
 * AppDatabase_Impl and its slot to UserDataStatement, ChannelInsertAdapter or
 * ChannelUpdateAdapter. deletePlaylist and resetAllPlaylistData instead cast watchCountStatement
 * to DelegateHandler, which only the first constructor stores there.
 */
class WatchHistoryDaoImpl : WatchHistoryDao {

    /**
     * Declared as AppDatabase, but every DAO method casts it to AppDatabase_Impl first;
     * deletePlaylist, resetAllPlaylistData and clearEpgStaging use it only through the AppDatabase
     * type.
     */
    @JvmField
    val database: AppDatabase

    // Built as the watch history DAO these slots hold adapters and statements;
    // built for playlist deletion they hold DAOs and the DelegateHandler.
    @JvmField
    val insertAdapter: Any

    /**
     * saveHistory casts this slot to ChannelUpdateAdapter; the deletion constructor puts the
     * channel DAO here instead.
     */
    @JvmField
    val updateAdapter: Any

    /**
     * deleteByPlaylist binds only the playlist id to this statement, at position 1.
     */
    @JvmField
    val deleteByPlaylistStatement: Any

    @JvmField
    val updateHistoryStatement: Any

    @JvmField
    val countHistoryStatement: Any

    @JvmField
    val deleteHistoryStatement: Any

    @JvmField
    val updatePositionStatement: Any

    @JvmField
    val updateProgressStatement: Any

    /**
     * getWatchCount casts this slot to UserDataStatement. deletePlaylist and resetAllPlaylistData
     * cast it to DelegateHandler, so those two methods need an instance from the first
     * constructor.
     */
    @JvmField
    val watchCountStatement: Any

    /**
     * Builds the instance for deletePlaylist and resetAllPlaylistData. Eight slots receive DAOs
     * fetched from the same database, and the ninth keeps the handler that pauses, resumes and
     * clears indexing.
     */
    constructor(database: AppDatabase, handler: DelegateHandler) {
        this.database = database
        // PlaylistDeletionTask reads these slots: playlists, channels, films, series, episodes,
        // reminders, EPG programmes and content hashes of the deleted playlist.
        insertAdapter = database.playlistDao()
        updateAdapter = database.channelDao()
        deleteByPlaylistStatement = database.movieDao()
        updateHistoryStatement = database.serieDao()
        countHistoryStatement = database.episodeDao()
        deleteHistoryStatement = database.getReminderDao()
        updatePositionStatement = database.epgDao()
        updateProgressStatement = database.contentHashDao()
        this.watchCountStatement = handler
    }

    /**
     * Builds the instance that serves the WatchHistoryDao methods. Each slot those methods cast is
     * filled here with an adapter or shared statement bound to this database.
     */
    constructor(database: AppDatabase_Impl) {
        this.database = database
        insertAdapter = ChannelInsertAdapter(database, 29)
        updateAdapter = ChannelUpdateAdapter(database, 28)
        deleteByPlaylistStatement = UserDataStatement(database, 23)
        updateHistoryStatement = UserDataStatement(database, 24)
        UserDataStatement(database, 25)
        countHistoryStatement = UserDataStatement(database, 26)
        UserDataStatement(database, 27)
        UserDataStatement(database, 28)
        deleteHistoryStatement = UserDataStatement(database, 29)
        updatePositionStatement = UserDataStatement(database, 20)
        updateProgressStatement = UserDataStatement(database, 21)
        watchCountStatement = UserDataStatement(database, 22)
    }

    /**
     * Binds the user and playlist pair twice, at positions 1-2 and again at 3-4, then the content
     * id at 5, so the statement's placeholders must follow that order. The number of affected rows
     * is discarded.
     */
    override fun deleteHistory(userId: Long, playlistId: Long, contentId: String) {
        val db: RoomDatabase = database as AppDatabase_Impl
        // Room's guard against this blocking write running inside a suspending transaction; it
        // runs before any statement is acquired.
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = deleteHistoryStatement as UserDataStatement
        // acquire returns a compiled statement that is reused across calls. Binding happens before
        // the transaction starts, and the outer finally returns the statement even when
        // beginTransaction or the execution throws.
        val statement = sharedStatement.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, userId)
        statement.bindLong(4, playlistId)
        statement.bindString(5, contentId)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                // The transaction commits only if this runs before endTransaction. If
                // executeUpdateDelete throws, this line is skipped and endTransaction rolls the
                // delete back.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            // Releasing in the outer finally hands the statement back on every path, so a failed
            // call does not keep the shared statement out of use.
            sharedStatement.release(statement)
        }
    }

    /**
     * Follows the same acquire, bind, execute, release sequence as deleteHistory, with a single
     * parameter, and ignores the affected row count.
     */
    override fun deleteByPlaylist(playlistId: Long) {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = deleteByPlaylistStatement as UserDataStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, playlistId)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
    }

    /**
     * Wraps ChannelUpdateAdapter.update in its own transaction, so the update commits as one unit
     * or rolls back if the adapter throws.
     */
    override fun saveHistory(entity: WatchHistoryEntity) {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (updateAdapter as ChannelUpdateAdapter).update(entity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Binds minWatchTime at position 1, then user, playlist, content type and content id at 2-5,
     * and returns what executeUpdateDelete reports: the number of rows the statement affected. For
     * example, three matching rows give 3, and no match gives 0.
     */
    override fun getWatchCount(userId: Long, playlistId: Long, contentType: String, contentId: String, minWatchTime: Long): Int {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = watchCountStatement as UserDataStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, minWatchTime)
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindString(4, contentType)
        statement.bindString(5, contentId)
        // count is assigned only inside the inner try. If execution throws, the exception leaves
        // the method after both finally blocks and count is never read.
        val count: Int
        try {
            db.beginTransaction()
            try {
                count = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
        return count
    }

    /**
     * Binds the user and playlist pair twice, at positions 1-2 and 3-4, and returns the number of
     * rows executeUpdateDelete reports as affected. The transaction and release pattern matches
     * deleteHistory.
     */
    override fun countHistory(userId: Long, playlistId: Long): Int {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = countHistoryStatement as UserDataStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, userId)
        statement.bindLong(4, playlistId)
        val count: Int
        try {
            db.beginTransaction()
            try {
                count = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
        return count
    }

    /**
     * Runs the same query as existsHistory, but the content type is fixed to "LIVE" at position 3.
     * It answers only for live entries whose isDeleted is 0.
     */
    override fun hasWatched(userId: Long, playlistId: Long, contentId: String): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? AND isDeleted = 0", 4)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, "LIVE")
        query.bindString(4, contentId)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // With maybeCopy set to false the cursor comes straight from the database, and the null
        // cancellation signal means the read cannot be cancelled midway.
        val cursor: Cursor = query(db, query, false, null)
        try {
            // COUNT(*) > 0 yields a single row holding 0 or 1, so the false branch only covers a
            // cursor with no rows at all.
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            // The cursor is closed before the query goes back to the pool. The order is the same
            // whether reading succeeded or threw.
            cursor.close()
            query.release()
        }
    }

    /**
     * Filters only by user, playlist and isDeleted = 0, not by content type. It returns at most
     * limit rows, newest watchedAt first: limit 5 with 8 matching rows yields the 5 latest. SQLite
     * treats a negative LIMIT as having no upper bound.
     */
    override fun getHistoryByType(limit: Int, userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND isDeleted = 0 ORDER BY watchedAt DESC LIMIT ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        // LIMIT is the third placeholder, so the Int is widened to Long because the binding API
        // takes a Long.
        query.bindLong(3, limit.toLong())
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        val list: ArrayList<WatchHistoryEntity>
        try {
            // Column indexes are looked up once by name before the loop, so the mapping does not
            // depend on the column order that SELECT * returns.
            val idIndex = getColumnIndex(cursor, "id")
            val userIdIndex = getColumnIndex(cursor, "userId")
            val playlistIdIndex = getColumnIndex(cursor, "playlistId")
            val contentTypeIndex = getColumnIndex(cursor, "contentType")
            val contentIdIndex = getColumnIndex(cursor, "contentId")
            val watchedAtIndex = getColumnIndex(cursor, "watchedAt")
            val durationWatchedIndex = getColumnIndex(cursor, "durationWatched")
            val totalDurationIndex = getColumnIndex(cursor, "totalDuration")
            val isFinishedIndex = getColumnIndex(cursor, "isFinished")
            val updatedAtIndex = getColumnIndex(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndex(cursor, "isDeleted")
            val dirtyIndex = getColumnIndex(cursor, "dirty")
            // Presized to the row count, so filling the list never grows it.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = WatchHistoryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                // Stays null unless the column holds a value, which lets a NULL watchedAt reach
                // fromTimestamp as null rather than as 0.
                var watchedAt: Long? = null
                // contentType and contentId are read only when the column is not NULL, so a NULL
                // column leaves the Kotlin field null.
                if (cursor.isNull(contentTypeIndex)) {
                    entity.contentType = null
                } else {
                    entity.contentType = cursor.getString(contentTypeIndex)
                }
                if (cursor.isNull(contentIdIndex)) {
                    entity.contentId = null
                } else {
                    entity.contentId = cursor.getString(contentIdIndex)
                }
                if (!cursor.isNull(watchedAtIndex)) {
                    watchedAt = cursor.getLong(watchedAtIndex)
                }
                // The conversion of the raw Long, or of null, into the entity's watchedAt value is
                // left entirely to AppUtils.fromTimestamp.
                entity.watchedAt = AppUtils.fromTimestamp(watchedAt)
                entity.durationWatched = cursor.getLong(durationWatchedIndex)
                entity.totalDuration = cursor.getLong(totalDurationIndex)
                // SQLite stores these flags as integers. Any nonzero value, such as 1 or 2, maps
                // to true, and only 0 maps to false.
                entity.isFinished = cursor.getInt(isFinishedIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.isDeleted = cursor.getInt(isDeletedIndex) != 0
                entity.dirty = cursor.getInt(dirtyIndex) != 0
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * The parameters arrive as contentType, contentId, userId, playlistId, but they are bound as
     * user, playlist, type, content at positions 1-4, following the statement rather than the
     * signature.
     */
    override fun updateHistory(contentType: String, contentId: String, userId: Long, playlistId: Long) {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = updateHistoryStatement as UserDataStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindString(3, contentType)
        statement.bindString(4, contentId)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
    }

    /**
     * Returns every row flagged dirty = 1 for the pair, including soft-deleted ones because
     * isDeleted is not filtered. The rows come back in no guaranteed order.
     */
    override fun getHistory(userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND dirty = 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        val list: ArrayList<WatchHistoryEntity>
        try {
            val idIndex = getColumnIndex(cursor, "id")
            val userIdIndex = getColumnIndex(cursor, "userId")
            val playlistIdIndex = getColumnIndex(cursor, "playlistId")
            val contentTypeIndex = getColumnIndex(cursor, "contentType")
            val contentIdIndex = getColumnIndex(cursor, "contentId")
            val watchedAtIndex = getColumnIndex(cursor, "watchedAt")
            val durationWatchedIndex = getColumnIndex(cursor, "durationWatched")
            val totalDurationIndex = getColumnIndex(cursor, "totalDuration")
            val isFinishedIndex = getColumnIndex(cursor, "isFinished")
            val updatedAtIndex = getColumnIndex(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndex(cursor, "isDeleted")
            val dirtyIndex = getColumnIndex(cursor, "dirty")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = WatchHistoryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                var watchedAt: Long? = null
                if (cursor.isNull(contentTypeIndex)) {
                    entity.contentType = null
                } else {
                    entity.contentType = cursor.getString(contentTypeIndex)
                }
                if (cursor.isNull(contentIdIndex)) {
                    entity.contentId = null
                } else {
                    entity.contentId = cursor.getString(contentIdIndex)
                }
                if (!cursor.isNull(watchedAtIndex)) {
                    watchedAt = cursor.getLong(watchedAtIndex)
                }
                entity.watchedAt = AppUtils.fromTimestamp(watchedAt)
                entity.durationWatched = cursor.getLong(durationWatchedIndex)
                entity.totalDuration = cursor.getLong(totalDurationIndex)
                entity.isFinished = cursor.getInt(isFinishedIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.isDeleted = cursor.getInt(isDeletedIndex) != 0
                entity.dirty = cursor.getInt(dirtyIndex) != 0
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Wraps ChannelInsertAdapter.insert in a transaction, so the insert commits only if the
     * adapter returns normally.
     */
    override fun insertHistory(entity: WatchHistoryEntity) {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (insertAdapter as ChannelInsertAdapter).insert(entity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The inner join on contentId = episodes.id keeps only episode entries whose episode belongs
     * to serieId. Entries whose episode row is missing are dropped, and soft-deleted history is
     * not filtered out.
     */
    override fun getHistoryByKey(userId: Long, playlistId: Long, serieId: String): ArrayList<WatchHistoryEntity> {
        // Selecting wh.* returns only watch_history columns, so the name lookups below cannot pick
        // up an episodes column such as id.
        val query = RoomSQLiteQuery.acquire("SELECT wh.* FROM watch_history wh INNER JOIN episodes e ON wh.contentId = e.id WHERE wh.userId = ? AND wh.playlistId = ? AND wh.contentType = 'EPISODE' AND e.serie_id = ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, serieId)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        val list: ArrayList<WatchHistoryEntity>
        try {
            val idIndex = getColumnIndex(cursor, "id")
            val userIdIndex = getColumnIndex(cursor, "userId")
            val playlistIdIndex = getColumnIndex(cursor, "playlistId")
            val contentTypeIndex = getColumnIndex(cursor, "contentType")
            val contentIdIndex = getColumnIndex(cursor, "contentId")
            val watchedAtIndex = getColumnIndex(cursor, "watchedAt")
            val durationWatchedIndex = getColumnIndex(cursor, "durationWatched")
            val totalDurationIndex = getColumnIndex(cursor, "totalDuration")
            val isFinishedIndex = getColumnIndex(cursor, "isFinished")
            val updatedAtIndex = getColumnIndex(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndex(cursor, "isDeleted")
            val dirtyIndex = getColumnIndex(cursor, "dirty")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = WatchHistoryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                var watchedAt: Long? = null
                if (cursor.isNull(contentTypeIndex)) {
                    entity.contentType = null
                } else {
                    entity.contentType = cursor.getString(contentTypeIndex)
                }
                if (cursor.isNull(contentIdIndex)) {
                    entity.contentId = null
                } else {
                    entity.contentId = cursor.getString(contentIdIndex)
                }
                if (!cursor.isNull(watchedAtIndex)) {
                    watchedAt = cursor.getLong(watchedAtIndex)
                }
                entity.watchedAt = AppUtils.fromTimestamp(watchedAt)
                entity.durationWatched = cursor.getLong(durationWatchedIndex)
                entity.totalDuration = cursor.getLong(totalDurationIndex)
                entity.isFinished = cursor.getInt(isFinishedIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.isDeleted = cursor.getInt(isDeletedIndex) != 0
                entity.dirty = cursor.getInt(dirtyIndex) != 0
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * No ordering, limit, isDeleted or dirty filter applies, so every row for the pair is
     * returned, in an order SQLite does not guarantee.
     */
    override fun getRecentHistory(userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        val list: ArrayList<WatchHistoryEntity>
        try {
            val idIndex = getColumnIndex(cursor, "id")
            val userIdIndex = getColumnIndex(cursor, "userId")
            val playlistIdIndex = getColumnIndex(cursor, "playlistId")
            val contentTypeIndex = getColumnIndex(cursor, "contentType")
            val contentIdIndex = getColumnIndex(cursor, "contentId")
            val watchedAtIndex = getColumnIndex(cursor, "watchedAt")
            val durationWatchedIndex = getColumnIndex(cursor, "durationWatched")
            val totalDurationIndex = getColumnIndex(cursor, "totalDuration")
            val isFinishedIndex = getColumnIndex(cursor, "isFinished")
            val updatedAtIndex = getColumnIndex(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndex(cursor, "isDeleted")
            val dirtyIndex = getColumnIndex(cursor, "dirty")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = WatchHistoryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                var watchedAt: Long? = null
                if (cursor.isNull(contentTypeIndex)) {
                    entity.contentType = null
                } else {
                    entity.contentType = cursor.getString(contentTypeIndex)
                }
                if (cursor.isNull(contentIdIndex)) {
                    entity.contentId = null
                } else {
                    entity.contentId = cursor.getString(contentIdIndex)
                }
                if (!cursor.isNull(watchedAtIndex)) {
                    watchedAt = cursor.getLong(watchedAtIndex)
                }
                entity.watchedAt = AppUtils.fromTimestamp(watchedAt)
                entity.durationWatched = cursor.getLong(durationWatchedIndex)
                entity.totalDuration = cursor.getLong(totalDurationIndex)
                entity.isFinished = cursor.getInt(isFinishedIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.isDeleted = cursor.getInt(isDeletedIndex) != 0
                entity.dirty = cursor.getInt(dirtyIndex) != 0
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * ORDER BY watchedAt DESC with LIMIT 1 picks the latest entry when several rows match.
     * Soft-deleted rows can be returned because isDeleted is not filtered.
     */
    override fun findHistory(contentType: String, contentId: String, userId: Long, playlistId: Long): WatchHistoryEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? ORDER BY watchedAt DESC LIMIT 1", 4)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, contentType)
        query.bindString(4, contentId)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        val entity: WatchHistoryEntity?
        try {
            val idIndex = getColumnIndex(cursor, "id")
            val userIdIndex = getColumnIndex(cursor, "userId")
            val playlistIdIndex = getColumnIndex(cursor, "playlistId")
            val contentTypeIndex = getColumnIndex(cursor, "contentType")
            val contentIdIndex = getColumnIndex(cursor, "contentId")
            val watchedAtIndex = getColumnIndex(cursor, "watchedAt")
            val durationWatchedIndex = getColumnIndex(cursor, "durationWatched")
            val totalDurationIndex = getColumnIndex(cursor, "totalDuration")
            val isFinishedIndex = getColumnIndex(cursor, "isFinished")
            val updatedAtIndex = getColumnIndex(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndex(cursor, "isDeleted")
            val dirtyIndex = getColumnIndex(cursor, "dirty")
            // An empty result skips the mapping and leaves entity null, which is what the caller
            // receives.
            if (cursor.moveToFirst()) {
                val found = WatchHistoryEntity()
                found.id = cursor.getLong(idIndex)
                found.userId = cursor.getLong(userIdIndex)
                found.playlistId = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(contentTypeIndex)) {
                    found.contentType = null
                } else {
                    found.contentType = cursor.getString(contentTypeIndex)
                }
                if (cursor.isNull(contentIdIndex)) {
                    found.contentId = null
                } else {
                    found.contentId = cursor.getString(contentIdIndex)
                }
                // This is the same null handling as in the list readers, done inline: a NULL
                // column passes null to fromTimestamp.
                found.watchedAt = AppUtils.fromTimestamp(if (!cursor.isNull(watchedAtIndex)) cursor.getLong(watchedAtIndex) else null)
                found.durationWatched = cursor.getLong(durationWatchedIndex)
                found.totalDuration = cursor.getLong(totalDurationIndex)
                found.isFinished = cursor.getInt(isFinishedIndex) != 0
                found.updatedAt = cursor.getLong(updatedAtIndex)
                found.isDeleted = cursor.getInt(isDeletedIndex) != 0
                found.dirty = cursor.getInt(dirtyIndex) != 0
                entity = found
            } else {
                entity = null
            }
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Binds user, playlist and contentId at positions 1-3 and the position value last, at 4. This
     * order is fixed by the statement's placeholders, not by the parameter list.
     */
    override fun updatePosition(userId: Long, playlistId: Long, position: Long, contentId: String) {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = updatePositionStatement as UserDataStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindString(3, contentId)
        statement.bindLong(4, position)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
    }

    /**
     * Behaves like hasWatched, but with the caller's content type. Two matching non-deleted rows
     * give COUNT 2, the comparison gives 1, and the method returns true. No match returns false.
     */
    override fun existsHistory(contentType: String, contentId: String, userId: Long, playlistId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? AND isDeleted = 0", 4)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, contentType)
        query.bindString(4, contentId)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * progress is bound first and the content type is fixed to "SERIE" at position 4. Only rows of
     * that type for the pair and contentId can be affected.
     */
    override fun updateProgress(userId: Long, playlistId: Long, progress: Long, contentId: String) {
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = updateProgressStatement as UserDataStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, progress)
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindString(4, "SERIE")
        statement.bindString(5, contentId)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
    }

    /**
     * Deletes every row of epg_staging through the writable SupportSQLiteDatabase instead of a
     * DAO, with no transaction opened here. A failure is logged and swallowed, so callers always
     * continue.
     */
    fun clearEpgStaging() {
        val writableDatabase: SupportSQLiteDatabase = database.openHelper.writableDatabase
        var statement: SupportSQLiteStatement? = null
        try {
            statement = writableDatabase.compileStatement("DELETE FROM \"epg_staging\"")
            statement.executeUpdateDelete()
        } catch (e: Exception) {
            Log.w("PlaylistDeletion", "Unable to clear table epg_staging", e)
        } finally {
            // If compileStatement threw, statement is still null and closeQuietly does nothing.
            closeQuietly(statement)
        }
    }

    /**
     * Steps run in this order: pause indexing, invalidate this playlist's index state, delete its
     * data in one Room transaction through PlaylistDeletionTask, queue index work on
     * indexExecutor, resume indexing, then log timings. The result carries the id the task left in
     * nextActiveId, or -1 if the task wrote none.
     */
    fun deletePlaylist(entity: PlaylistEntity, activePlaylistId: Long): PlaylistDeleteResult {
        val playlistId = entity.playlistId
        val userOwnerId = entity.userOwnerId
        val start = SystemClock.elapsedRealtime()
        // Taken right after start, so ftsInvalidationMs covers the pause call, the cancellation
        // and the preference cleanup.
        val ftsStart = SystemClock.elapsedRealtime()
        (watchCountStatement as DelegateHandler).pauseGlobalIndexing("playlist_delete")
        val searchIndex = (watchCountStatement as DelegateHandler).target as SearchIndexManager
        // A playlist id of 0 or below skips index invalidation and the queued executor task, but
        // the Room transaction still runs for it.
        if (playlistId > 0L) {
            // `cancelledPlaylistIds` is only changed while holding `searchIndex.lock`.
            synchronized(searchIndex.lock) {
                // Adding the same id twice has no further effect, since it is a set-style add done
                // under the lock.
                searchIndex.cancelledPlaylistIds.add(playlistId)
            }
            searchIndex.forgetScopes(playlistId)
            // Mode 0 is Context.MODE_PRIVATE. Every ContentType's ready key for this playlist is
            // removed through one editor. apply updates the in-memory preferences at once and
            // writes them to disk later.
            val editor: SharedPreferences.Editor = searchIndex.appContext.getSharedPreferences("SearchIndexPrefs", 0).edit()
            for (type in ContentType.values()) {
                editor.remove(SearchIndexManager.readyKey(playlistId, type))
            }
            editor.apply()
            Log.d("SearchIndexManager", "invalidatePlaylistIndexState playlistId=$playlistId")
        }
        val ftsInvalidationMs = SystemClock.elapsedRealtime() - ftsStart
        // Single-element arrays let the transaction task report its timings and the next active playlist.
        val manualCleanupMs = longArrayOf(0L)
        val heavyContentDeleteMs = longArrayOf(0L)
        val playlistDeleteMs = longArrayOf(0L)
        // The task may overwrite this. If it does not, -1 is returned and logged as next_active.
        val nextActiveId = longArrayOf(-1L)
        try {
            // runInTransaction commits only if the task returns normally. If the task throws,
            // every delete it made is rolled back.
            database.runInTransaction(
                PlaylistDeletionTask(this, userOwnerId, playlistId, manualCleanupMs, heavyContentDeleteMs, activePlaylistId, nextActiveId, playlistDeleteMs)
            )
        } catch (e: Throwable) {
            (watchCountStatement as DelegateHandler).resumeGlobalIndexing("playlist_delete")
            // Indexing is resumed before rethrowing, so a failed delete does not leave global
            // indexing paused. The timing log and the queued cleanup are skipped on this path.
            throw e
        }
        // The handler's target is read again after the transaction, and it must again be a
        // SearchIndexManager.
        val searchIndexAfterDelete = (watchCountStatement as DelegateHandler).target as SearchIndexManager
        if (playlistId > 0L) {
            // The full-text index cleanup runs later on the index executor.
            val cleanupTask = c_2(searchIndexAfterDelete, playlistId, 9)
            searchIndexAfterDelete.indexExecutor.execute(cleanupTask)
        }
        (watchCountStatement as DelegateHandler).resumeGlobalIndexing("playlist_delete")
        // total runs from start to here. For example, 3 ms of invalidation plus a 40 ms
        // transaction gives a total of about 43 ms, plus the time spent queuing the task.
        val total = SystemClock.elapsedRealtime() - start
        val builder = StringUtils.startBuilder(playlistId, "deletePlaylist timings playlistId=", " fts_invalidation=")
        builder.append(ftsInvalidationMs)
        builder.append(" manual_cleanup=")
        builder.append(manualCleanupMs[0])
        builder.append(" heavy_content_delete=")
        builder.append(heavyContentDeleteMs[0])
        builder.append(" playlist_delete=")
        builder.append(playlistDeleteMs[0])
        m_2.v(builder, " total=", total, " deferred_fts_cleanup=true next_active=")
        // next_active is the last value appended, taken from nextActiveId[0] as left by the
        // transaction task.
        Log.d("PlaylistDeletion", builder.append(nextActiveId[0]).toString())
        return PlaylistDeleteResult(nextActiveId[0])
    }

    /**
     * Wipes all data. Index state and epg_staging are each cleared both before and after
     * clearAllTables, and each phase is timed and logged. Indexing stays paused throughout, and
     * the finally resumes it even when a step throws.
     */
    fun resetAllPlaylistData() {
        val start = SystemClock.elapsedRealtime()
        val handler = this.watchCountStatement as DelegateHandler
        handler.pauseGlobalIndexing("reset_all_playlist_data")
        try {
            val preIndexStart = SystemClock.elapsedRealtime()
            // If this throws, the tables are left untouched and only the finally runs.
            handler.clearAllIndexState()
            val preIndexCleanup = SystemClock.elapsedRealtime() - preIndexStart
            val preNonRoomStart = SystemClock.elapsedRealtime()
            // clearEpgStaging catches its own exceptions, so a failure here does not stop the
            // table wipe.
            clearEpgStaging()
            val preNonRoomCleanup = SystemClock.elapsedRealtime() - preNonRoomStart
            val clearTablesStart = SystemClock.elapsedRealtime()
            // Room empties the tables it manages. epg_staging is cleared separately, through the
            // raw statement in clearEpgStaging.
            database.clearAllTables()
            val clearAllTables = SystemClock.elapsedRealtime() - clearTablesStart
            val postIndexStart = SystemClock.elapsedRealtime()
            // The second pass empties index state again after the tables are cleared, so it is
            // empty on both sides of the wipe.
            handler.clearAllIndexState()
            val postIndexCleanup = SystemClock.elapsedRealtime() - postIndexStart
            val postNonRoomStart = SystemClock.elapsedRealtime()
            clearEpgStaging()
            Log.d("PlaylistDeletion",
                "resetAllPlaylistData timings pre_index_cleanup=" + preIndexCleanup + " pre_non_room_cleanup=" + preNonRoomCleanup
                    + " clear_all_tables=" + clearAllTables + " post_index_cleanup=" + postIndexCleanup + " post_non_room_cleanup="
                    + (SystemClock.elapsedRealtime() - postNonRoomStart) + " total="
                    + (SystemClock.elapsedRealtime() - start))
        } finally {
            // Uses the same reason string as the pause call above.
            handler.resumeGlobalIndexing("reset_all_playlist_data")
        }
    }

    companion object {
        @JvmStatic
        fun closeQuietly(statement: SupportSQLiteStatement?) {
            if (statement == null) {
                return
            }
            try {
                statement.close()
            } catch (e: Exception) {
            }
        }
    }
}
