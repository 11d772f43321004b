/*
 * Reads and writes the group_visibility table through Room for GroupVisibilityDao callers. Writes
 * go through one insertion adapter inside a transaction. Each read acquires a pooled query, walks
 * its cursor and releases both in finally. A row that conflicts with a stored one replaces it, so
 * the last write wins. The class also holds a process-wide pair of LiveData history notices,
 * reached through getInstance.
 */
package app.ui

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.entity.GroupVisibilityEntity

/**
 * Group visibility of one playlist (group_visibility); a stored row replaces the earlier one.
 */
class FutureHolder(@JvmField val database: AppDatabase_Impl) : GroupVisibilityDao {

    private val insertAdapter = object : EntityInsertionAdapter<GroupVisibilityEntity>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `group_visibility` (`playlistId`,`groupId`,`isVisible`,`userId`) VALUES (?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: GroupVisibilityEntity) {
            statement.bindLong(1, entity.playlistId)
            statement.bindLong(2, entity.groupId)
            // isVisible is stored as 1 or 0, and the reads below turn any non-zero value back into
            // true.
            statement.bindLong(3, if (entity.isVisible) 1L else 0L)
            val userId = entity.userId
            // A missing user is bound as SQL NULL rather than 0, so it stays distinguishable from
            // a real id.
            if (userId == null) statement.bindNull(4) else statement.bindLong(4, userId)
        }
    }

    override fun insertVisibility(visibility: GroupVisibilityEntity) {
        database.assertNotSuspendingTransaction()
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        database.beginTransaction()
        try {
            insertAdapter.insert(visibility)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun insertAll(visibilities: List<GroupVisibilityEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // The whole list commits in one transaction, or none of it does.
            insertAdapter.insert(visibilities)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun updateVisibilities(visibilities: ArrayList<GroupVisibilityEntity>) {
        // Because the adapter uses INSERT OR REPLACE, an update here is an upsert: a group with no
        // stored row gets one.
        insertAll(visibilities)
    }

    override fun getVisibility(playlistId: Long, groupId: Long): Boolean? {
        val statement = RoomSQLiteQuery.acquire("SELECT isVisible FROM group_visibility WHERE playlistId = ? AND groupId = ?", 2)
        statement.bindLong(1, playlistId)
        statement.bindLong(2, groupId)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            // Null means no row, or a NULL column, so callers can tell "never set" from false. For
            // example, a stored 0 gives false.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) != 0 else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun getVisibilityMap(playlistId: Long): LinkedHashMap<Long, Boolean> {
        val statement = RoomSQLiteQuery.acquire("SELECT groupId, isVisible FROM group_visibility WHERE playlistId = ?", 1)
        statement.bindLong(1, playlistId)
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false, null)
        try {
            val result = LinkedHashMap<Long, Boolean>()
            while (cursor.moveToNext()) {
                // A repeated groupId overwrites the earlier value, while LinkedHashMap keeps the
                // position where that key first appeared.
                result[cursor.getLong(0)] = cursor.getInt(1) != 0
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun getVisibility(userId: Long): LinkedHashMap<Long, Boolean> {
        val statement = RoomSQLiteQuery.acquire(
            "SELECT gv.groupId, gv.isVisible FROM group_visibility gv INNER JOIN playlists p ON p.playlistId = gv.playlistId WHERE p.userOwnerId = ?", 1)
        statement.bindLong(1, userId)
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

    /**
     * Watch-history change notices the films screen observes while its history group is shown:
     * [dataSource] for films, [stateSource] for series; true means the history changed.
     */
    class HistoryNotices {
        @JvmField
        val dataSource = androidx.lifecycle.MutableLiveData<Boolean>()

        @JvmField
        val stateSource = androidx.lifecycle.MutableLiveData<Boolean>()
    }

    companion object {
        /**
         * One instance is created with the companion, and every caller of getInstance shares it.
         */
        private val notices = HistoryNotices()

        /** The process-wide history notices. */
        @JvmStatic
        fun getInstance(): HistoryNotices = notices
    }
}
