/*
 * Holds, in one class, the data access for channel favourites, custom group entries, EPG source
 * overrides, manual channel maps, parental codes, playlist EPG sources, reminders and users, plus
 * a cloud playlist import and sync entry point. Each constructor stores a variant number and fills
 * five untyped fields, either with the database and its prepared statements or adapters, or, in
 * variant 4, with a session manager and a multi-DAO. Every method casts the one field it needs, so
 * a method works only on an object whose variant put the matching type there. Reads acquire a
 * pooled query, bind it, copy cursor rows into entities, and release both in finally blocks.
 * Writes run a shared statement or adapter inside a database transaction.
 */
package androidx.leanback.widget

import androidx.media3.exoplayer.analytics.w_2
import androidx.media3.exoplayer.audio.m_2
import app.ui.CallbackDispatcher
import app.auth.SessionManager
import app.data.dao.MultiDaoImpl
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executors
import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.contenthash.CleanupStatement
import app.contenthash.UserDataStatement
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.ui.SqlStatementProvider
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.dao.ReminderDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity
import com.albevo.wave_iptv.entity.ParentalCodeEntity
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.entity.UserEntity
import convert.Converters
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.concurrent.Callable
import java.util.Collections

/**
 * One object shared by several roles; [variant] tells which constructor filled the five
 * general-purpose fields and how they are read.
 */
