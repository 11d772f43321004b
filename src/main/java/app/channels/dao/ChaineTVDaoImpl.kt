/*
 * Reads and writes rows of the chaines_tv table for a Room database, plus one join with the groups
 * table, using blocking calls only. Each read acquires a pooled RoomSQLiteQuery, binds arguments
 * by position, runs it through androidx.room.util.query, and copies each row into a ChaineTVEntity
 * or a small row object. It then closes the cursor and releases the query in a finally block. Each
 * write either hands entities to the adapter in insertAdapter or updateAdapter, or binds values
 * into one of the shared PlaylistStatement fields, and always runs inside a beginTransaction,
 * setTransactionSuccessful, endTransaction bracket. Every instance method reads the fields set by
 * the database constructor, so an instance must be built that way before any call.
 */
package app.channels.dao

import androidx.room.RoomSQLiteQuery
import android.database.Cursor
import app.ui.ChannelDisplayState
import app.ui.ChannelEpgItem
import app.ui.ChannelInsertAdapter
import app.ui.ChannelNameItem
import app.ui.ChannelUpdateAdapter
import app.ui.HiddenCount
import app.ui.PlaylistStatement
import app.ui.TvgGroupItem
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.ChaineTVEntity

// The twelve slots hold either the DAO's database, adapters and statements
// or, when built through the no-argument constructor, shape corners and edges.
class ChaineTVDaoImpl : ChaineTVDao {
    /**
     * Typed as Any and cast to AppDatabase_Impl at the start of every instance method. If the
     * field is null, that cast throws before any SQL runs, so each method depends on the database
     * constructor having stored it.
     */
    @JvmField
    public var database: Any? = null

    /**
     * Cast to ChannelInsertAdapter only by insert and insertAll. Both call it after opening their
     * own transaction, so the adapter's work commits or rolls back as one unit per call.
     */
    @JvmField
    public var insertAdapter: Any? = null

    /**
     * Cast to ChannelUpdateAdapter only by update, which calls it inside its own transaction. The
     * value stored here is the adapter built with the second argument 1.
     */
    @JvmField
    public var updateAdapter: Any? = null

    /**
     * Read only by updateLogoUrl. That method binds a nullable string at position 1, then userId,
     * playlistId and id at positions 2 to 4, so the statement's placeholders must follow that
     * order.
     */
    @JvmField
    public var customNameStatement: Any? = null

    /**
     * Read only by updateHiddenState. That method binds 1 or 0 at position 1, then userId,
     * playlistId and id.
     */
    @JvmField
    public var hiddenStatement: Any? = null

    /**
     * Read only by updateFavorite. That method uses the same four-position layout as
     * updateHiddenState: a 1 or 0 flag, then userId, playlistId and id.
     */
    @JvmField
    public var favoriteStatement: Any? = null

    /**
     * Read only by updatePosition. That method binds groupOrder at position 1, followed by userId,
     * playlistId and id.
     */
    @JvmField
    public var groupOrderStatement: Any? = null

    /**
     * Read only by deleteById. That method binds userId, playlistId and id at positions 1 to 3.
     */
    @JvmField
    public var groupStatement: Any? = null

    /**
     * Read only by deleteByKey. That method binds the same three values as deleteById, in the same
     * order.
     */
    @JvmField
    public var orderStatement: Any? = null

    /**
     * Read only by deleteByPlaylist. That method binds just userId and playlistId at positions 1
     * and 2.
     */
    @JvmField
    public var playlistDeleteStatement: Any? = null

    /**
     * Read only by updateName. That method binds name at positions 1 and 5, with id, userId and
     * playlistId at positions 2 to 4.
     */
    @JvmField
    public var nameUpdateStatement: Any? = null

    /**
     * Read only by updateGroupOrder. That method binds newGroup at positions 1 and 5, userId at 2,
     * playlistId at 3 and oldGroup at 4.
     */
    @JvmField
    public var tvgIdStatement: Any? = null
    /**
     * Stores the database and builds each adapter and shared statement from it. The integer after
     * the database differs per field, and each write method relies on its field's statement taking
     * arguments in the positions that method binds. No method of this class reassigns these fields
     * afterwards, so one instance uses the same statements for its whole life.
     */
    constructor(database: AppDatabase_Impl) {
        this.database = database
        insertAdapter = ChannelInsertAdapter(database, 0)
        ChannelUpdateAdapter(database, 0)
        updateAdapter = ChannelUpdateAdapter(database, 1)
        PlaylistStatement(database, 5)
        PlaylistStatement(database, 6)
        customNameStatement = PlaylistStatement(database, 7)
        hiddenStatement = PlaylistStatement(database, 8)
        favoriteStatement = PlaylistStatement(database, 9)
        groupOrderStatement = PlaylistStatement(database, 10)
        groupStatement = PlaylistStatement(database, 0)
        orderStatement = PlaylistStatement(database, 1)
        playlistDeleteStatement = PlaylistStatement(database, 2)
        nameUpdateStatement = PlaylistStatement(database, 3)
        tvgIdStatement = PlaylistStatement(database, 4)
    }

