/*
 * Runs the SQL for the content_hashes table on behalf of ContentHashDao. It inserts rows, deletes
 * rows keyed by user, playlist and content type, and reads single hashes, counts and
 * content_id/hash pairs. Cached statements come from SqlStatementProvider objects built on the
 * shared database; each call acquires one, binds it and releases it. Ad-hoc queries go through
 * RoomSQLiteQuery and a cursor that is closed in finally. Each write runs in its own transaction
 * and commits only if its statement returns without throwing.
 */
package app.contenthash

import app.ui.ChannelInsertAdapter
import app.ui.SqlStatementProvider
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.entity.ContentHashEntity
import androidx.room.RoomSQLiteQuery

class ContentHashDaoImpl(
    @JvmField val database: AppDatabase_Impl
) : ContentHashDao() {

    /**
     * Used by insertHash and deleteHashes; it is built once against the same database as the
     * statement providers.
     */
    @JvmField
    val insertionAdapter: ChannelInsertAdapter = ChannelInsertAdapter(database, 8)

    init {
        // Statements that this DAO never runs
        SqlStatementProvider(database, 12)
        SqlStatementProvider(database, 13)
    }

    /**
     * Cached delete whose placeholders take content type, user id and playlist id, in that order,
     * as bound in deleteHashesByKey.
     */
    @JvmField
    val deleteByTypeStatement: SqlStatementProvider = SqlStatementProvider(database, 14)

    /**
     * Cached delete whose two placeholders take user id, then playlist id, as bound in
     * deleteHashesByPlaylist.
     */
    @JvmField
    val deleteByUserStatement: SqlStatementProvider = SqlStatementProvider(database, 15)

    init {
        SqlStatementProvider(database, 16)
    }

    override fun insertHash(entity: ContentHashEntity) {
        // The check runs before the transaction opens, so a misuse fails without leaving a
        // transaction open.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the transaction back.
        try {
            insertionAdapter.insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun deleteHashes(staleHashes: List<ContentHashEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertionAdapter.insert(staleHashes)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun deleteHashesByPlaylist(userId: Long, playlistId: Long) {
        database.assertNotSuspendingTransaction()
        // The statement is acquired and bound before the try, and the outer finally returns it to
        // the provider even when execution or the transaction throws.
        val statement = deleteByUserStatement.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            // The transaction is nested inside the release block so it ends before the statement
            // is handed back for reuse.
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            deleteByUserStatement.release(statement)
        }
    }

    override fun deleteHashesByKey(userId: Long, playlistId: Long, contentType: String) {
        database.assertNotSuspendingTransaction()
        val statement = deleteByTypeStatement.acquire()
        // The content type is bound first because the cached SQL places it at position 1, ahead of
        // user id and playlist id.
        statement.bindString(1, contentType)
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            deleteByTypeStatement.release(statement)
        }
    }

    override fun deleteHashesExcept(userId: Long, playlistId: Long, contentType: String, contentIds: List<Int>) {
        database.assertNotSuspendingTransaction()
        val builder = StringBuilder()
        // One placeholder is added per id. For example, contentIds [7, 9] yields "NOT IN (?,?)",
        // with 7 bound at position 4 and 9 at position 5.
        builder.append("DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ? AND content_id NOT IN (")
        androidx.room.util.appendPlaceholders(builder, if (contentIds == null) 1 else contentIds.size)
        // The SQL is compiled on every call rather than cached, because its placeholder count
        // follows the list size.
        val statement = database.compileStatement(builder.append(")").toString())
        statement.bindString(1, contentType)
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        // Ids start at position 4 because positions 1 to 3 hold the content type, user id and
        // playlist id.
        var index = 4
        if (contentIds == null) {
            statement.bindNull(4)
        } else {
            for (contentId in contentIds) {
                if (contentId == null) {
                    statement.bindNull(index)
                } else {
                    statement.bindLong(index, contentId.toLong())
                }
                ++index
            }
        }
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun findHash(contentType: String, userId: Long, contentId: Int, playlistId: Long): String? {
        val sql = "SELECT hash FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?"
        // The pooled query object holds the four arguments and must be released, which the finally
        // block below does.
        val args = RoomSQLiteQuery.acquire(sql, 4)
        args.bindString(1, contentType)
        args.bindLong(2, contentId.toLong())
        args.bindLong(3, userId)
        args.bindLong(4, playlistId)
        database.assertNotSuspendingTransaction()
        val cursor = androidx.room.util.query(database, args, false, null)
        return try {
            // Only the first matching row is read. With no match the result is null, and a NULL
            // hash column also comes back as null from getString.
            if (cursor.moveToFirst()) {
                val value = cursor.getString(0)
                value
            } else {
                null
            }
        } finally {
            // The cursor is closed before the query object goes back to the pool, and both happen
            // even if reading throws.
            cursor.close()
            args.release()
        }
    }

    override fun countHashes(userId: Long, playlistId: Long, contentType: String): Int {
        val sql = "SELECT COUNT(*) FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?"
        val args = RoomSQLiteQuery.acquire(sql, 3)
        args.bindString(1, contentType)
        args.bindLong(2, userId)
        args.bindLong(3, playlistId)
        database.assertNotSuspendingTransaction()
        val cursor = androidx.room.util.query(database, args, false, null)
        return try {
            // COUNT(*) always returns one row, so the zero branch only covers a cursor that
            // unexpectedly has no rows.
            if (cursor.moveToFirst()) {
                val value = cursor.getInt(0)
                value
            } else {
                0
            }
        } finally {
            cursor.close()
            args.release()
        }
    }

    override fun queryHashes(userId: Long, playlistId: Long, contentType: String): ArrayList<ValueHolder> {
        val sql = "SELECT content_id, hash FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?"
        val args = RoomSQLiteQuery.acquire(sql, 3)
        args.bindString(1, contentType)
        args.bindLong(2, userId)
        args.bindLong(3, playlistId)
        database.assertNotSuspendingTransaction()
        val cursor = androidx.room.util.query(database, args, false, null)
        return try {
            // The list is sized from the cursor's row count. The SQL has no ORDER BY, so row order
            // is whatever the database returns.
            val result = ArrayList<ValueHolder>(cursor.count)
            while (cursor.moveToNext()) {
                val valueHolder = ValueHolder()
                // content_id goes into code and hash into label, one ValueHolder per row.
                valueHolder.code = cursor.getInt(0)
                valueHolder.label = cursor.getString(1)
                result.add(valueHolder)
            }
            result
        } finally {
            cursor.close()
            args.release()
        }
    }

    // Always looks up the "film" content type
    override fun queryHashesForKeys(contentIds: List<Int>, userId: Long, playlistId: Long): ArrayList<ValueHolder> {
        val builder = StringBuilder("SELECT content_id, hash FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ? AND content_id IN (")
        // Placeholder count equals the list size. For example, three ids produce "IN (?,?,?)" and
        // a query acquired with 3 + 3 = 6 arguments.
        val size = if (contentIds == null) 1 else contentIds.size
        androidx.room.util.appendPlaceholders(builder, size)
        builder.append(")")
        val args = RoomSQLiteQuery.acquire(builder.toString(), size + 3)
        args.bindString(1, "film")
        args.bindLong(2, userId)
        args.bindLong(3, playlistId)
        // Ids are bound from position 4 onward, after the content type, user id and playlist id.
        var index = 4
        if (contentIds == null) {
            args.bindNull(index)
        } else {
            for (contentId in contentIds) {
                if (contentId == null) {
                    args.bindNull(index)
                } else {
                    args.bindLong(index, contentId.toLong())
                }
                ++index
            }
        }
        database.assertNotSuspendingTransaction()
        val cursor = androidx.room.util.query(database, args, false, null)
        return try {
            val result = ArrayList<ValueHolder>(cursor.count)
            while (cursor.moveToNext()) {
                val valueHolder = ValueHolder()
                valueHolder.code = cursor.getInt(0)
                valueHolder.label = cursor.getString(1)
                result.add(valueHolder)
            }
            result
        } finally {
            cursor.close()
            args.release()
        }
    }

    override fun getHashMap(userId: Long, playlistId: Long, contentType: String): HashMap<Int, String> {
        database.beginTransaction()
        try {
            // The inherited implementation runs inside this transaction. If it throws,
            // setTransactionSuccessful is skipped and the transaction is rolled back.
            val result = super.getHashMap(userId, playlistId, contentType)
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    override fun getHashMapForKeys(contentIds: List<Int>, userId: Long, playlistId: Long): Map<Int, String> {
        database.beginTransaction()
        try {
            // Same pattern as getHashMap: the base result is returned only after
            // setTransactionSuccessful and endTransaction have run.
            val result = super.getHashMapForKeys(contentIds, userId, playlistId)
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }
}
