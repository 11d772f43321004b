/*
 * Reads and writes lock rows in the usual Room DAO style. Each write runs in a transaction, and
 * endTransaction in a finally block rolls it back unless setTransactionSuccessful was reached.
 * Each query borrows a RoomSQLiteQuery from Room's pool, then closes the cursor and releases the
 * query in finally. Statements bind userId before playlistId to match the SQL's column order, even
 * though the methods take playlistId first.
 */
package app.lock

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.contenthash.CleanupStatement
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.entity.GroupLockEntity

/**
 * Group locks of one user and playlist (group_locks).
 */
class ActivityHost(@JvmField val database: AppDatabase_Impl) : GroupLockDao {

    /**
     * Writes one lock as userId, playlistId, groupId, isLocked. With INSERT OR REPLACE, a row that
     * clashes with an existing key replaces it instead of failing.
     */
    private val insertAdapter = object : EntityInsertionAdapter<GroupLockEntity>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `group_locks` (`userId`,`playlistId`,`groupId`,`isLocked`) VALUES (?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: GroupLockEntity) {
            statement.bindLong(1, entity.userId)
            statement.bindLong(2, entity.playlistId)
            statement.bindLong(3, entity.groupId)
            // Booleans are stored as 1 or 0, and the readers treat any non-zero value as locked.
            statement.bindLong(4, if (entity.isLocked) 1L else 0L)
        }
    }

    /**
     * Pooled delete statement. deleteLock fills its three placeholders with user, playlist and
     * group, in that order.
     */
    private val deleteStatement = CleanupStatement(database, 18)

    override fun insertLock(lock: GroupLockEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(lock)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Map keys keep the cursor's order. If a group id came back twice, the later row's value would
     * win.
     */
    override fun getLocks(playlistId: Long, userId: Long): LinkedHashMap<Long, Boolean> {
        val statement = RoomSQLiteQuery.acquire("SELECT groupId, isLocked FROM group_locks WHERE userId = ? AND playlistId = ?", 2)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            val result = LinkedHashMap<Long, Boolean>()
            while (cursor.moveToNext()) {
                result[cursor.getLong(0)] = cursor.getInt(1) != 0
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun deleteLock(playlistId: Long, userId: Long, groupId: Long) {
        database.assertNotSuspendingTransaction()
        val statement = deleteStatement.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, groupId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            // Hands the statement back to the pool even when the transaction throws.
            deleteStatement.release(statement)
        }
    }

    /**
     * Returns null when there is no row, or the column is null, so a caller can tell an unset lock
     * from an explicit false.
     */
    override fun isLocked(playlistId: Long, userId: Long, groupId: Long): Boolean? {
        val statement = RoomSQLiteQuery.acquire("SELECT isLocked FROM group_locks WHERE userId = ? AND playlistId = ? AND groupId = ?", 3)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, groupId)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) != 0 else null
        } finally {
            cursor.close()
            statement.release()
        }
    }
}