    /**
     * Exposes readEntity as a static helper, callable from Java through JvmStatic. findByQuery
     * needs it because its SQL comes from the caller, so the set of columns is not known in
     * advance.
     */
    public companion object {
        // Reads only the columns present in the cursor.
        @JvmStatic
        public fun readEntity(cursor: Cursor): ChaineTVEntity {
            // getColumnIndex returns -1 for an absent column instead of throwing. That is why
            // every assignment below is guarded. A projection such as SELECT id, nom fills only id
            // and name, and every other field keeps the value ChaineTVEntity's constructor gave
            // it.
            val idColumn = androidx.room.util.getColumnIndex(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndex(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndex(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndex(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndex(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndex(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndex(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndex(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndex(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndex(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndex(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndex(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndex(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndex(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndex(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndex(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndex(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndex(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndex(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndex(cursor, "group_order")
            // Built before any column is read. When the cursor lacks a column, the matching field
            // is simply never touched.
            val entity = ChaineTVEntity()
            if (idColumn != -1) {
                entity.id = cursor.getInt(idColumn)
            }
            if (userIdColumn != -1) {
                entity.userId = cursor.getLong(userIdColumn)
            }
            if (playlistIdColumn != -1) {
                entity.playlistId = cursor.getLong(playlistIdColumn)
                // Whenever playlistId is read, endTime receives the same value. Every row reader
                // in this class makes the same copy right after reading playlistId.
                entity.endTime = entity.playlistId
            }
            if (groupIdColumn != -1) {
                // groupId is nullable on the entity, so SQL NULL is tested with isNull before
                // getLong. Without the test, NULL could not be told apart from a real group id.
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
            }
            if (nomColumn != -1) {
                entity.name = cursor.getString(nomColumn)
            }
            if (urlStreamColumn != -1) {
                entity.url = cursor.getString(urlStreamColumn)
            }
            if (logoUrlColumn != -1) {
                entity.logoUrl = cursor.getString(logoUrlColumn)
            }
            if (tvgIdColumn != -1) {
                entity.tvgId = cursor.getString(tvgIdColumn)
            }
            if (dateAjoutColumn != -1) {
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
            }
            if (tvArchiveColumn != -1) {
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
            }
            if (tvArchiveDurationColumn != -1) {
                // tvArchiveDuration keeps NULL as null. tvArchive, read just above, has no such
                // check and is always given an int.
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
            }
            if (categoryIdColumn != -1) {
                // The category and the custom name are set through setter methods, not by property
                // assignment. Any logic inside those setters runs for every row mapped here.
                entity.setCategoryId(cursor.getString(categoryIdColumn))
            }
            if (displayOrderColumn != -1) {
                // The displayOrder column feeds the entity's position field, and a stored NULL
                // stays null. The sorted queries order by displayOrder, so position reflects that
                // sort key.
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
            }
            if (originalOrderColumn != -1) {
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
            }
            if (customNameColumn != -1) {
                entity.setCustomName(cursor.getString(customNameColumn))
            }
            if (isHiddenColumn != -1) {
                // Any nonzero stored value makes hidden true. Only 0 reads as false, so a stored 2
                // still counts as hidden.
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
            }
            if (idGroupeColumn != -1) {
                entity.idGroupe = cursor.getInt(idGroupeColumn)
            }
            if (groupeColumn != -1) {
                entity.groupName = cursor.getString(groupeColumn)
            }
            if (isFavoriteColumn != -1) {
                // favorite is normalised to exactly 1 or 0. A stored 2 or -1 both become 1, and
                // only 0 stays 0.
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
            }
            if (groupOrderColumn != -1) {
                entity.groupOrder = cursor.getInt(groupOrderColumn)
            }
            // Returned even when no guarded column was present, in which case the entity holds
            // only constructor defaults.
            return entity
        }
    }

    /**
     * Finds one visible channel in a user's playlist whose nom equals name, comparing both sides
     * through LOWER. For example, "bbc one" matches a stored "BBC One". Hidden rows never match.
     * With LIMIT 1 and no ORDER BY, if several rows qualify, which one is returned is not fixed.
     */
    public override fun findVisibleByName(userId: Long, playlistId: Long, name: String): ChaineTVEntity? {
        // The second argument to acquire is the placeholder count. It must equal the number of
        // binds that follow, and the binds must come in the order the ? marks appear.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND LOWER(nom) = LOWER(?) AND isHidden = 0 LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, name)
        // The cast is where a missing database fails. Viewing it as RoomDatabase gives access to
        // the Room helpers called next.
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        // Room's guard against blocking calls made from inside a suspending transaction. It runs
        // before any cursor is opened.
        db.assertNotSuspendingTransaction()
        // The false argument asks Room not to copy the cursor into memory first. The null argument
        // means no cancellation signal, so the query runs to completion.
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            // getColumnIndexOrThrow fails immediately if SELECT * ever stops returning one of
            // these names. readEntity, by contrast, skips missing columns.
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            // moveToFirst is false on an empty result. In that case the method returns null
            // instead of throwing.
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
            } else {
                entity = null
            }
        } finally {
            // finally closes the cursor and then returns the query to Room's pool, even if mapping
            // threw. After release, the pooled query may be reused and rebound by another call, so
            // it must not be touched here again.
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Counts visible channels in one group of a user's playlist. For example, three rows in group
     * 7 with isHidden values 0, 1 and 0 give 2. A group with no rows gives 0, because COUNT(*)
     * still returns a single row.
     */
    public override fun countByRange(userId: Long, playlistId: Long, groupId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, groupId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        try {
            // COUNT(*) always produces one row, so column 0 is normally read. The fallback 0 only
            // applies if the cursor cannot move.
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    // Runs the interface's default implementation inside one transaction.
    public override fun applyChannelChanges(userId: Long, playlistId: Long, channels: ArrayList<ChaineTVEntity>): Int {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        // Opens one transaction around the interface's default body, so every DAO call it makes
        // commits or rolls back together. If a caller already holds a transaction, this one nests
        // inside it and commits only with the outer one.
        db.beginTransaction()
        val result: Int
        try {
            // super<ChaineTVDao> selects the interface's default body. Calling applyChannelChanges
            // without it would re-enter this override and recurse.
            result = super<ChaineTVDao>.applyChannelChanges(userId, playlistId, channels)
            // Reached only when the default body returns normally. An exception skips it, so
            // endTransaction in finally rolls back everything the body wrote.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // result is assigned only on the success path, so the caller never receives a count from a
        // rolled-back run.
        return result
    }

    /**
     * Fetches one channel by id, but only within the given user and playlist. An id that exists
     * under another playlist returns null.
     */
    public override fun findById(id: Int, userId: Long, playlistId: Long): ChaineTVEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE id = ? AND userId = ? AND playlistId = ? LIMIT 1", 3)
        // id is an Int but bound with bindLong, because SQLite statements have only a long binding
        // for integers.
        query.bindLong(1, id.toLong())
        query.bindLong(2, userId)
        query.bindLong(3, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            // One moveToFirst is enough because LIMIT 1 caps the result at a single row.
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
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
     * Returns id, nom and tvgId for every channel of a playlist with a non-null, non-empty name.
     * It covers all users and includes hidden rows. There is no ORDER BY, so row order is whatever
     * SQLite produces.
     */
    public override fun findAllByPlaylist(playlistId: Long): ArrayList<ChannelNameItem> {
        val query = RoomSQLiteQuery.acquire("SELECT id, nom, tvgId FROM chaines_tv WHERE playlistId = ? AND nom IS NOT NULL AND nom != ''", 1)
        query.bindLong(1, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChannelNameItem>
        try {
            // The list is presized to the cursor's row count, so adding rows never resizes it.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val item = ChannelNameItem()
                // Columns are read by position 0, 1 and 2, matching the SELECT list. Reordering
                // that list means changing these indices too.
                item.id = cursor.getInt(0)
                item.nom = cursor.getString(1)
                item.tvgId = cursor.getString(2)
                list.add(item)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Binds playlistId first, then tvgId, then limit, regardless of the order of the Kotlin
     * parameters. Returns up to limit channels of the playlist with exactly that tvgId, across
     * users and hidden state. For example, limit 5 with three matches returns three. Limit 0
     * returns none, and a negative limit places no upper bound in SQLite.
     */
    public override fun findByGroup(limit: Int, tvgId: String, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE playlistId = ? AND tvgId = ? LIMIT ?", 3)
        query.bindLong(1, playlistId)
        query.bindString(2, tvgId)
        query.bindLong(3, limit.toLong())
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            // Sized from cursor.count, which can be below the requested limit when fewer rows
            // match.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Returns every channel in one group of a user's playlist, hidden rows included. Rows are
     * sorted by displayOrder, then originalOrder, then nom. In SQLite, NULL sorts first in
     * ascending order, so rows with no displayOrder come before numbered ones.
     */
    public override fun findBetween(userId: Long, playlistId: Long, groupId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, groupId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            // Each row becomes a new entity, and rows are appended in cursor order, so the list
            // keeps the SQL sort.
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Loads the channels of a user's playlist whose ids appear in ids. Results follow SQLite's row
     * order, not the order of the list. An id listed twice still yields its row only once, since
     * IN tests membership.
     */
    public override fun findByIdsIn(ids: List<Int?>?, userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        // The text is built on each call: "id IN (", then whatever androidx.room.util.appendPlaceholders(builder, size) adds,
        // then the closing ")". The argument count is size + 2 because positions 1 and 2 hold
        // userId and playlistId. Example: ids [4, null, 9] give a count of 5. Position 3 gets 4,
        // position 4 goes through B, and position 5 gets 9.
        val builder: StringBuilder = StringBuilder("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id IN (")
        // A null list still gets one placeholder, which is bound to NULL below. id IN (NULL)
        // matches no row, so the result is empty rather than an error.
        val size: Int = if (ids == null) 1 else ids.size
        androidx.room.util.appendPlaceholders(builder, size)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), size + 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        // index is the next free position. It starts at 3 because positions 1 and 2 already hold
        // userId and playlistId.
        var index = 3
        if (ids == null) {
            query.bindNull(3)
        } else {
            for (id in ids) {
                // A null element is bound as NULL. NULL never equals an id, so the element only
                // takes up its position without matching.
                if (id == null) {
                    query.bindNull(index)
                } else {
                    query.bindLong(index, id.toLong())
                }
                index++
            }
        }
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            // Presized from the cursor. Its size can be smaller than ids when some ids belong to
            // no row of this user and playlist.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * The same lookup as findById, but with userId and playlistId bound before id and no LIMIT. If
     * more than one row matched, only the first row SQLite returns would be mapped, because
     * moveToFirst is read once.
     */
    public override fun findInPlaylist(id: Int, userId: Long, playlistId: Long): ChaineTVEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id = ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, id.toLong())
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            // An empty result falls through to the else branch, and the method returns null.
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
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
     * Runs SQL built by the caller and maps each row through readEntity. Any projection works,
     * because missing columns are skipped rather than rejected.
     */
    public override fun findByQuery(query: androidx.sqlite.db.SimpleSQLiteQuery): ArrayList<ChaineTVEntity> {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                // readEntity looks up column indices again for every row. Rows therefore cost more
                // here than in the fixed-query readers, which look them up once.
                list.add(readEntity(cursor))
            }
        } finally {
            // Only the cursor is closed. The SimpleSQLiteQuery belongs to the caller and is not a
            // pooled RoomSQLiteQuery, so there is nothing to release.
            cursor.close()
        }
        return list
    }

    /**
     * Writes a boolean through the statement in hiddenStatement. Position 1 gets 1 for true or 0
     * for false, followed by userId, playlistId and id. Those positions must match the
     * placeholders of that statement.
     */
    public override fun updateHiddenState(userId: Long, id: Int, playlistId: Long, hidden: Boolean) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = hiddenStatement as PlaylistStatement
        // acquire hands out the shared compiled statement. The outer finally returns it with
        // release even when the update or the transaction throws.
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, (if (hidden) 1 else 0).toLong())
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, id.toLong())
        try {
            // The transaction wraps a single statement, so it commits by itself unless the caller
            // already has a transaction open.
            db.beginTransaction()
            try {
                // The changed-row count is discarded. An id that matches nothing changes no row,
                // and the caller cannot tell.
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Finds the first channel, across all users and playlists, whose tvgId equals key or whose id,
     * cast to text, equals key. Key "42" matches a row with id 42 or one whose tvgId is "42". Key
     * "042" can match only through tvgId, since CAST(42 AS TEXT) gives "42".
     */
    public override fun findByName(key: String): ChaineTVEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE tvgId = ? OR CAST(id AS TEXT) = ? LIMIT 1", 2)
        // Both placeholders receive the same key, so the one value is bound twice, at positions 1
        // and 2.
        query.bindString(1, key)
        query.bindString(2, key)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            // LIMIT 1 with no ORDER BY means that when both a tvgId match and an id match exist,
            // either one may come back.
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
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
     * Looks up by id alone, with no user or playlist scope, and maps at most the first row. An
     * unknown id returns null.
     */
    public override fun findByPosition(id: Int): ChaineTVEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE id = ?", 1)
        query.bindLong(1, id.toLong())
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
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
     * The same as findBetween, except that rows with nonzero isHidden are left out. It uses the
     * same displayOrder, originalOrder, nom ordering, so the two lists line up.
     */
    public override fun findVisible(userId: Long, playlistId: Long, groupId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, groupId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Binds name at positions 1 and 5, with id, userId and playlistId at positions 2 to 4, into
     * nameUpdateStatement. It returns executeUpdateDelete's changed-row count, so 0 means no row
     * matched. Here id comes before userId, unlike the other shared-statement writers.
     */
    public override fun updateName(name: String, userId: Long, id: Int, playlistId: Long): Int {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = nameUpdateStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindString(1, name)
        statement.bindLong(2, id.toLong())
        statement.bindLong(3, userId)
        statement.bindLong(4, playlistId)
        statement.bindString(5, name)
        // Assigned inside the inner try. If the update throws, the exception propagates and the
        // return below is never reached.
        val updated: Int
        try {
            db.beginTransaction()
            try {
                updated = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
        return updated
    }

    public override fun findAll(): ArrayList<ChaineTVEntity> {
        // Selects every row whose groupe equals the groupe of the row with the smallest ROWID. On
        // an empty table, or when that first row's groupe is NULL, the equality is never true, and
        // the list comes back empty. No arguments are bound.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE groupe = (SELECT groupe FROM chaines_tv ORDER BY ROWID LIMIT 1)", 0)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            // Rows come back in whatever order SQLite reads them, since there is no ORDER BY.
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Returns at most 40 visible channels of one user across all playlists, ordered by playlistId
     * first. Earlier playlists fill the list before later ones. For example, 30 visible channels
     * in playlist 1 and 25 in playlist 2 give all 30 from playlist 1, then the first 10 of
     * playlist 2.
     */
    public override fun findAllGroups(userId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND isHidden = 0 ORDER BY playlistId ASC, displayOrder ASC, originalOrder ASC, nom ASC LIMIT ?", 2)
        query.bindLong(1, userId)
        // The 40 is a fixed value bound into the LIMIT placeholder, not a caller parameter.
        query.bindLong(2, 40L)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Counts non-hidden channels of one user's playlist. countByPlaylist counts the same rows with
     * hidden ones included, so the difference between the two is the number of hidden channels.
     */
    public override fun countVisible(userId: Long, playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Copies the slots into a through l in declaration order. Each cast throws if its slot holds a
     * value of another type. With the Int constructor every slot is null, so the first cast
     * already fails.
     */    /**
     * Replaces only slots 5 to 8, which are hiddenStatement, favoriteStatement,
     * groupOrderStatement and groupStatement. These are the same slots that updateHiddenState,
     * updateFavorite, updatePosition and deleteById cast to PlaylistStatement. Example:
     * setCornerSizes(8f) leaves slots 1 to 4 and 9 to 12 unchanged.
     */    public override fun insertAll(channels: List<ChaineTVEntity>) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // All entities go through the insert adapter in one transaction. An exception on any
        // element skips setTransactionSuccessful and rolls back the whole batch. An empty list
        // commits an empty transaction.
        db.beginTransaction()
        try {
            (insertAdapter as ChannelInsertAdapter).insertAll(channels)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Counts every row of one user's playlist, hidden or not. It returns 0 when the playlist has
     * no rows.
     */
    public override fun countByPlaylist(userId: Long, playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Deletes the listed ids within a user's playlist, building the IN list the same way
     * findByIdsIn does. The placeholder count changes with the list size, so the SQL is compiled
     * fresh on each call with compileStatement rather than taken from a shared statement.
     */
    public override fun deleteByPlaylistId(ids: List<Int?>?, userId: Long, playlistId: Long) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val builder = StringBuilder()
        builder.append("DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id IN (")
        // A null list still produces one placeholder, which is bound to NULL and deletes nothing.
        // With a list, there is one placeholder per element, bound from position 3 on.
        androidx.room.util.appendPlaceholders(builder, if (ids == null) 1 else ids.size)
        val statement: androidx.sqlite.db.SupportSQLiteStatement = db.compileStatement(builder.append(")").toString())
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        var index = 3
        if (ids == null) {
            statement.bindNull(3)
        } else {
            for (id in ids) {
                if (id == null) {
                    statement.bindNull(index)
                } else {
                    statement.bindLong(index, id.toLong())
                }
                index++
            }
        }
        // All binding happens before the transaction opens. Only the execute runs inside it, so a
        // failing delete rolls back just this statement's changes.
        db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Reads each channel's customName, hidden flag, displayOrder and originalOrder for one user's
     * playlist, hidden rows included. Each row becomes a ChannelDisplayState keyed by id.
     */
    public override fun findDisplayStates(userId: Long, playlistId: Long): ArrayList<ChannelDisplayState> {
        val query = RoomSQLiteQuery.acquire("SELECT id, customName, isHidden, displayOrder, originalOrder FROM chaines_tv WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChannelDisplayState>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val state = ChannelDisplayState()
                state.id = cursor.getInt(0)
                state.customName = cursor.getString(1)
                // Any nonzero isHidden becomes true. Columns 0 to 4 follow the SELECT list order.
                state.isHidden = cursor.getInt(2) != 0
                state.displayOrder = cursor.getInt(3)
                state.originalOrder = cursor.getInt(4)
                list.add(state)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Lists every id of a user's playlist, hidden rows included, with no ordering. A NULL id is
     * kept as null instead of being read as a number.
     */
    public override fun findIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val query = RoomSQLiteQuery.acquire("SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<Int?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Looks up groupId for each given tvgId within a user's playlist. A tvgId shared by several
     * rows yields one item per row, and a tvgId with no row yields nothing. For example, ["a",
     * "b"], where "a" sits in groups 3 and 5 and "b" is absent, returns two items, both for "a".
     */
    public override fun findGroupIdsByTvgIds(tvgIds: List<String?>?, userId: Long, playlistId: Long): ArrayList<TvgGroupItem> {
        val builder: StringBuilder = StringBuilder("SELECT tvgId, groupId FROM chaines_tv WHERE userId = ? AND playlistId = ? AND tvgId IN (")
        // A null list gets one placeholder, which is bound to NULL, and the result is empty.
        // Otherwise there is one placeholder per element.
        val size: Int = if (tvgIds == null) 1 else tvgIds.size
        androidx.room.util.appendPlaceholders(builder, size)
        // The argument count is the number of list placeholders plus the two fixed positions for
        // userId and playlistId.
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), size + 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        var index = 3
        if (tvgIds == null) {
            query.bindNull(3)
        } else {
            // Every element is bound in turn. As in findByIdsIn, a null element goes through B.
            for (tvgId in tvgIds) {
                if (tvgId == null) {
                    query.bindNull(index)
                } else {
                    query.bindString(index, tvgId)
                }
                index++
            }
        }
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<TvgGroupItem>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val item = TvgGroupItem()
                item.tvgId = cursor.getString(0)
                // groupId stays null for rows without a group. Callers therefore cannot assume
                // every returned item carries a group.
                if (cursor.isNull(1)) {
                    item.groupId = null
                } else {
                    item.groupId = cursor.getLong(1)
                }
                list.add(item)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Returns the first row in a user's playlist whose tvgId equals the argument, hidden rows
     * included. If no row matches, it returns null.
     */
    public override fun findByTvgIdInPlaylist(userId: Long, playlistId: Long, tvgId: String): ChaineTVEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE tvgId = ? AND userId = ? AND playlistId = ? LIMIT 1", 3)
        query.bindString(1, tvgId)
        query.bindLong(2, userId)
        query.bindLong(3, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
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
     * Counts every row in the table, whatever its user, playlist or hidden state.
     */
    public override fun getCount(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv", 0)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Passes one entity to the update adapter inside its own transaction. An exception from the
     * adapter skips setTransactionSuccessful, and endTransaction then rolls back.
     */
    public override fun update(channel: ChaineTVEntity) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (updateAdapter as ChannelUpdateAdapter).update(channel)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Binds groupOrder at position 1, then userId, playlistId and id, into groupOrderStatement and
     * runs it in a transaction. The changed-row count is dropped, so a missing id goes unnoticed.
     */
    public override fun updatePosition(id: Int, groupOrder: Int, userId: Long, playlistId: Long) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = groupOrderStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, groupOrder.toLong())
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, id.toLong())
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * For each LIVE group of the playlist, counts the channels that are not hidden. The LEFT JOIN
     * keeps groups that have no visible channel. COUNT(c.id) counts only joined rows, so such a
     * group reports 0 instead of 1. For example, a group whose channels have isHidden 1, 1 and 0
     * reports 1.
     */
    public override fun findHidden(playlistId: Long): ArrayList<HiddenCount> {
        val query = RoomSQLiteQuery.acquire("SELECT g.id as groupId, COUNT(c.id) as channelCount FROM groups g LEFT JOIN chaines_tv c ON g.id = c.groupId AND c.playlistId = g.playlistId AND c.isHidden = 0 WHERE g.playlistId = ? AND g.type = 'LIVE' GROUP BY g.id", 1)
        query.bindLong(1, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<HiddenCount>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val count = HiddenCount()
                // Column 0 is the aliased groupId and column 1 is channelCount, in SELECT order.
                count.groupId = cursor.getLong(0)
                count.channelCount = cursor.getInt(1)
                list.add(count)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Keyset paging over a user's playlist: up to 2000 rows whose id is greater than afterId, in
     * ascending id order, hidden rows included. Passing the last id of one page as the next
     * afterId resumes right after it, with no overlap or gap. A page with fewer than 2000 items
     * means no more ids remain. Only the fields needed for names and grouping are read.
     */
    public override fun findByRangeKey(userId: Long, playlistId: Long, afterId: Long): ArrayList<ChannelEpgItem> {
        val query = RoomSQLiteQuery.acquire("SELECT id, userId, playlistId, groupId, nom, customName, groupe FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?", 4)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, afterId)
        // The page size 2000 is fixed and bound into the LIMIT placeholder.
        query.bindLong(4, 2000L)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChannelEpgItem>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val item = ChannelEpgItem()
                item.id = cursor.getInt(0)
                item.userId = cursor.getLong(1)
                item.playlistId = cursor.getLong(2)
                // groupId is checked for NULL. The other six columns are read directly.
                if (cursor.isNull(3)) {
                    item.groupId = null
                } else {
                    item.groupId = cursor.getLong(3)
                }
                item.nom = cursor.getString(4)
                item.customName = cursor.getString(5)
                item.groupe = cursor.getString(6)
                list.add(item)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Uses the same bind layout as updateHiddenState, but on favoriteStatement: 1 or 0 at position
     * 1, then userId, playlistId and id. Here id arrives as a Long, so no conversion is needed.
     */
    public override fun updateFavorite(userId: Long, playlistId: Long, id: Long, favorite: Boolean) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = favoriteStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, (if (favorite) 1 else 0).toLong())
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, id)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns up to 40 visible channels of a user's playlist, sorted by displayOrder and then nom.
     * Unlike findVisible, there is no group filter and no originalOrder key, so rows tied on
     * displayOrder fall back directly to name order.
     */
    public override fun findFirstVisible(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, nom ASC LIMIT ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, 40L)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Binds newGroup at positions 1 and 5, userId at 2, playlistId at 3 and oldGroup at 4, into
     * tvgIdStatement. It returns the number of changed rows, so 0 means nothing matched oldGroup
     * in that playlist.
     */
    public override fun updateGroupOrder(oldGroup: String, newGroup: String, userId: Long, playlistId: Long): Int {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = tvgIdStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindString(1, newGroup)
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindString(4, oldGroup)
        statement.bindString(5, newGroup)
        val updated: Int
        try {
            db.beginTransaction()
            try {
                // The count comes from executeUpdateDelete inside the transaction and is returned
                // only after it commits.
                updated = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
        return updated
    }

    /**
     * Returns the first channel in a user's playlist whose urlStream equals the argument exactly.
     * It matches on the stream URL column, with hidden rows included.
     */
    public override fun findByTitle(userId: Long, playlistId: Long, urlStream: String): ChaineTVEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND urlStream = ? LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, urlStream)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            // If nothing matches, the else branch runs and the method returns null.
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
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
     * Inserts a single entity through the insert adapter within its own transaction. An exception
     * from the adapter rolls back the insert.
     */
    public override fun insert(channel: ChaineTVEntity) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (insertAdapter as ChannelInsertAdapter).insert(channel)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Collects every non-null, non-empty tvgId of a playlist across users, hidden rows included.
     * With no DISTINCT, duplicates are kept: two rows with tvgId "x" add "x" twice.
     */
    public override fun findByCategory(playlistId: Long): ArrayList<String> {
        val query = RoomSQLiteQuery.acquire("SELECT tvgId FROM chaines_tv WHERE playlistId = ? AND tvgId IS NOT NULL AND tvgId != ''", 1)
        query.bindLong(1, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<String>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                // Only one column is selected, so each row contributes a single string at index 0.
                list.add(cursor.getString(0))
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Binds value, or SQL NULL when value is null, at position 1, then userId, playlistId and id,
     * into customNameStatement. A null argument still runs the statement, with NULL bound in its
     * place.
     */
    public override fun updateLogoUrl(value: String?, userId: Long, id: Int, playlistId: Long) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = customNameStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        // bindString would not accept a null, so a null value takes the bindNull branch.
        if (value == null) statement.bindNull(1) else statement.bindString(1, value)
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, id.toLong())
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Runs the statement in orderStatement with userId, playlistId and id at positions 1 to 3,
     * inside a transaction. The changed-row count is not returned.
     */
    public override fun deleteByKey(userId: Long, playlistId: Long, id: Long) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = orderStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, id)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns every row whose groupe text equals the argument, across all users and playlists and
     * including hidden rows, ordered by id ascending.
     */
    public override fun findByGroupName(groupe: String): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE groupe = ? ORDER BY id ASC", 1)
        query.bindString(1, groupe)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Returns every channel of a user's playlist, hidden rows included, in displayOrder, then
     * originalOrder, then nom order. It is findBetween without the group filter.
     */
    public override fun findByStartTime(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Searches visible channels of one user across all playlists using LIKE on nom. The caller
     * must supply any % or _ wildcards, for example "%news%". SQLite's LIKE ignores ASCII letter
     * case by default. Results are ordered by playlist, then display order, and capped at limit.
     */
    public override fun findByNameGroup(limit: Int, pattern: String, userId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY playlistId ASC, displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?", 4)
        query.bindLong(1, userId)
        query.bindString(2, pattern)
        query.bindLong(3, limit.toLong())
        // OFFSET is bound as a constant 0, so every call returns the first page.
        query.bindLong(4, 0L)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Binds userId and playlistId at positions 1 and 2 into playlistDeleteStatement and runs it in
     * one transaction.
     */
    public override fun deleteByPlaylist(userId: Long, playlistId: Long) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = playlistDeleteStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * The same LIKE search as findByNameGroup, but confined to one playlist and ordered by nom
     * only. Arguments bind as userId, playlistId, pattern and limit, then a fixed offset of 0,
     * whatever order the Kotlin parameters take.
     */
    public override fun findByPlaylistId(pattern: String, userId: Long, limit: Int, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?", 5)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, pattern)
        query.bindLong(4, limit.toLong())
        query.bindLong(5, 0L)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val list: ArrayList<ChaineTVEntity>
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Looks up tvgId across the whole table with no LIMIT. When several rows share it, only the
     * first row SQLite returns is mapped, and the rest are ignored.
     */
    public override fun findByTvgId(tvgId: String): ChaineTVEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE tvgId = ?", 1)
        query.bindString(1, tvgId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        val entity: ChaineTVEntity?
        try {
            val idColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = androidx.room.util.getColumnIndexOrThrow(cursor, "group_order")
            if (cursor.moveToFirst()) {
                entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.endTime = entity.playlistId
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.name = cursor.getString(nomColumn)
                entity.url = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.position = null
                } else {
                    entity.position = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.hidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupName = cursor.getString(groupeColumn)
                entity.favorite = if (cursor.getInt(isFavoriteColumn) != 0) 1 else 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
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
     * Binds the same three values as deleteByKey, in the same positions, but into the statement
     * held in groupStatement. It runs in a transaction and returns nothing.
     */
    public override fun deleteById(userId: Long, playlistId: Long, id: Long) {
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val shared: androidx.room.SharedSQLiteStatement = groupStatement as PlaylistStatement
        val statement: androidx.sqlite.db.SupportSQLiteStatement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, id)
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    // Leaves every slot unset.
    constructor(unused: Int)

    // Visible channels per group of a playlist: timestamp holds the group id, index the count.
    public override fun getLiveGroupCountsForPlaylist(playlistId: Long): ArrayList<app.ui.ValuePair> {
        // GROUP BY gives one row per distinct groupId among the playlist's visible channels,
        // across all users. Rows whose groupId is NULL form one group of their own.
        val query = RoomSQLiteQuery.acquire("SELECT groupId, COUNT(*) FROM chaines_tv WHERE playlistId = ? AND isHidden = 0 GROUP BY groupId", 1)
        query.bindLong(1, playlistId)
        val db: androidx.room.RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        try {
            // Not presized, unlike the other list readers. It grows as rows are added.
            val result = ArrayList<app.ui.ValuePair>()
            while (cursor.moveToNext()) {
                val row = app.ui.ValuePair()
                row.timestamp = cursor.getLong(0)
                row.index = cursor.getInt(1)
                result.add(row)
            }
            // Returning from inside the try still runs finally, so the cursor is closed and the
            // query released before the caller receives the list.
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }
}