class c0_2 : ChaineFavoriteDao, CustomGroupEntryDao, EpgChannelSourceOverrideDao,
    EpgManualChannelMapDao, ParentalCodeDao, PlaylistEpgSourceDao, ReminderDao, UserDao {
    /**
     * Set once by whichever constructor runs: 4 for the Context constructor, and the given number
     * otherwise. deleteById, deleteByPlaylist, deleteForPlaylist and deleteStale branch on it
     * directly. Every other method depends on it only through the field types its constructor left
     * behind, so two objects with different variants can fail the same call in different ways.
     */
    val variant: Int
    /**
     * Exposed to Java as a plain field, with no getter. In variant 4 it holds a single-thread
     * executor. In the database variants it holds the last statement or adapter of the layout, for
     * example the upsertion adapter that saveCode needs in variant 9.
     */
    @JvmField
    var quinary: Any? = null
    /**
     * In the database variants this holds the insert adapter that every insert method casts. The
     * exception is variant 9, where it holds the CleanupStatement that setPinCode runs. In variant
     * 4 it holds the MultiDaoImpl whose pullPlaylists both s0 and startSync call.
     */
    var secondary: Any? = null
    /**
     * Holds the playlist DAO in variant 4. In the database variants it holds an update adapter in
     * variants 10 to 12 (used by updateSource, updateReminder and updateUser), a CleanupStatement
     * in variant 9 (registerFailedAttempt), and a SqlStatementProvider in 6, 7, 8 and the default
     * branch.
     */
    var tertiary: Any? = null
    /**
     * Holds the database in every layout of the database constructor, and each query and write
     * method casts it first. In variant 4 it holds the SessionManager used for the sync session id
     * instead, so any DAO method called on a variant-4 object fails at that first cast.
     */
    var primary: Any? = null
    /**
     * Holds the playlist sync mapping DAO in variant 4. Otherwise it holds a SqlStatementProvider,
     * a CleanupStatement or a UserDataStatement, depending on the variant. This mix is why
     * deleteById and deleteStale look at variant before deciding what this slot, or quinary,
     * holds.
     */
    var quaternary: Any? = null
    /**
     * This holds the delete of one channel's mapping from one EPG source, in variant 8 only.
     */
    var senary: Any? = null

    /**
     * Builds the variant-4 object for cloud import and sync. It keeps only the application context
     * and creates a new single-thread executor for each instance. It then takes the session
     * manager, the multi-DAO and three DAOs from the shared database instance. The !! turns a null
     * database instance into a NullPointerException at construction rather than at first use.
     */
    constructor(context: Context) {
        variant = 4
        quinary = Executors.newSingleThreadExecutor()
        val applicationContext = context.applicationContext
        primary = SessionManager.getInstance(applicationContext)
        secondary = MultiDaoImpl(applicationContext)
        val database = AppDatabase.getInstance(applicationContext)!!
        tertiary = database.playlistDao()
        quaternary = database.playlistSyncMappingDao()
        userDao = database.userDao()
    }

    /**
     * The variant decides which adapter or statement lands in which field. Each DAO method casts
     * one fixed field, so moving an assignment here changes which statement that method runs. For
     * example, variant 7 puts CompiledQuery objects in quaternary and quinary, while variant 8
     * puts CleanupStatement objects there; deleteForPlaylist and deleteStale branch on exactly that
     * difference.
     */
    constructor(database: AppDatabase_Impl, variant: Int) {
        // variant is assigned before the branch, so the branch and later variant checks see the
        // same number. A number without its own branch, such as 5, falls into the else branch and
        // gets that branch's statement layout.
        this.variant = variant
        when (variant) {
            // Variant 6 puts SqlStatementProvider objects in tertiary, quaternary and quinary,
            // with an insert adapter in secondary. So updateDisplayOrder, deleteAllForPlaylist,
            // updatePosition, deleteByGroup and the three-key deletes all pass their casts on this
            // layout.
            6 -> {
                primary = database
                secondary = ChannelInsertAdapter(database, 10)
                ChannelUpdateAdapter(database, 10)
                tertiary = SqlStatementProvider(database, 19)
                quaternary = SqlStatementProvider(database, 20)
                quinary = SqlStatementProvider(database, 21)
            }
            // In variant 7, tertiary, quaternary and quinary all hold SqlStatementProvider
            // objects. These are exactly the types that the variant-7 branches of deleteStale and
            // deleteForPlaylist cast. The three-argument deleteOverride and deleteMapping read
            // tertiary.
            7 -> {
                primary = database
                secondary = ChannelInsertAdapter(database, 11)
                tertiary = SqlStatementProvider(database, 22)
                SqlStatementProvider(database, 23)
                quaternary = SqlStatementProvider(database, 24)
                quinary = SqlStatementProvider(database, 25)
            }
            // Variant 8 is the only layout that fills senary, which the four-argument
            // deleteMapping needs. It is also the only layout with CleanupStatement objects in
            // both quaternary and quinary, so both the else branch of deleteStale and the else
            // branch of deleteForPlaylist work here.
            8 -> {
                primary = database
                secondary = ChannelInsertAdapter(database, 12)
                SqlStatementProvider(database, 26)
                tertiary = SqlStatementProvider(database, 27)
                senary = SqlStatementProvider(database, 28)
                SqlStatementProvider(database, 29)
                quaternary = CleanupStatement(database, 0)
                quinary = CleanupStatement(database, 1)
            }
            // Variant 9 is the parental-code layout: secondary, tertiary and quaternary hold
            // CleanupStatement objects for setPinCode, registerFailedAttempt and
            // resetFailedAttempts. quinary holds an upsertion adapter built from an insert adapter
            // and an update adapter. saveCode therefore inserts, and on a unique-key conflict
            // updates the existing row instead.
            9 -> {
                primary = database
                secondary = CleanupStatement(database, 23)
                CleanupStatement(database, 24)
                tertiary = CleanupStatement(database, 25)
                quaternary = CleanupStatement(database, 26)
                val insertAdapter = ChannelInsertAdapter(database, 20)
                val updateAdapter = ChannelUpdateAdapter(database, 18)
                quinary = EntityUpsertionAdapter<Any>(insertAdapter, updateAdapter)
            }
            // Variant 10 puts the insert and update adapters in secondary and tertiary, and
            // UserDataStatement objects in quaternary and quinary. deleteSourceById, deleteForUser
            // and deleteById reach quaternary; deleteForUserPlaylist, updateById and
            // deleteByUserAndStart reach quinary.
            10 -> {
                primary = database
                secondary = ChannelInsertAdapter(database, 22)
                tertiary = ChannelUpdateAdapter(database, 21)
                quaternary = UserDataStatement(database, 1)
                quinary = UserDataStatement(database, 2)
            }
            // Variant 11 stores UserDataStatement(database, 6) in quaternary and
            // UserDataStatement(database, 9) in quinary. Methods that cast either slot to
            // UserDataStatement run those two statements on this layout.
            11 -> {
                primary = database
                secondary = ChannelInsertAdapter(database, 24)
                tertiary = ChannelUpdateAdapter(database, 23)
                UserDataStatement(database, 5)
                quaternary = UserDataStatement(database, 6)
                UserDataStatement(database, 7)
                UserDataStatement(database, 8)
                quinary = UserDataStatement(database, 9)
                UserDataStatement(database, 10)
                UserDataStatement(database, 11)
            }
            // Variant 12 has the same slot types as variant 10. deleteById, however, reads quinary
            // rather than quaternary for this variant alone, so swapping the two assignments here
            // changes what deleteById runs.
            12 -> {
                primary = database
                secondary = ChannelInsertAdapter(database, 28)
                ChannelUpdateAdapter(database, 26)
                tertiary = ChannelUpdateAdapter(database, 27)
                quaternary = UserDataStatement(database, 18)
                quinary = UserDataStatement(database, 19)
            }
            else -> {
                // The default layout, also reached by any number without its own branch. It stores
                // SqlStatementProvider 8, 9 and 11 in tertiary, quaternary and quinary. These
                // match the casts in updateFavoriteState, updateDisplayOrder, deleteAllForPlaylist
                // and updatePosition.
                primary = database
                ChannelInsertAdapter(database, 6)
                secondary = ChannelInsertAdapter(database, 7)
                ChannelUpdateAdapter(database, 8)
                tertiary = SqlStatementProvider(database, 8)
                quaternary = SqlStatementProvider(database, 9)
                SqlStatementProvider(database, 10)
                quinary = SqlStatementProvider(database, 11)
            }
        }
    }

    /**
     * Stores the five values as given, with no type check. A wrong type only shows up as a failed
     * cast when a method reads that slot. senary and userDao stay null on objects built this way.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, variant: Int) {
        this.variant = variant
        primary = first
        secondary = second
        tertiary = third
        quaternary = fourth
        quinary = fifth
    }

    /**
     * Writes a new display order for one channel through the shared statement in quaternary. The
     * parameters arrive as channelId, displayOrder, userId, playlistId but are bound in the
     * statement's order: displayOrder, userId, playlistId, channelId. For example, (42, 3, 7, 9)
     * binds 3, 7, 9, 42. Only layouts 6, 7 and the default pass the cast.
     */
    override fun updateDisplayOrder(channelId: Int, displayOrder: Int, userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        // Throws if called from inside a suspending Room transaction, because this blocking write
        // would not take part in it. Every method below makes the same check before touching the
        // database.
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quaternary as SqlStatementProvider
        // acquire hands out the cached compiled statement when it is free and compiles a new one
        // otherwise. It must always be paired with the release in the outer finally, including
        // when binding or the update throws.
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, displayOrder.toLong())
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, channelId.toLong())
        // The transaction sits inside the acquire/release try. endTransaction runs first and rolls
        // back unless setTransactionSuccessful was reached; only then does the statement go back
        // to the shared slot.
        try {
            database.beginTransaction()
            try {
                // The count of affected rows is discarded, so an update that matches no row looks
                // the same to the caller as one that matched.
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Runs the CleanupStatement in quaternary with only userId bound. Only variants 8 and 9 of the
     * database constructor store a CleanupStatement there; any other layout fails the cast before
     * anything is bound.
     */
    override fun resetFailedAttempts(userId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quaternary as CleanupStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Follows the same flow as resetFailedAttempts but reads tertiary. Variant 8 has a
     * SqlStatementProvider in tertiary, so this call fails there even though resetFailedAttempts
     * works on the same object.
     */
    override fun registerFailedAttempt(userId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        // registerFailedAttempt uses tertiary, while resetFailedAttempts uses quaternary. Both are
        // variant-9 CleanupStatement objects keyed only by userId.
        val shared: SharedSQLiteStatement = tertiary as CleanupStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Runs the playlist-wide statement in quinary, binding userId and then playlistId.
     * deleteByPlaylist calls this for variant 5, which the database constructor routes to its
     * default branch, where quinary is a SqlStatementProvider.
     */
    override fun deleteAllForPlaylist(userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quinary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * COUNT(*) > 0 always yields exactly one row, holding 0 or 1, so the moveToFirst fallback is
     * only defensive. Rows with isDeleted = 1 are not counted, so a favourite that findFavorite
     * still returns can be reported as false here.
     */
    override fun isFavorite(chaineId: Int, userId: Long, playlistId: Long): Boolean {
        // The parameters arrive as chaineId, userId, playlistId but are bound as userId,
        // playlistId, chaineId, following the placeholder order in the WHERE clause.
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? AND isDeleted = 0", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, chaineId.toLong())
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        // Runs the query with no cursor copy and no cancellation signal. The finally closes the
        // cursor and returns the pooled RoomSQLiteQuery; neither may be used after that. Every
        // read below follows this pattern.
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Sets one row's position by id. It reads the same quinary slot as deleteAllForPlaylist, so on
     * any one object both methods execute the same compiled statement, bound with different
     * values.
     */
    override fun updatePosition(position: Int, id: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quinary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, position.toLong())
        statement.bindLong(2, id)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Runs quinary's UserDataStatement, binding userId then playlistId; variants 10 to 12 store
     * one there. updateById and deleteByUserAndStart read the same slot, so on one object all
     * three execute the same statement.
     */
    override fun deleteForUserPlaylist(userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quinary as UserDataStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Deletes by three keys through tertiary. The parameters arrive channelId first but are bound
     * as userId, playlistId, channelId. The three-argument deleteMapping uses the same slot and
     * binding order, so on one object the two calls are interchangeable.
     */
    override fun deleteOverride(channelId: Int, userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = tertiary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, channelId.toLong())
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Binds the pin first (NULL when pinCode is null), then the constant 1, then userId, into
     * variant 9's CleanupStatement in secondary. The constant means every call writes the same
     * value to the second placeholder, whatever the caller passes.
     */
    override fun setPinCode(userId: Long, pinCode: String?) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = secondary as CleanupStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        if (pinCode == null) statement.bindNull(1) else statement.bindString(1, pinCode)
        statement.bindLong(2, 1L)
        statement.bindLong(3, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Inserts through the adapter in secondary, inside its own transaction, and returns nothing to
     * the caller. Any exception from the adapter skips setTransactionSuccessful, so endTransaction
     * rolls the insert back before the exception reaches the caller.
     */
    override fun insertReminder(entity: ReminderEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (secondary as ChannelInsertAdapter).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Works like insertReminder but returns the new row id. The id is captured before
     * setTransactionSuccessful and returned from inside the try; the finally still ends, and so
     * commits, the transaction before the caller receives the value.
     */
    override fun insertSource(entity: PlaylistEpgSourceEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as ChannelInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Counts playlists, not entries. A group whose entries belong to playlists 1, 1 and 2 gives 2,
     * while countEntries for the same group gives 3. An empty group gives 0.
     */
    override fun countPlaylistsInGroup(groupId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(DISTINCT playlistId) FROM custom_group_entries WHERE groupId = ?", 1)
        query.bindLong(1, groupId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * name = ? cannot match when name is null, because an SQL comparison with NULL is never true,
     * so a null name returns null just like an unknown name. When several users share a name,
     * LIMIT 1 returns one of them with no defined order.
     */
    override fun findByName(name: String?): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE name = ? LIMIT 1", 1)
        if (name == null) query.bindNull(1) else query.bindString(1, name)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            // Column indexes are resolved before the cursor moves. A table missing any of these
            // columns therefore throws IllegalArgumentException even when no row matches.
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val avatarIndex = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveIndex = getColumnIndexOrThrow(cursor, "last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                entity = UserEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.name = cursor.getString(nameIndex)
                entity.avatar = cursor.getString(avatarIndex)
                // Converters.toDate receives null when the column is NULL and the stored long
                // otherwise. findById and getLastActiveUser repeat the same mapping, so a change
                // to the users columns has to be made in all of them, as well as in getAllUsers.
                entity.createdAt = Converters.toDate(if (cursor.isNull(createdAtIndex)) null else cursor.getLong(createdAtIndex))
                entity.lastActiveAt = Converters.toDate(if (!cursor.isNull(lastActiveIndex)) cursor.getLong(lastActiveIndex) else null)
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Builds the SQL text on every call, because the size of the IN list depends on contentIds and
     * a fixed shared statement cannot hold it. For contentIds [5, null, 9] the text ends in IN
     * (?,?,?), and slots 4, 5 and 6 receive 5, NULL and 9. Returns the number of rows deleted.
     */
    override fun deleteEntries(groupId: Long, playlistId: Long, contentType: String?, contentIds: List<Long?>?): Int {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val builder = StringBuilder()
        builder.append("DELETE FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND playlistId = ? AND contentId IN (")
        // A null list still gets one placeholder, which is bound to NULL below. contentId IN
        // (NULL) is never true, so nothing is deleted and 0 is returned.
        appendPlaceholders(builder, if (contentIds == null) 1 else contentIds.size)
        val statement: SupportSQLiteStatement = database.compileStatement(builder.append(")").toString())
        statement.bindLong(1, groupId)
        if (contentType == null) statement.bindNull(2) else statement.bindString(2, contentType)
        statement.bindLong(3, playlistId)
        // Slots 1 to 3 hold groupId, contentType and playlistId, so the list starts at slot 4. The
        // loop binds one slot per element, in list order, binding NULL for null elements so the
        // slot count always matches the placeholders.
        var index = 4
        if (contentIds == null) {
            statement.bindNull(4)
        } else {
            for (contentId in contentIds) {
                if (contentId == null) {
                    statement.bindNull(index)
                } else {
                    statement.bindLong(index, contentId)
                }
                index++
            }
        }
        database.beginTransaction()
        try {
            val deleted = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return deleted
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Applying UPPER to both sides makes the type match ignore ASCII case, so 'live' finds rows
     * stored as 'LIVE'. A null contentType binds NULL, UPPER(NULL) is NULL, and the list comes
     * back empty. DISTINCT collapses a content id that appears in several groups into one element.
     */
    override fun getContentIds(userId: Long, playlistId: Long, contentType: String?): ArrayList<Long?> {
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT contentId FROM custom_group_entries WHERE userId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?)", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        if (contentType == null) query.bindNull(3) else query.bindString(3, contentType)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            // The list is sized from the cursor's row count. A NULL contentId is kept as a null
            // element rather than skipped.
            val list = ArrayList<Long?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getLong(0))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Joins channels to favourites that are not deleted, matching on id, user and playlist
     * together, so a favourite with no matching channel row is left out. Hidden channels are
     * included here, unlike in getVisibleFavoriteChannels and getTopFavoriteChannels.
     */
    override fun getFavoriteChannels(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        // The CASE key puts favourites with a NULL displayOrder after all ordered ones. For
        // example, display orders 2, NULL and 0 come back as 0, 2, NULL. Among the NULL rows, the
        // newest addedDate comes first.
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val nomIndex = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamIndex = getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlIndex = getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdIndex = getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutIndex = getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveIndex = getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationIndex = getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdIndex = getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderIndex = getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderIndex = getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameIndex = getColumnIndexOrThrow(cursor, "customName")
            val isHiddenIndex = getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeIndex = getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeIndex = getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteIndex = getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderIndex = getColumnIndexOrThrow(cursor, "group_order")
            // Maps every chaines_tv column by name. getTopFavoriteChannels and
            // getVisibleFavoriteChannels repeat this block line for line, so a new channel column
            // has to be added in all three.
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.name = cursor.getString(nomIndex)
                entity.url = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.position = null
                } else {
                    // position is read from chaines_tv's own displayOrder column, because only c.*
                    // is selected. The favourite's displayOrder, which drives the ORDER BY, is not
                    // copied into the entity.
                    entity.position = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.hidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupName = cursor.getString(groupeIndex)
                // Any non-zero stored flag becomes 1, so a stored 5 is read as 1 and 0 stays 0.
                entity.favorite = if (cursor.getInt(isFavoriteIndex) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Counts only entries whose contentType is exactly the bound string 'LIVE'. Unlike
     * getContentIds, this comparison is case-sensitive, so rows stored as 'live' are not counted.
     */
    override fun countForUser(groupId: Long, userId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ? AND userId = ? AND contentType = ?", 3)
        query.bindLong(1, groupId)
        query.bindLong(2, userId)
        query.bindString(3, "LIVE")
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Uses the same tertiary slot as deleteOverride, the three-argument deleteMapping and
     * deleteByGroup, so on one object all four execute the same compiled statement. The three keys
     * are bound in the same order as the parameters.
     */
    override fun updateFavoriteState(userId: Long, playlistId: Long, chaineId: Int, updatedAt: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = tertiary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, chaineId.toLong())
        // The statement (SqlStatementProvider 8) has three placeholders and sets updatedAt itself,
        // so the caller's updatedAt is not bound.
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns the enabled source with the lowest priority, breaking ties by the lowest sourceId.
     * For example, (priority 2, id 5), (1, 9) and (1, 3) give id 3. Returns null when the playlist
     * has no enabled source. getEnabledSources returns the full list in the same order.
     */
    override fun getPrimarySource(userId: Long, playlistId: Long): PlaylistEpgSourceEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1 ORDER BY priority ASC, sourceId ASC LIMIT 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val urlIndex = getColumnIndexOrThrow(cursor, "url")
            val priorityIndex = getColumnIndexOrThrow(cursor, "priority")
            val enabledIndex = getColumnIndexOrThrow(cursor, "enabled")
            val labelIndex = getColumnIndexOrThrow(cursor, "label")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            var entity: PlaylistEpgSourceEntity? = null
            if (cursor.moveToFirst()) {
                entity = PlaylistEpgSourceEntity()
                entity.sourceId = cursor.getLong(sourceIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.url = cursor.getString(urlIndex)
                entity.priority = cursor.getInt(priorityIndex)
                entity.enabled = cursor.getInt(enabledIndex) != 0
                if (cursor.isNull(labelIndex)) {
                    entity.label = null
                } else {
                    entity.label = cursor.getString(labelIndex)
                }
                entity.createdAt = cursor.getLong(createdAtIndex)
                entity.updatedAt = cursor.getLong(updatedAtIndex)
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Deletes one entry through quaternary. The parameters arrive as groupId, contentId,
     * playlistId, contentType but are bound as groupId, contentType, contentId, playlistId. A null
     * contentType binds NULL, which matches no row, so nothing is deleted.
     */
    override fun deleteEntry(groupId: Long, contentId: Long, playlistId: Long, contentType: String?) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quaternary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, groupId)
        if (contentType == null) statement.bindNull(2) else statement.bindString(2, contentType)
        statement.bindLong(3, contentId)
        statement.bindLong(4, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Sorts by name using SQLite's default binary collation, so uppercase letters sort before
     * lowercase: 'Zoe' comes before 'adam'. An empty table gives an empty list.
     */
    override fun getAllUsers(): ArrayList<UserEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY name ASC", 0)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val avatarIndex = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveIndex = getColumnIndexOrThrow(cursor, "last_active_at")
            val list = ArrayList<UserEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = UserEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.name = cursor.getString(nameIndex)
                entity.avatar = cursor.getString(avatarIndex)
                val createdIsNull = cursor.isNull(createdAtIndex)
                var lastActive: Long? = null
                // createdAt and lastActiveAt go through Converters.toDate exactly as in findById,
                // only split into separate steps. A NULL column reaches toDate as null.
                entity.createdAt = Converters.toDate(if (createdIsNull) null else cursor.getLong(createdAtIndex))
                if (!cursor.isNull(lastActiveIndex)) {
                    lastActive = cursor.getLong(lastActiveIndex)
                }
                entity.lastActiveAt = Converters.toDate(lastActive)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Inserts one favourite row through secondary's adapter in its own transaction. Whether an
     * existing row with the same keys is replaced or rejected depends on that adapter, not on this
     * method.
     */
    override fun insertFavorite(entity: ChaineFavoriteEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (secondary as ChannelInsertAdapter).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns every manual mapping for one local channel. There can be several when the channel is
     * mapped in more than one source. getMappings returns the mappings for the whole playlist
     * instead.
     */
    override fun getMappingsForChannel(channelId: Int, userId: Long, playlistId: Long): ArrayList<EpgManualChannelMapEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, channelId.toLong())
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val mapIdIndex = getColumnIndexOrThrow(cursor, "mapId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val sourceChannelIdIndex = getColumnIndexOrThrow(cursor, "sourceChannelId")
            val localChannelIdIndex = getColumnIndexOrThrow(cursor, "localChannelId")
            val lockedIndex = getColumnIndexOrThrow(cursor, "locked")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val list = ArrayList<EpgManualChannelMapEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EpgManualChannelMapEntity()
                entity.mapId = cursor.getLong(mapIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.sourceId = cursor.getLong(sourceIdIndex)
                entity.sourceChannelId = cursor.getString(sourceChannelIdIndex)
                entity.localChannelId = cursor.getInt(localChannelIdIndex)
                entity.locked = cursor.getInt(lockedIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Same join, filters and order as getVisibleFavoriteChannels, with LIMIT ? bound to limit.
     * SQLite treats a negative LIMIT as no limit, so -1 returns every visible favourite, and 0
     * returns none.
     */
    override fun getTopFavoriteChannels(limit: Int, userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC LIMIT ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, limit.toLong())
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val nomIndex = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamIndex = getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlIndex = getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdIndex = getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutIndex = getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveIndex = getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationIndex = getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdIndex = getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderIndex = getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderIndex = getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameIndex = getColumnIndexOrThrow(cursor, "customName")
            val isHiddenIndex = getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeIndex = getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeIndex = getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteIndex = getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderIndex = getColumnIndexOrThrow(cursor, "group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.name = cursor.getString(nomIndex)
                entity.url = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.hidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupName = cursor.getString(groupeIndex)
                entity.favorite = if (cursor.getInt(isFavoriteIndex) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Updates a source through the update adapter in tertiary, which only variants 10 to 12 store.
     * updateReminder and updateUser read the same slot, so on one object all three pass their
     * entity to the same adapter.
     */
    override fun updateSource(entity: PlaylistEpgSourceEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (tertiary as ChannelUpdateAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the new mapping's row id. It uses the same insert adapter in secondary as every
     * other insert method, committed in its own transaction.
     */
    override fun insertMapping(entity: EpgManualChannelMapEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as ChannelInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Deletes all mappings of one local channel across every source, binding userId, playlistId,
     * channelId. The four-argument overload below narrows the delete to one source and reads
     * senary instead of tertiary.
     */
    override fun deleteMapping(channelId: Int, userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = tertiary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, channelId.toLong())
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * The parameters arrive as playlistId, userId, channelId, sourceId but are bound as userId,
     * playlistId, channelId, sourceId. On objects where senary is still null, the cast fails
     * before anything is acquired.
     */
    override fun deleteMapping(playlistId: Long, userId: Long, channelId: Int, sourceId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = senary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, channelId.toLong())
        statement.bindLong(4, sourceId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Binds the one id into quaternary's UserDataStatement in variants 10 and 11, and into
     * quinary's in variant 12. Any other layout fails the cast. Deleting an id with no row changes
     * nothing and raises no error.
     */
    override fun deleteById(id: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = (if (variant == 12) quinary else quaternary) as UserDataStatement // users: quinary is the DELETE
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, id)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns rows with dirty = 1 whatever their isDeleted value, so a soft-deleted favourite that
     * is still waiting to sync is included.
     */
    override fun getDirtyFavorites(userId: Long, playlistId: Long): ArrayList<ChaineFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val chaineIdIndex = getColumnIndexOrThrow(cursor, "chaineId")
            val addedDateIndex = getColumnIndexOrThrow(cursor, "addedDate")
            val displayOrderIndex = getColumnIndexOrThrow(cursor, "displayOrder")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyIndex = getColumnIndexOrThrow(cursor, "dirty")
            val list = ArrayList<ChaineFavoriteEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineFavoriteEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.chaineId = cursor.getInt(chaineIdIndex)
                // addedDate is the only column that goes through Converters.toDate. displayOrder
                // keeps NULL as null, and the isDeleted and dirty flags are true for any non-zero
                // value.
                entity.addedDate = Converters.toDate(if (cursor.isNull(addedDateIndex)) null else cursor.getLong(addedDateIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.isDeleted = cursor.getInt(isDeletedIndex) != 0
                entity.dirty = cursor.getInt(dirtyIndex) != 0
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Looks up the override for one local channel. Returns null when there is none. If several
     * rows match, LIMIT 1 returns one of them with no defined order.
     */
    override fun findOverride(channelId: Int, userId: Long, playlistId: Long): EpgChannelSourceOverrideEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND localChannelId = ? LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, channelId.toLong())
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val overrideIdIndex = getColumnIndexOrThrow(cursor, "overrideId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val localChannelIdIndex = getColumnIndexOrThrow(cursor, "localChannelId")
            val preferredSourceIdIndex = getColumnIndexOrThrow(cursor, "preferredSourceId")
            val strictModeIndex = getColumnIndexOrThrow(cursor, "strictMode")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val entity: EpgChannelSourceOverrideEntity?
            if (cursor.moveToFirst()) {
                entity = EpgChannelSourceOverrideEntity()
                entity.overrideId = cursor.getLong(overrideIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.localChannelId = cursor.getInt(localChannelIdIndex)
                entity.preferredSourceId = cursor.getLong(preferredSourceIdIndex)
                entity.strictMode = cursor.getInt(strictModeIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
            } else {
                entity = null
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Finds a favourite row whatever its isDeleted and dirty state. This lets a caller tell a
     * soft-deleted favourite apart from a missing one, which isFavorite cannot do.
     */
    override fun findFavorite(chaineId: Int, userId: Long, playlistId: Long): ChaineFavoriteEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, chaineId.toLong())
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val chaineIdIndex = getColumnIndexOrThrow(cursor, "chaineId")
            val addedDateIndex = getColumnIndexOrThrow(cursor, "addedDate")
            val displayOrderIndex = getColumnIndexOrThrow(cursor, "displayOrder")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyIndex = getColumnIndexOrThrow(cursor, "dirty")
            var entity: ChaineFavoriteEntity? = null
            if (cursor.moveToFirst()) {
                entity = ChaineFavoriteEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.chaineId = cursor.getInt(chaineIdIndex)
                entity.addedDate = Converters.toDate(if (cursor.isNull(addedDateIndex)) null else cursor.getLong(addedDateIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.isDeleted = cursor.getInt(isDeletedIndex) != 0
                entity.dirty = cursor.getInt(dirtyIndex) != 0
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Runs quinary's UserDataStatement with only the id bound. Variants 10 to 12 store one there;
     * others fail the cast.
     */
    override fun updateById(id: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quinary as UserDataStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, id)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns every favourite of a user's playlist, soft-deleted ones included. getFavoriteIds
     * filters on isDeleted = 0 and returns only the ids.
     */
    override fun getAllFavorites(userId: Long, playlistId: Long): ArrayList<ChaineFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val chaineIdIndex = getColumnIndexOrThrow(cursor, "chaineId")
            val addedDateIndex = getColumnIndexOrThrow(cursor, "addedDate")
            val displayOrderIndex = getColumnIndexOrThrow(cursor, "displayOrder")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyIndex = getColumnIndexOrThrow(cursor, "dirty")
            val list = ArrayList<ChaineFavoriteEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineFavoriteEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.chaineId = cursor.getInt(chaineIdIndex)
                entity.addedDate = Converters.toDate(if (cursor.isNull(addedDateIndex)) null else cursor.getLong(addedDateIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.isDeleted = cursor.getInt(isDeletedIndex) != 0
                entity.dirty = cursor.getInt(dirtyIndex) != 0
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns every manual mapping for the user's playlist, with no ordering clause, so row order
     * is whatever SQLite yields.
     */
    override fun getMappings(userId: Long, playlistId: Long): ArrayList<EpgManualChannelMapEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val mapIdIndex = getColumnIndexOrThrow(cursor, "mapId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val sourceChannelIdIndex = getColumnIndexOrThrow(cursor, "sourceChannelId")
            val localChannelIdIndex = getColumnIndexOrThrow(cursor, "localChannelId")
            val lockedIndex = getColumnIndexOrThrow(cursor, "locked")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val list = ArrayList<EpgManualChannelMapEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EpgManualChannelMapEntity()
                entity.mapId = cursor.getLong(mapIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.sourceId = cursor.getLong(sourceIdIndex)
                entity.sourceChannelId = cursor.getString(sourceChannelIdIndex)
                entity.localChannelId = cursor.getInt(localChannelIdIndex)
                entity.locked = cursor.getInt(lockedIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Four of the DAOs name a playlist-wide delete alike; the variant picks the statement: soft
     * delete of the favourites (5), the playlist's EPG sources (10), or the orphan cleanup of the
     * EPG overrides and manual mappings (7, 8).
     */
    override fun deleteByPlaylist(playlistId: Long, userId: Long) {
        // Any variant other than 5 and 10 goes to deleteForPlaylist. There, only variants 7 and 8
        // of the database constructor hold the types it casts.
        when (variant) {
            5 -> deleteAllForPlaylist(userId, playlistId)
            10 -> deleteForUserPlaylist(playlistId, userId)
            else -> deleteForPlaylist(playlistId, userId)
        }
    }

    // The override and manual-map DAOs share these two cleanups (variant 7 or 8 picks the table).
    override fun clearOverrides(playlistId: Long, userId: Long) = deleteStale(playlistId, userId)

    /**
     * Passes both arguments on in the same order, so it has the same variant limits as
     * deleteForPlaylist.
     */
    override fun deleteByPlaylist3(userId: Long, playlistId: Long) = deleteForPlaylist(userId, playlistId)

    override fun deleteForPlaylist(userId: Long, playlistId: Long) {
        // Variant 7 stores a CompiledQuery in quinary, and the other branch expects a
        // CleanupStatement, as variant 8 stores. Any other variant fails the cast.
        when (variant) {
            7 -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: SharedSQLiteStatement = quinary as SqlStatementProvider
                val statement: SupportSQLiteStatement = shared.acquire()
                // Both branches bind userId then playlistId. They differ only in the type quinary
                // is cast to.
                statement.bindLong(1, userId)
                statement.bindLong(2, playlistId)
                try {
                    database.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    shared.release(statement)
                }
            }
            else -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: SharedSQLiteStatement = quinary as CleanupStatement
                val statement: SupportSQLiteStatement = shared.acquire()
                statement.bindLong(1, userId)
                statement.bindLong(2, playlistId)
                try {
                    database.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    shared.release(statement)
                }
            }
        }
    }

    /**
     * Exact-match lookup of one entry. The parameters arrive as groupId, contentId, playlistId,
     * contentType but are bound as groupId, contentType, contentId, playlistId. A null contentType
     * never matches, so the result is null.
     */
    override fun findEntry(groupId: Long, contentId: Long, playlistId: Long, contentType: String?): CustomGroupEntryEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND contentId = ? AND playlistId = ? LIMIT 1", 4)
        query.bindLong(1, groupId)
        if (contentType == null) query.bindNull(2) else query.bindString(2, contentType)
        query.bindLong(3, contentId)
        query.bindLong(4, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val contentTypeIndex = getColumnIndexOrThrow(cursor, "contentType")
            val contentIdIndex = getColumnIndexOrThrow(cursor, "contentId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val addedAtIndex = getColumnIndexOrThrow(cursor, "addedAt")
            val positionIndex = getColumnIndexOrThrow(cursor, "position")
            var entity: CustomGroupEntryEntity? = null
            if (cursor.moveToFirst()) {
                entity = CustomGroupEntryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.contentType = cursor.getString(contentTypeIndex)
                entity.contentId = cursor.getLong(contentIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.addedAt = Converters.toDate(if (!cursor.isNull(addedAtIndex)) cursor.getLong(addedAtIndex) else null)
                entity.position = cursor.getInt(positionIndex)
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Inserts the whole list in one insertAll call inside a single transaction, so a failure on
     * any element rolls back every element. An empty list commits an empty transaction.
     */
    override fun insertAll(entities: ArrayList<*>) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (secondary as ChannelInsertAdapter).insertAll(entities)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Runs quinary's UserDataStatement, binding userId then startMillis. It reads the same slot as
     * updateById and deleteForUserPlaylist.
     */
    override fun deleteByUserAndStart(userId: Long, startMillis: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quinary as UserDataStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, startMillis)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Both branches bind the same four values in the order userId, playlistId, userId, playlistId,
     * so the statement receives the pair twice. Variant 7 reads a SqlStatementProvider from
     * quaternary. Every other variant expects a CleanupStatement, which only variants 8 and 9
     * store.
     */
    override fun deleteStale(userId: Long, playlistId: Long) {
        when (variant) {
            7 -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: SharedSQLiteStatement = quaternary as SqlStatementProvider
                val statement: SupportSQLiteStatement = shared.acquire()
                statement.bindLong(1, userId)
                statement.bindLong(2, playlistId)
                statement.bindLong(3, userId)
                statement.bindLong(4, playlistId)
                try {
                    database.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    shared.release(statement)
                }
            }
            else -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: SharedSQLiteStatement = quaternary as CleanupStatement
                val statement: SupportSQLiteStatement = shared.acquire()
                statement.bindLong(1, userId)
                statement.bindLong(2, playlistId)
                statement.bindLong(3, userId)
                statement.bindLong(4, playlistId)
                try {
                    database.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    shared.release(statement)
                }
            }
        }
    }

    /**
     * Counts favourites that join to an existing channel row, hidden channels included. A
     * favourite whose channel row is gone is not counted, but getFavoriteIds still lists its id,
     * so the two results can differ.
     */
    override fun countFavoriteChannels(userId: Long, playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaine_favorites cf INNER JOIN chaines_tv c ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Finds the active reminder for the user that starts at exactly programStartUtcMillis. A start
     * one millisecond off misses it. Inactive reminders are never returned.
     */
    override fun findReminderAt(userId: Long, programStartUtcMillis: Long): ReminderEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM reminders WHERE userId = ? AND isActive = 1 AND programStartUtcMillis = ? LIMIT 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, programStartUtcMillis)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val contentTypeIndex = getColumnIndexOrThrow(cursor, "contentType")
            val contentIdIndex = getColumnIndexOrThrow(cursor, "contentId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val channelIdIndex = getColumnIndexOrThrow(cursor, "channelId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val isCustomGroupContextIndex = getColumnIndexOrThrow(cursor, "isCustomGroupContext")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val programStartIndex = getColumnIndexOrThrow(cursor, "programStartUtcMillis")
            val programEndIndex = getColumnIndexOrThrow(cursor, "programEndUtcMillis")
            val channelNameIndex = getColumnIndexOrThrow(cursor, "channelName")
            val channelLogoUrlIndex = getColumnIndexOrThrow(cursor, "channelLogoUrl")
            val scheduledAtIndex = getColumnIndexOrThrow(cursor, "scheduledAt")
            val isRecurringIndex = getColumnIndexOrThrow(cursor, "isRecurring")
            val noteIndex = getColumnIndexOrThrow(cursor, "note")
            val isActiveIndex = getColumnIndexOrThrow(cursor, "isActive")
            val entity: ReminderEntity?
            if (cursor.moveToFirst()) {
                entity = ReminderEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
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
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.channelId = cursor.getLong(channelIdIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.isCustomGroupContext = cursor.getInt(isCustomGroupContextIndex) != 0
                if (cursor.isNull(titleIndex)) {
                    entity.title = null
                } else {
                    entity.title = cursor.getString(titleIndex)
                }
                entity.programStartUtcMillis = cursor.getLong(programStartIndex)
                entity.programEndUtcMillis = cursor.getLong(programEndIndex)
                if (cursor.isNull(channelNameIndex)) {
                    entity.channelName = null
                } else {
                    entity.channelName = cursor.getString(channelNameIndex)
                }
                if (cursor.isNull(channelLogoUrlIndex)) {
                    entity.channelLogoUrl = null
                } else {
                    entity.channelLogoUrl = cursor.getString(channelLogoUrlIndex)
                }
                // scheduledAt is stored as epoch milliseconds and read back as UTC wall-clock
                // time, so 0 becomes 1970-01-01T00:00 whatever the device's time zone. A NULL
                // column stays null. getNextReminder and getDueReminders repeat this conversion.
                val scheduledMillis: Long? = if (cursor.isNull(scheduledAtIndex)) null else cursor.getLong(scheduledAtIndex)
                entity.scheduledAt = if (scheduledMillis == null) null else LocalDateTime.ofInstant(Instant.ofEpochMilli(scheduledMillis), ZoneOffset.UTC)
                entity.isRecurring = cursor.getInt(isRecurringIndex) != 0
                if (cursor.isNull(noteIndex)) {
                    entity.note = null
                } else {
                    entity.note = cursor.getString(noteIndex)
                }
                entity.isActive = cursor.getInt(isActiveIndex) != 0
            } else {
                entity = null
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Converts after with Converters.toMillis. If that yields null, NULL is bound, scheduledAt >
     * NULL is never true, and the method returns null. Otherwise it returns the earliest active
     * reminder strictly after that instant, so a reminder scheduled exactly at after is skipped.
     */
    override fun getNextReminder(userId: Long, after: LocalDateTime?): ReminderEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM reminders WHERE userId = ? AND isActive = 1 AND scheduledAt > ? ORDER BY scheduledAt ASC LIMIT 1", 2)
        query.bindLong(1, userId)
        val afterMillis: Long? = Converters.toMillis(after)
        if (afterMillis == null) {
            query.bindNull(2)
        } else {
            query.bindLong(2, afterMillis)
        }
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val contentTypeIndex = getColumnIndexOrThrow(cursor, "contentType")
            val contentIdIndex = getColumnIndexOrThrow(cursor, "contentId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val channelIdIndex = getColumnIndexOrThrow(cursor, "channelId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val isCustomGroupContextIndex = getColumnIndexOrThrow(cursor, "isCustomGroupContext")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val programStartIndex = getColumnIndexOrThrow(cursor, "programStartUtcMillis")
            val programEndIndex = getColumnIndexOrThrow(cursor, "programEndUtcMillis")
            val channelNameIndex = getColumnIndexOrThrow(cursor, "channelName")
            val channelLogoUrlIndex = getColumnIndexOrThrow(cursor, "channelLogoUrl")
            val scheduledAtIndex = getColumnIndexOrThrow(cursor, "scheduledAt")
            val isRecurringIndex = getColumnIndexOrThrow(cursor, "isRecurring")
            val noteIndex = getColumnIndexOrThrow(cursor, "note")
            val isActiveIndex = getColumnIndexOrThrow(cursor, "isActive")
            val entity: ReminderEntity?
            if (cursor.moveToFirst()) {
                entity = ReminderEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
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
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.channelId = cursor.getLong(channelIdIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.isCustomGroupContext = cursor.getInt(isCustomGroupContextIndex) != 0
                if (cursor.isNull(titleIndex)) {
                    entity.title = null
                } else {
                    entity.title = cursor.getString(titleIndex)
                }
                entity.programStartUtcMillis = cursor.getLong(programStartIndex)
                entity.programEndUtcMillis = cursor.getLong(programEndIndex)
                if (cursor.isNull(channelNameIndex)) {
                    entity.channelName = null
                } else {
                    entity.channelName = cursor.getString(channelNameIndex)
                }
                if (cursor.isNull(channelLogoUrlIndex)) {
                    entity.channelLogoUrl = null
                } else {
                    entity.channelLogoUrl = cursor.getString(channelLogoUrlIndex)
                }
                val scheduledMillis: Long? = if (cursor.isNull(scheduledAtIndex)) null else cursor.getLong(scheduledAtIndex)
                entity.scheduledAt = if (scheduledMillis == null) null else LocalDateTime.ofInstant(Instant.ofEpochMilli(scheduledMillis), ZoneOffset.UTC)
                entity.isRecurring = cursor.getInt(isRecurringIndex) != 0
                if (cursor.isNull(noteIndex)) {
                    entity.note = null
                } else {
                    entity.note = cursor.getString(noteIndex)
                }
                entity.isActive = cursor.getInt(isActiveIndex) != 0
            } else {
                entity = null
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns the ids of favourites that are not deleted, reading chaine_favorites alone without
     * the channel join. A NULL chaineId becomes a null element.
     */
    override fun getFavoriteIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val query = RoomSQLiteQuery.acquire("SELECT chaineId FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val list = ArrayList<Int?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * COUNT(*) always yields one row, so the 0 fallback only covers an empty cursor.
     */
    override fun countUsers(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users", 0)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Counts every source of the playlist, disabled ones included, unlike getPrimarySource and
     * getEnabledSources.
     */
    override fun countSources(userId: Long, playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM playlist_epg_source WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Upserts through quinary's EntityUpsertionAdapter, which only variant 9 stores. It inserts
     * first and updates the existing row when the insert hits a unique constraint, all inside one
     * transaction.
     */
    override fun saveCode(entity: ParentalCodeEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (quinary as EntityUpsertionAdapter<Any>).upsert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Orders by newest last_active_at first. SQLite sorts NULL below every value, so under DESC,
     * users with no timestamp come last and are returned only when no user has one. An empty table
     * returns null.
     */
    override fun getLastActiveUser(): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY last_active_at DESC LIMIT 1", 0)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val avatarIndex = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveIndex = getColumnIndexOrThrow(cursor, "last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                entity = UserEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.name = cursor.getString(nameIndex)
                entity.avatar = cursor.getString(avatarIndex)
                entity.createdAt = Converters.toDate(if (cursor.isNull(createdAtIndex)) null else cursor.getLong(createdAtIndex))
                entity.lastActiveAt = Converters.toDate(if (!cursor.isNull(lastActiveIndex)) cursor.getLong(lastActiveIndex) else null)
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns only enabled sources, ordered by priority and then sourceId. Its first element is
     * the row getPrimarySource returns.
     */
    override fun getEnabledSources(userId: Long, playlistId: Long): ArrayList<PlaylistEpgSourceEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1 ORDER BY priority ASC, sourceId ASC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val urlIndex = getColumnIndexOrThrow(cursor, "url")
            val priorityIndex = getColumnIndexOrThrow(cursor, "priority")
            val enabledIndex = getColumnIndexOrThrow(cursor, "enabled")
            val labelIndex = getColumnIndexOrThrow(cursor, "label")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val list = ArrayList<PlaylistEpgSourceEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = PlaylistEpgSourceEntity()
                entity.sourceId = cursor.getLong(sourceIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.url = cursor.getString(urlIndex)
                entity.priority = cursor.getInt(priorityIndex)
                entity.enabled = cursor.getInt(enabledIndex) != 0
                if (cursor.isNull(labelIndex)) {
                    entity.label = null
                } else {
                    entity.label = cursor.getString(labelIndex)
                }
                entity.createdAt = cursor.getLong(createdAtIndex)
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The query has no LIMIT. If several rows share the userId, the first row the cursor yields is
     * used. pinCode keeps NULL as null, and failedAttempts is read as a plain int.
     */
    override fun getCode(userId: Long): ParentalCodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM parental_codes WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val pinCodeIndex = getColumnIndexOrThrow(cursor, "pinCode")
            val isActiveIndex = getColumnIndexOrThrow(cursor, "isActive")
            val failedAttemptsIndex = getColumnIndexOrThrow(cursor, "failedAttempts")
            val lastUpdatedIndex = getColumnIndexOrThrow(cursor, "lastUpdated")
            var entity: ParentalCodeEntity? = null
            if (cursor.moveToFirst()) {
                entity = ParentalCodeEntity()
                entity.userId = cursor.getLong(userIdIndex)
                if (cursor.isNull(pinCodeIndex)) {
                    entity.pinCode = null
                } else {
                    entity.pinCode = cursor.getString(pinCodeIndex)
                }
                entity.isActive = cursor.getInt(isActiveIndex) != 0
                entity.failedAttempts = cursor.getInt(failedAttemptsIndex)
                entity.lastUpdated = Converters.toDate(if (!cursor.isNull(lastUpdatedIndex)) cursor.getLong(lastUpdatedIndex) else null)
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns every override of the user's playlist, with no ordering clause.
     */
    override fun getOverrides(userId: Long, playlistId: Long): ArrayList<EpgChannelSourceOverrideEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val overrideIdIndex = getColumnIndexOrThrow(cursor, "overrideId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val localChannelIdIndex = getColumnIndexOrThrow(cursor, "localChannelId")
            val preferredSourceIdIndex = getColumnIndexOrThrow(cursor, "preferredSourceId")
            val strictModeIndex = getColumnIndexOrThrow(cursor, "strictMode")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val list = ArrayList<EpgChannelSourceOverrideEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EpgChannelSourceOverrideEntity()
                entity.overrideId = cursor.getLong(overrideIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.localChannelId = cursor.getInt(localChannelIdIndex)
                entity.preferredSourceId = cursor.getLong(preferredSourceIdIndex)
                entity.strictMode = cursor.getInt(strictModeIndex) != 0
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Registers the users table with the invalidation tracker. The LiveData recomputes while
     * observed whenever that table changes, and the false flag runs the callable outside a
     * transaction.
     */
    override fun observeUser(userId: Long): LiveData<UserEntity> {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        val tables = arrayOf("users")
        // Each recompute reads the row again through findById (SELECT * FROM users WHERE userId = ?).
        val callable = Callable<UserEntity?> { findById(userId) }
        return database.invalidationTracker.createLiveData(tables, false, callable)
    }

    /**
     * Returns the new override's row id from the shared insert adapter in secondary, committed in
     * its own transaction.
     */
    override fun insertOverride(entity: EpgChannelSourceOverrideEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as ChannelInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Same join and order as getFavoriteChannels, with c.isHidden = 0 added. Unlike
     * getTopFavoriteChannels, it has no limit.
     */
    override fun getVisibleFavoriteChannels(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val nomIndex = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamIndex = getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlIndex = getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdIndex = getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutIndex = getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveIndex = getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationIndex = getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdIndex = getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderIndex = getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderIndex = getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameIndex = getColumnIndexOrThrow(cursor, "customName")
            val isHiddenIndex = getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeIndex = getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeIndex = getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteIndex = getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderIndex = getColumnIndexOrThrow(cursor, "group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.name = cursor.getString(nomIndex)
                entity.url = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.hidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupName = cursor.getString(groupeIndex)
                entity.favorite = if (cursor.getInt(isFavoriteIndex) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Binds only userId into quaternary's UserDataStatement. Variants 10 to 12 store one there,
     * and deleteById and deleteSourceById use the same slot in 10 and 11.
     */
    override fun deleteForUser(userId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quaternary as UserDataStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns every active reminder due at or before now, earliest first. If now converts to null,
     * NULL is bound and the list is empty. A reminder scheduled exactly at now is included here
     * but skipped by getNextReminder for the same instant, so the two calls never return the same
     * reminder.
     */
    override fun getDueReminders(userId: Long, now: LocalDateTime?): ArrayList<ReminderEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM reminders WHERE userId = ? AND isActive = 1 AND scheduledAt <= ? ORDER BY scheduledAt ASC", 2)
        query.bindLong(1, userId)
        val nowMillis: Long? = Converters.toMillis(now)
        if (nowMillis == null) {
            query.bindNull(2)
        } else {
            query.bindLong(2, nowMillis)
        }
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val contentTypeIndex = getColumnIndexOrThrow(cursor, "contentType")
            val contentIdIndex = getColumnIndexOrThrow(cursor, "contentId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val channelIdIndex = getColumnIndexOrThrow(cursor, "channelId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val isCustomGroupContextIndex = getColumnIndexOrThrow(cursor, "isCustomGroupContext")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val programStartIndex = getColumnIndexOrThrow(cursor, "programStartUtcMillis")
            val programEndIndex = getColumnIndexOrThrow(cursor, "programEndUtcMillis")
            val channelNameIndex = getColumnIndexOrThrow(cursor, "channelName")
            val channelLogoUrlIndex = getColumnIndexOrThrow(cursor, "channelLogoUrl")
            val scheduledAtIndex = getColumnIndexOrThrow(cursor, "scheduledAt")
            val isRecurringIndex = getColumnIndexOrThrow(cursor, "isRecurring")
            val noteIndex = getColumnIndexOrThrow(cursor, "note")
            val isActiveIndex = getColumnIndexOrThrow(cursor, "isActive")
            val list = ArrayList<ReminderEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ReminderEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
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
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.channelId = cursor.getLong(channelIdIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.isCustomGroupContext = cursor.getInt(isCustomGroupContextIndex) != 0
                if (cursor.isNull(titleIndex)) {
                    entity.title = null
                } else {
                    entity.title = cursor.getString(titleIndex)
                }
                entity.programStartUtcMillis = cursor.getLong(programStartIndex)
                entity.programEndUtcMillis = cursor.getLong(programEndIndex)
                if (cursor.isNull(channelNameIndex)) {
                    entity.channelName = null
                } else {
                    entity.channelName = cursor.getString(channelNameIndex)
                }
                if (cursor.isNull(channelLogoUrlIndex)) {
                    entity.channelLogoUrl = null
                } else {
                    entity.channelLogoUrl = cursor.getString(channelLogoUrlIndex)
                }
                val scheduledMillis: Long? = if (cursor.isNull(scheduledAtIndex)) null else cursor.getLong(scheduledAtIndex)
                entity.scheduledAt = if (scheduledMillis == null) null else LocalDateTime.ofInstant(Instant.ofEpochMilli(scheduledMillis), ZoneOffset.UTC)
                entity.isRecurring = cursor.getInt(isRecurringIndex) != 0
                if (cursor.isNull(noteIndex)) {
                    entity.note = null
                } else {
                    entity.note = cursor.getString(noteIndex)
                }
                entity.isActive = cursor.getInt(isActiveIndex) != 0
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Compiles its fixed DELETE on each call instead of using a shared statement. The WHERE clause
     * has no userId, so it removes the playlist's reminders for every user.
     */
    override fun deleteRemindersOfPlaylist(playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SupportSQLiteStatement = database.compileStatement("DELETE FROM reminders WHERE playlistId = ?")
        statement.bindLong(1, playlistId)
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Binds one groupId into tertiary's statement. On one object this is the same compiled
     * statement that deleteOverride and the three-argument deleteMapping bind with three values.
     */
    override fun deleteByGroup(groupId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = tertiary as SqlStatementProvider
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, groupId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Binds sourceId into quaternary's UserDataStatement. That is the same slot deleteForUser and,
     * in variants 10 and 11, deleteById use.
     */
    override fun deleteSourceById(sourceId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = quaternary as UserDataStatement
        val statement: SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, sourceId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns the new user's row id from the insert adapter in secondary, committed in its own
     * transaction.
     */
    override fun insertUser(entity: UserEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as ChannelInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Variant 4: the user DAO an import checks its target user against (null in the other
     * variants).
     */
    @JvmField
    var userDao: Any? = null

    /**
     * Variant 4: imports the remote playlist [remoteUuid] into the user [userId] (importToUser,
     * importToCurrentUser): the backend's copy is pulled in the current sync session, then applied
     * like a sync's result (active playlist of the user updated).
     */
    fun s0(userId: Long, remoteUuid: String?, caller: String?): Task<*> {
        // m_2.u receives a builder holding the caller name and remoteUuid, then userId and the tag
        // string. Its result is not used.
        m_2.u(
            StringBuilder().append(caller).append("() start remotePlaylistUuid=").append(remoteUuid).append(" userId="),
            userId,
            "CloudPlaylistSyncCoord"
        )
        // Reads the session id that is already stored, unlike startSync, which stores a new one
        // first. The pull then gets this id, the remote uuid and false.
        val sessionId = (primary as SessionManager).getSyncSessionId()
        // onSuccessTask runs the w_2 continuation only after the pull succeeds. The failure
        // listener is attached to the chained task, so it fires when either the pull or the
        // continuation fails. The method returns that chained task.
        return (secondary as MultiDaoImpl).pullPlaylists(userId, sessionId, remoteUuid, false)
            .onSuccessTask(w_2(this, userId, caller, 6))
            .addOnFailureListener(CallbackDispatcher(caller, 7))
    }

    /**
     * Stores sessionId in the session manager before pulling, so later s0 calls read this id. The
     * pull gets a null uuid and true, then chains the same continuation and failure listener as
     * s0.
     */
    fun startSync(userId: Long, sessionId: String?, caller: String?): Task<*> {
        m_2.u(
            StringBuilder().append(caller).append("() start sessionId=").append(sessionId).append(" userId="),
            userId,
            "CloudPlaylistSyncCoord"
        )
        (primary as SessionManager).setSyncSessionId(sessionId)
        return (secondary as MultiDaoImpl).pullPlaylists(userId, sessionId, null, true)
            .onSuccessTask(w_2(this, userId, caller, 6))
            .addOnFailureListener(CallbackDispatcher(caller, 7))
    }

    /**
     * Returns entries ordered by position, with ties broken by the oldest addedAt. SQLite sorts a
     * NULL addedAt before any timestamp within the same position.
     */
    override fun getEntries(groupId: Long): ArrayList<CustomGroupEntryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? ORDER BY position ASC, addedAt ASC", 1)
        query.bindLong(1, groupId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val contentTypeIndex = getColumnIndexOrThrow(cursor, "contentType")
            val contentIdIndex = getColumnIndexOrThrow(cursor, "contentId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val addedAtIndex = getColumnIndexOrThrow(cursor, "addedAt")
            val positionIndex = getColumnIndexOrThrow(cursor, "position")
            val list = ArrayList<CustomGroupEntryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = CustomGroupEntryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.contentType = cursor.getString(contentTypeIndex)
                entity.contentId = cursor.getLong(contentIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.addedAt = Converters.toDate(if (cursor.isNull(addedAtIndex)) null else cursor.getLong(addedAtIndex))
                entity.position = cursor.getInt(positionIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Counts every entry of the group, of any content type, user or playlist. countForUser narrows
     * the count to one user and the type 'LIVE'.
     */
    override fun countEntries(groupId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ?", 1)
        query.bindLong(1, groupId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Single-row lookup by userId that observeUser also calls on each recompute. Returns null for
     * an unknown id. The query has no LIMIT; only the first row is read.
     */
    override fun findById(userId: Long): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val avatarIndex = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveIndex = getColumnIndexOrThrow(cursor, "last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                entity = UserEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.name = cursor.getString(nameIndex)
                entity.avatar = cursor.getString(avatarIndex)
                entity.createdAt = Converters.toDate(if (cursor.isNull(createdAtIndex)) null else cursor.getLong(createdAtIndex))
                entity.lastActiveAt = Converters.toDate(if (!cursor.isNull(lastActiveIndex)) cursor.getLong(lastActiveIndex) else null)
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns every source of the playlist, disabled ones included, in the same priority and
     * sourceId order as getEnabledSources.
     */
    override fun getSources(userId: Long, playlistId: Long): ArrayList<PlaylistEpgSourceEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? ORDER BY priority ASC, sourceId ASC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val urlIndex = getColumnIndexOrThrow(cursor, "url")
            val priorityIndex = getColumnIndexOrThrow(cursor, "priority")
            val enabledIndex = getColumnIndexOrThrow(cursor, "enabled")
            val labelIndex = getColumnIndexOrThrow(cursor, "label")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val list = ArrayList<PlaylistEpgSourceEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = PlaylistEpgSourceEntity()
                entity.sourceId = cursor.getLong(sourceIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.url = cursor.getString(urlIndex)
                entity.priority = cursor.getInt(priorityIndex)
                entity.enabled = cursor.getInt(enabledIndex) != 0
                if (cursor.isNull(labelIndex)) {
                    entity.label = null
                } else {
                    entity.label = cursor.getString(labelIndex)
                }
                entity.createdAt = cursor.getLong(createdAtIndex)
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Updates a reminder through tertiary's update adapter, which only variants 10 to 12 store.
     * Any row count the adapter produces is not returned.
     */
    override fun updateReminder(entity: ReminderEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (tertiary as ChannelUpdateAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the new entry's row id. The insert adapter in secondary runs inside its own
     * transaction, which commits before the id reaches the caller.
     */
    override fun insertEntry(entity: CustomGroupEntryEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as ChannelInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Updates a user through tertiary's update adapter, inside its own transaction. An exception
     * from the adapter rolls the update back.
     */
    override fun updateUser(entity: UserEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (tertiary as ChannelUpdateAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
