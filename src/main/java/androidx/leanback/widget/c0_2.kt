package androidx.leanback.widget

import android.content.Context
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.exoplayer.analytics.w_2
import androidx.media3.exoplayer.audio.m_2
import appcore.CompiledQuery
import appcore.FailureLogger
import appcore.InsertAdapter
import appcore.QueryCallable
import appcore.ScheduleTask
import appcore.UpdateAdapter
import backends.BackendLookup
import builders.CompositeBuilder
import cloudsession.SyncSession
import cloudsync.PlaylistCloudSync
import com.bumptech.glide.d_2
import com.google.android.gms.tasks.Task
import com.google.crypto.tink.internal.g_2
import com.google.firebase.functions.a_2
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
import convert.MutablePair
import app.contenthash.UserDataStatement
import app.contenthash.CleanupStatement
import delivery.EventPriority
import delivery.EventTransport
import delivery.PayloadEncoding
import delivery.PayloadTransformer
import delivery.TransportEvent
import eventbuilder.EventBuilder
import eventstore.EventStorage
import headercheck.HeaderChecks
import headers.HeaderListBuilder
import httpcore.HeaderList
import httpcore.HttpRequest
import httpcore.RequestPayload
import httpcore.WebAddress
import httpcore.WebAddressBuilder
import httputil.Internals
import inject.InstanceProvider
import injection.InstanceFactory
import logging.Warnings
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import roomcore.TrackingLiveData
import scheduling.EventScheduler
import sqlitecore.CompiledStatement
import sqltext.Placeholders
import syncguard.SyncGuard
import text.Strings
import timecore.DateTime
import timecore.Moment
import timecore.Offset
import transport.DeliveryContext
import transport.DeliveryRuntime
import transport.EncodedData
import transport.EventRecord
import transport.WorkSchedulerProvider
import upsert.UpsertAdapter
import viewmodelextras.ViewModelExtras
import workscheduling.JobScheduling
import java.net.URL
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.reflect.KClass

/**
 * One object shared by several roles; [variant] tells which constructor filled the five
 * general-purpose fields and how they are read.
 */
class c0_2 : Lazy<ViewModel>, ChaineFavoriteDao, CustomGroupEntryDao, EpgChannelSourceOverrideDao,
    EpgManualChannelMapDao, ParentalCodeDao, PlaylistEpgSourceDao, ReminderDao, UserDao, EventTransport,
    InstanceFactory {
    /**
     * The variant is fixed at construction. deleteForPlaylist and deleteStale branch on it, and
     * every other method relies on the field types that the matching constructor stored. A
     * mismatch shows up as ClassCastException at the cast.
     */
    val variant: Int
    /**
     * This holds a statement or UpsertAdapter in the DAO variants, and the cached ViewModel in
     * variant 1 (null until value is first read). In variant 4 it holds a single-thread executor,
     * in variant 2 the ".ttf" string, and in the request builder the tag map.
     */
    var quinary: Any? = null
    /**
     * This holds an insert adapter or prepared query in the DAO variants, the store producer in
     * variant 1, PlaylistCloudSync in variant 4, a HashMap in variant 2, and the HTTP method in
     * the request builder.
     */
    var secondary: Any? = null
    /**
     * This holds a statement or update adapter in the DAO variants, the factory producer in
     * variant 1, the sync-source DAO in variant 4, a HashMap in variant 2, and the
     * HeaderListBuilder in the request builder.
     */
    var tertiary: Any? = null
    /**
     * This holds the database in the DAO variants, the ViewModel class in variant 1, the sync
     * session in variant 4, a MutablePair in variant 2, and the parsed URL in the request builder.
     */
    var primary: Any? = null
    /**
     * This holds a statement in the DAO variants, the extras producer in variant 1, the sync-state
     * DAO in variant 4, the AssetManager (or null) in variant 2, and the request body in the
     * request builder.
     */
    var quaternary: Any? = null

    /**
     * Only variant 16 gets request-builder state here: method "GET" in secondary, a
     * HeaderListBuilder in tertiary and an empty LinkedHashMap of tags in quinary. Every other
     * variant leaves all five fields null.
     */
    constructor(variant: Int) {
        this.variant = variant
        when (variant) {
            16 -> {
                quinary = LinkedHashMap<Any?, Any?>()
                secondary = "GET"
                tertiary = HeaderListBuilder(2)
            }
            else -> {
            }
        }
    }

    /**
     * This is variant 4. Only the application context is passed on, so the session, the cloud sync
     * and the database are never handed the caller's own context. The executor in quinary has one
     * thread, so any tasks sent to it run one at a time, in the order they were submitted.
     */
    constructor(context: Context) {
        variant = 4
        quinary = Executors.newSingleThreadExecutor()
        val applicationContext = context.applicationContext
        primary = SyncSession.getInstance(applicationContext)
        secondary = PlaylistCloudSync(applicationContext)
        val database = AppDatabase.getInstance(applicationContext)
        tertiary = database.syncSourceDao()
        quaternary = database.syncStateDao()
    }

    /**
     * This is variant 2. quaternary gets the view's AssetManager only when the callback is a View.
     * Any other callback, including null, logs the warning and leaves quaternary null. The ".ttf"
     * string and MutablePair(14, false) are stored as given.
     */
    constructor(callback: Drawable.Callback?) {
        variant = 2
        primary = MutablePair(14, false)
        secondary = HashMap<Any?, Any?>()
        tertiary = HashMap<Any?, Any?>()
        quinary = ".ttf"
        if (callback !is View) {
            Warnings.warn("LottieDrawable must be inside of a view for images to work.")
            quaternary = null
        } else {
            quaternary = callback.context.assets
        }
    }

    /**
     * The variant decides which adapter or statement lands in which field. Each DAO method casts
     * one fixed field, so moving an assignment here changes which statement that method runs. For
     * example, variant 7 puts CompiledQuery objects in quaternary and quinary, while variant 8
     * puts CleanupStatement objects there; deleteForPlaylist and deleteStale branch on exactly that
     * difference.
     */
    constructor(database: AppDatabase_Impl, variant: Int) {
        this.variant = variant
        when (variant) {
            6 -> {
                primary = database
                secondary = InsertAdapter(database, 10)
                UpdateAdapter(database, 10)
                tertiary = CompiledQuery(database, 19)
                quaternary = CompiledQuery(database, 20)
                quinary = CompiledQuery(database, 21)
            }
            7 -> {
                primary = database
                secondary = InsertAdapter(database, 11)
                tertiary = CompiledQuery(database, 22)
                CompiledQuery(database, 23)
                quaternary = CompiledQuery(database, 24)
                quinary = CompiledQuery(database, 25)
            }
            8 -> {
                primary = database
                secondary = InsertAdapter(database, 12)
                CompiledQuery(database, 26)
                CompiledQuery(database, 27)
                tertiary = CompiledQuery(database, 28)
                CompiledQuery(database, 29)
                quaternary = CleanupStatement(database, 0)
                quinary = CleanupStatement(database, 1)
            }
            9 -> {
                primary = database
                secondary = CleanupStatement(database, 23)
                CleanupStatement(database, 24)
                tertiary = CleanupStatement(database, 25)
                quaternary = CleanupStatement(database, 26)
                val insertAdapter = InsertAdapter(database, 20)
                val updateAdapter = UpdateAdapter(database, 18)
                // saveCode goes through this UpsertAdapter, which is built from the insert and
                // update adapters above. Only variant 9 stores it in quinary.
                quinary = UpsertAdapter(insertAdapter, updateAdapter)
            }
            10 -> {
                primary = database
                secondary = InsertAdapter(database, 22)
                tertiary = UpdateAdapter(database, 21)
                quaternary = UserDataStatement(database, 1)
                quinary = UserDataStatement(database, 2)
            }
            11 -> {
                primary = database
                secondary = InsertAdapter(database, 24)
                tertiary = UpdateAdapter(database, 23)
                UserDataStatement(database, 5)
                quaternary = UserDataStatement(database, 6)
                UserDataStatement(database, 7)
                UserDataStatement(database, 8)
                quinary = UserDataStatement(database, 9)
                UserDataStatement(database, 10)
                UserDataStatement(database, 11)
            }
            12 -> {
                primary = database
                secondary = InsertAdapter(database, 28)
                UpdateAdapter(database, 26)
                tertiary = UpdateAdapter(database, 27)
                quaternary = UserDataStatement(database, 18)
                quinary = UserDataStatement(database, 19)
            }
            else -> {
                primary = database
                InsertAdapter(database, 6)
                secondary = InsertAdapter(database, 7)
                UpdateAdapter(database, 8)
                tertiary = CompiledQuery(database, 8)
                quaternary = CompiledQuery(database, 9)
                CompiledQuery(database, 10)
                quinary = CompiledQuery(database, 11)
            }
        }
    }

    /**
     * The arguments are stored in positional order with no checks. get() expects providers in all
     * five fields, with the WorkSchedulerProvider in tertiary. send() expects DeliveryContext,
     * transport name, PayloadEncoding, PayloadTransformer and DeliveryRuntime, in field order. A
     * wrong type only fails later, when those methods cast.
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
     * This is variant 1. The three producers are stored but not called. They first run when value
     * is read.
     */
    constructor(
        viewModelClass: KClass<*>,
        storeProducer: () -> Any?,
        factoryProducer: () -> Any?,
        extrasProducer: () -> Any?
    ) {
        variant = 1
        primary = viewModelClass
        secondary = storeProducer
        tertiary = factoryProducer
        quaternary = extrasProducer
    }

    /**
     * This sets variant 16 but does not create the tag map or header builder that constructor(16)
     * creates, so those fields stay null until something assigns them. The flag is never read.
     */
    constructor(marker: Boolean) {
        variant = 16
    }

    override fun updateDisplayOrder(channelId: Int, displayOrder: Int, userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quaternary as CompiledQuery
        val statement: CompiledStatement = shared.a()
        // Binding follows the placeholder order, not the parameter order: displayOrder goes to 1,
        // userId to 2, playlistId to 3, and channelId, the first parameter, to 4.
        statement.bindLong(1, displayOrder.toLong())
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, channelId.toLong())
        // This transaction shape is shared by every write below. Parameters are bound before the
        // transaction opens. If executeUpdateDelete throws, setTransactionSuccessful is skipped,
        // so endTransaction closes without marking the transaction successful. The outer finally
        // hands the statement back to shared.l even when beginTransaction, the update or
        // endTransaction throws.
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.l(statement)
        }
    }

    override fun resetFailedAttempts(userId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quaternary as CleanupStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    override fun registerFailedAttempt(userId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        // registerFailedAttempt uses tertiary, while resetFailedAttempts uses quaternary. Both are
        // variant-9 CleanupStatement objects keyed only by userId.
        val shared: g_2 = tertiary as CleanupStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    override fun deleteAllForPlaylist(userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quinary as CompiledQuery
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    /**
     * COUNT(*) > 0 always yields one row holding 0 or 1. Rows with isDeleted = 1 do not count, so
     * a soft-deleted favorite reads as false.
     */
    override fun isFavorite(chaineId: Int, userId: Long, playlistId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? AND isDeleted = 0", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, chaineId.toLong())
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    override fun updatePosition(position: Int, id: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quinary as CompiledQuery
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    override fun deleteForUserPlaylist(userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quinary as UserDataStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    override fun deleteOverride(channelId: Int, userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = tertiary as CompiledQuery
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    override fun setPinCode(userId: Long, pinCode: String?) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = secondary as CleanupStatement
        val statement: CompiledStatement = shared.a()
        statement.bindString(1, pinCode)
        // Placeholder 2 always receives 1, whatever the caller's state. Only the pin code and the
        // user change between calls.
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
            shared.l(statement)
        }
    }

    override fun insertReminder(entity: ReminderEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (secondary as InsertAdapter).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun insertSource(entity: PlaylistEpgSourceEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as InsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Each playlist is counted once, however many entries it has in the group. An unknown group
     * gives 0.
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
     * This is an exact name match. Without ORDER BY, the query does not fix which row is returned
     * when several users share a name.
     */
    override fun findByName(name: String?): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE name = ? LIMIT 1", 1)
        query.bindString(1, name)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val nameIndex = getColumnIndexOrThrow("name", cursor)
            val avatarIndex = getColumnIndexOrThrow("avatar", cursor)
            val createdAtIndex = getColumnIndexOrThrow("created_at", cursor)
            val lastActiveIndex = getColumnIndexOrThrow("last_active_at", cursor)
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
     * The IN list grows with contentIds, so the SQL text changes from call to call. That is why
     * the statement is compiled here rather than taken from a shared field.
     */
    override fun deleteEntries(groupId: Long, playlistId: Long, contentType: String?, contentIds: List<Long?>?): Int {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val builder = StringBuilder()
        builder.append("DELETE FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND playlistId = ? AND contentId IN (")
        // One placeholder is added per id; for example, [5, 9] gives two placeholders, bound at 4
        // and 5. A null list still gets one placeholder so the SQL stays well-formed.
        Placeholders.append(if (contentIds == null) 1 else contentIds.size, builder)
        val statement: CompiledStatement = database.compileStatement(builder.append(")").toString())
        statement.bindLong(1, groupId)
        statement.bindString(2, contentType)
        statement.bindLong(3, playlistId)
        var index = 4
        if (contentIds == null) {
            // A NULL inside IN never equals any value, so a null list deletes nothing and the
            // method returns 0.
            statement.bindNull(4)
        } else {
            for (contentId in contentIds) {
                // Null elements are bound as NULL and likewise match no row. The other ids in the
                // list are still deleted.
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
            // This returns the number of rows deleted.
            val deleted = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return deleted
        } finally {
            database.endTransaction()
        }
    }

    /**
     * UPPER on both sides makes the type match ignore ASCII case, so "live" matches "LIVE".
     * DISTINCT drops repeated ids, and NULL contentIds come back as null entries.
     */
    override fun getContentIds(userId: Long, playlistId: Long, contentType: String?): ArrayList<Long?> {
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT contentId FROM custom_group_entries WHERE userId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?)", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, contentType)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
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
     * The join matches on id, user and playlist, so a favorite only picks up a channel from the
     * same user and playlist. Ordering puts NULL displayOrder rows last, then sorts by ascending
     * displayOrder, with the newest addedDate first on ties. For example, orders 2, NULL, 0 come
     * back as 0, 2, NULL.
     */
    override fun getFavoriteChannels(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val nomIndex = getColumnIndexOrThrow("nom", cursor)
            val urlStreamIndex = getColumnIndexOrThrow("urlStream", cursor)
            val logoUrlIndex = getColumnIndexOrThrow("logoUrl", cursor)
            val tvgIdIndex = getColumnIndexOrThrow("tvgId", cursor)
            val dateAjoutIndex = getColumnIndexOrThrow("dateAjout", cursor)
            val tvArchiveIndex = getColumnIndexOrThrow("tv_archive", cursor)
            val tvArchiveDurationIndex = getColumnIndexOrThrow("tvArchiveDuration", cursor)
            val categoryIdIndex = getColumnIndexOrThrow("category_id", cursor)
            val displayOrderIndex = getColumnIndexOrThrow("displayOrder", cursor)
            val originalOrderIndex = getColumnIndexOrThrow("originalOrder", cursor)
            val customNameIndex = getColumnIndexOrThrow("customName", cursor)
            val isHiddenIndex = getColumnIndexOrThrow("isHidden", cursor)
            val idGroupeIndex = getColumnIndexOrThrow("idGroupe", cursor)
            val groupeIndex = getColumnIndexOrThrow("groupe", cursor)
            val isFavoriteIndex = getColumnIndexOrThrow("isFavorite", cursor)
            val groupOrderIndex = getColumnIndexOrThrow("group_order", cursor)
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.nom = cursor.getString(nomIndex)
                entity.urlStream = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.isHidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupe = cursor.getString(groupeIndex)
                entity.isFavorite = cursor.getInt(isFavoriteIndex) != 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    override fun countLiveEntries(groupId: Long, userId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ? AND userId = ? AND contentType = ?", 3)
        query.bindLong(1, groupId)
        query.bindLong(2, userId)
        // The type is compared exactly here, so rows stored as "live" are not counted, although
        // getContentIds would match them. The filter is group and user only; playlist plays no
        // part.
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

    override fun updateFavoriteState(userId: Long, playlistId: Long, chaineId: Int, updatedAt: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = tertiary as CompiledQuery
        val statement: CompiledStatement = shared.a()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, chaineId.toLong())
        // updatedAt is bound last, at 4, after the user, playlist and channel keys.
        statement.bindLong(4, updatedAt)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.l(statement)
        }
    }

    /**
     * The lowest priority number wins, and ties go to the smaller sourceId. For example, sourceId
     * 7 at priority 0, sourceId 3 at priority 0 and sourceId 5 at priority 1 yield sourceId 3.
     * Disabled sources are ignored, and the result is null when no enabled source exists.
     */
    override fun getPrimarySource(userId: Long, playlistId: Long): PlaylistEpgSourceEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1 ORDER BY priority ASC, sourceId ASC LIMIT 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val sourceIdIndex = getColumnIndexOrThrow("sourceId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val urlIndex = getColumnIndexOrThrow("url", cursor)
            val priorityIndex = getColumnIndexOrThrow("priority", cursor)
            val enabledIndex = getColumnIndexOrThrow("enabled", cursor)
            val labelIndex = getColumnIndexOrThrow("label", cursor)
            val createdAtIndex = getColumnIndexOrThrow("createdAt", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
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

    override fun deleteEntry(groupId: Long, contentId: Long, playlistId: Long, contentType: String?) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quaternary as CompiledQuery
        val statement: CompiledStatement = shared.a()
        // The bind order is groupId, contentType, contentId, playlistId, which differs from the
        // parameter order. findEntry binds in the same order.
        statement.bindLong(1, groupId)
        statement.bindString(2, contentType)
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
            shared.l(statement)
        }
    }

    override fun getAllUsers(): ArrayList<UserEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY name ASC", 0)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val nameIndex = getColumnIndexOrThrow("name", cursor)
            val avatarIndex = getColumnIndexOrThrow("avatar", cursor)
            val createdAtIndex = getColumnIndexOrThrow("created_at", cursor)
            val lastActiveIndex = getColumnIndexOrThrow("last_active_at", cursor)
            val list = ArrayList<UserEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = UserEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.name = cursor.getString(nameIndex)
                entity.avatar = cursor.getString(avatarIndex)
                val createdIsNull = cursor.isNull(createdAtIndex)
                var lastActive: Long? = null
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

    override fun insertFavorite(entity: ChaineFavoriteEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (secondary as InsertAdapter).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Several mappings can exist for one local channel, and all of them are returned, in no fixed
     * order.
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
            val mapIdIndex = getColumnIndexOrThrow("mapId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val sourceIdIndex = getColumnIndexOrThrow("sourceId", cursor)
            val sourceChannelIdIndex = getColumnIndexOrThrow("sourceChannelId", cursor)
            val localChannelIdIndex = getColumnIndexOrThrow("localChannelId", cursor)
            val lockedIndex = getColumnIndexOrThrow("locked", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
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
     * This has the same ordering as getFavoriteChannels, but hidden channels are dropped and the
     * result is cut at limit. In SQLite a negative LIMIT means no upper bound, so passing -1
     * returns all rows.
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
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val nomIndex = getColumnIndexOrThrow("nom", cursor)
            val urlStreamIndex = getColumnIndexOrThrow("urlStream", cursor)
            val logoUrlIndex = getColumnIndexOrThrow("logoUrl", cursor)
            val tvgIdIndex = getColumnIndexOrThrow("tvgId", cursor)
            val dateAjoutIndex = getColumnIndexOrThrow("dateAjout", cursor)
            val tvArchiveIndex = getColumnIndexOrThrow("tv_archive", cursor)
            val tvArchiveDurationIndex = getColumnIndexOrThrow("tvArchiveDuration", cursor)
            val categoryIdIndex = getColumnIndexOrThrow("category_id", cursor)
            val displayOrderIndex = getColumnIndexOrThrow("displayOrder", cursor)
            val originalOrderIndex = getColumnIndexOrThrow("originalOrder", cursor)
            val customNameIndex = getColumnIndexOrThrow("customName", cursor)
            val isHiddenIndex = getColumnIndexOrThrow("isHidden", cursor)
            val idGroupeIndex = getColumnIndexOrThrow("idGroupe", cursor)
            val groupeIndex = getColumnIndexOrThrow("groupe", cursor)
            val isFavoriteIndex = getColumnIndexOrThrow("isFavorite", cursor)
            val groupOrderIndex = getColumnIndexOrThrow("group_order", cursor)
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.nom = cursor.getString(nomIndex)
                entity.urlStream = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.isHidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupe = cursor.getString(groupeIndex)
                entity.isFavorite = cursor.getInt(isFavoriteIndex) != 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    override fun updateSource(entity: PlaylistEpgSourceEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (tertiary as UpdateAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun insertMapping(entity: EpgManualChannelMapEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as InsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    override fun deleteMapping(channelId: Int, userId: Long, playlistId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = tertiary as CompiledQuery
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    override fun deleteById(id: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quaternary as UserDataStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    /**
     * This does not filter on isDeleted. Soft-deleted favorites with dirty = 1 are included
     * alongside live ones.
     */
    override fun getDirtyFavorites(userId: Long, playlistId: Long): ArrayList<ChaineFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val chaineIdIndex = getColumnIndexOrThrow("chaineId", cursor)
            val addedDateIndex = getColumnIndexOrThrow("addedDate", cursor)
            val displayOrderIndex = getColumnIndexOrThrow("displayOrder", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
            val isDeletedIndex = getColumnIndexOrThrow("isDeleted", cursor)
            val dirtyIndex = getColumnIndexOrThrow("dirty", cursor)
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
     * This matches on user, playlist and local channel, and returns at most one row.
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
            val overrideIdIndex = getColumnIndexOrThrow("overrideId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val localChannelIdIndex = getColumnIndexOrThrow("localChannelId", cursor)
            val preferredSourceIdIndex = getColumnIndexOrThrow("preferredSourceId", cursor)
            val strictModeIndex = getColumnIndexOrThrow("strictMode", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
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
     * Unlike isFavorite, this does not filter on isDeleted, so it also returns soft-deleted
     * favorites.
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
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val chaineIdIndex = getColumnIndexOrThrow("chaineId", cursor)
            val addedDateIndex = getColumnIndexOrThrow("addedDate", cursor)
            val displayOrderIndex = getColumnIndexOrThrow("displayOrder", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
            val isDeletedIndex = getColumnIndexOrThrow("isDeleted", cursor)
            val dirtyIndex = getColumnIndexOrThrow("dirty", cursor)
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

    override fun updateById(id: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quinary as UserDataStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    /**
     * This returns every row for the user and playlist, including soft-deleted and dirty ones.
     */
    override fun getAllFavorites(userId: Long, playlistId: Long): ArrayList<ChaineFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val chaineIdIndex = getColumnIndexOrThrow("chaineId", cursor)
            val addedDateIndex = getColumnIndexOrThrow("addedDate", cursor)
            val displayOrderIndex = getColumnIndexOrThrow("displayOrder", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
            val isDeletedIndex = getColumnIndexOrThrow("isDeleted", cursor)
            val dirtyIndex = getColumnIndexOrThrow("dirty", cursor)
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

    override fun getMappings(userId: Long, playlistId: Long): ArrayList<EpgManualChannelMapEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val mapIdIndex = getColumnIndexOrThrow("mapId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val sourceIdIndex = getColumnIndexOrThrow("sourceId", cursor)
            val sourceChannelIdIndex = getColumnIndexOrThrow("sourceChannelId", cursor)
            val localChannelIdIndex = getColumnIndexOrThrow("localChannelId", cursor)
            val lockedIndex = getColumnIndexOrThrow("locked", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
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

    override fun deleteForPlaylist(userId: Long, playlistId: Long) {
        // Variant 7 stores a CompiledQuery in quinary, and the other branch expects a
        // CleanupStatement, as variant 8 stores. Any other variant fails the cast.
        when (variant) {
            7 -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: g_2 = quinary as CompiledQuery
                val statement: CompiledStatement = shared.a()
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
                    shared.l(statement)
                }
            }
            else -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: g_2 = quinary as CleanupStatement
                val statement: CompiledStatement = shared.a()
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
                    shared.l(statement)
                }
            }
        }
    }

    override fun findEntry(groupId: Long, contentId: Long, playlistId: Long, contentType: String?): CustomGroupEntryEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND contentId = ? AND playlistId = ? LIMIT 1", 4)
        query.bindLong(1, groupId)
        query.bindString(2, contentType)
        query.bindLong(3, contentId)
        query.bindLong(4, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val contentTypeIndex = getColumnIndexOrThrow("contentType", cursor)
            val contentIdIndex = getColumnIndexOrThrow("contentId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val addedAtIndex = getColumnIndexOrThrow("addedAt", cursor)
            val positionIndex = getColumnIndexOrThrow("position", cursor)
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

    override fun insertAll(entities: ArrayList<*>) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        // The whole list is inserted in one transaction. A failure partway through leaves the
        // transaction unmarked, so none of the list is committed.
        try {
            (secondary as InsertAdapter).insertAll(entities)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun deleteByUserAndStart(userId: Long, startMillis: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quinary as UserDataStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    override fun deleteStale(userId: Long, playlistId: Long) {
        // The same field split as deleteForPlaylist applies, with quaternary instead of quinary.
        when (variant) {
            7 -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: g_2 = quaternary as CompiledQuery
                val statement: CompiledStatement = shared.a()
                statement.bindLong(1, userId)
                statement.bindLong(2, playlistId)
                // The statement takes the user and playlist pair twice, at 1–2 and again at 3–4.
                // Both pairs must carry the same values.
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
                    shared.l(statement)
                }
            }
            else -> {
                val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
                database.assertNotSuspendingTransaction()
                val shared: g_2 = quaternary as CleanupStatement
                val statement: CompiledStatement = shared.a()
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
                    shared.l(statement)
                }
            }
        }
    }

    /**
     * Only favorites with a matching chaines_tv row are counted, and hidden channels are included.
     * The result matches the size of getFavoriteChannels, not getVisibleFavoriteChannels.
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
     * All five providers are resolved on every call, so each call builds a new EventScheduler. The
     * field order is executor, backend lookup, job scheduling, event storage, then sync guard.
     */
    override fun get(): Any {
        val executor = (primary as InstanceProvider).get() as Executor
        val backends = (secondary as InstanceProvider).get() as BackendLookup
        val jobScheduling = (tertiary as WorkSchedulerProvider).get() as JobScheduling
        val eventStorage = (quaternary as InstanceProvider).get() as EventStorage
        val syncGuard = (quinary as InstanceProvider).get() as SyncGuard
        return EventScheduler(executor, backends, jobScheduling, eventStorage, syncGuard)
    }

    /**
     * This requires an exact millisecond match on programStartUtcMillis and considers active
     * reminders only.
     */
    override fun findReminderAt(userId: Long, programStartUtcMillis: Long): ReminderEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM reminders WHERE userId = ? AND isActive = 1 AND programStartUtcMillis = ? LIMIT 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, programStartUtcMillis)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val contentTypeIndex = getColumnIndexOrThrow("contentType", cursor)
            val contentIdIndex = getColumnIndexOrThrow("contentId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val channelIdIndex = getColumnIndexOrThrow("channelId", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val isCustomGroupContextIndex = getColumnIndexOrThrow("isCustomGroupContext", cursor)
            val titleIndex = getColumnIndexOrThrow("title", cursor)
            val programStartIndex = getColumnIndexOrThrow("programStartUtcMillis", cursor)
            val programEndIndex = getColumnIndexOrThrow("programEndUtcMillis", cursor)
            val channelNameIndex = getColumnIndexOrThrow("channelName", cursor)
            val channelLogoUrlIndex = getColumnIndexOrThrow("channelLogoUrl", cursor)
            val scheduledAtIndex = getColumnIndexOrThrow("scheduledAt", cursor)
            val isRecurringIndex = getColumnIndexOrThrow("isRecurring", cursor)
            val noteIndex = getColumnIndexOrThrow("note", cursor)
            val isActiveIndex = getColumnIndexOrThrow("isActive", cursor)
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
                // scheduledAt is stored as epoch milliseconds. A NULL column stays null instead of
                // becoming the epoch.
                val scheduledMillis: Long? = if (cursor.isNull(scheduledAtIndex)) null else cursor.getLong(scheduledAtIndex)
                entity.scheduledAt = if (scheduledMillis == null) null else DateTime.ofInstant(Moment.ofEpochMilli(scheduledMillis), Offset.DEFAULT)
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
     * The comparison is strict, so a reminder scheduled exactly at `after` is skipped. A null
     * `after` binds NULL, and `scheduledAt > NULL` is never true, so the result is null.
     */
    override fun getNextReminder(userId: Long, after: DateTime?): ReminderEntity? {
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
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val contentTypeIndex = getColumnIndexOrThrow("contentType", cursor)
            val contentIdIndex = getColumnIndexOrThrow("contentId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val channelIdIndex = getColumnIndexOrThrow("channelId", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val isCustomGroupContextIndex = getColumnIndexOrThrow("isCustomGroupContext", cursor)
            val titleIndex = getColumnIndexOrThrow("title", cursor)
            val programStartIndex = getColumnIndexOrThrow("programStartUtcMillis", cursor)
            val programEndIndex = getColumnIndexOrThrow("programEndUtcMillis", cursor)
            val channelNameIndex = getColumnIndexOrThrow("channelName", cursor)
            val channelLogoUrlIndex = getColumnIndexOrThrow("channelLogoUrl", cursor)
            val scheduledAtIndex = getColumnIndexOrThrow("scheduledAt", cursor)
            val isRecurringIndex = getColumnIndexOrThrow("isRecurring", cursor)
            val noteIndex = getColumnIndexOrThrow("note", cursor)
            val isActiveIndex = getColumnIndexOrThrow("isActive", cursor)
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
                entity.scheduledAt = if (scheduledMillis == null) null else DateTime.ofInstant(Moment.ofEpochMilli(scheduledMillis), Offset.DEFAULT)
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
     * This excludes soft-deleted rows but does not join chaines_tv. Ids without a matching channel
     * row are therefore included, unlike in countFavoriteChannels.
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
     * This becomes true only after value has been read once. Checking it never creates the
     * ViewModel.
     */
    override fun isInitialized(): Boolean {
        return (quinary as ViewModel?) != null
    }

    /**
     * This counts enabled and disabled sources alike.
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
     * The upsert runs inside the transaction, so it commits only if it returns normally.
     */
    override fun saveCode(entity: ParentalCodeEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (quinary as UpsertAdapter).upsert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun getLastActiveUser(): UserEntity? {
        // SQLite sorts NULL lowest, so in descending order users with no last_active_at come last.
        // The result is null only when the table is empty.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY last_active_at DESC LIMIT 1", 0)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val nameIndex = getColumnIndexOrThrow("name", cursor)
            val avatarIndex = getColumnIndexOrThrow("avatar", cursor)
            val createdAtIndex = getColumnIndexOrThrow("created_at", cursor)
            val lastActiveIndex = getColumnIndexOrThrow("last_active_at", cursor)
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
     * This uses the same order as getPrimarySource, so the first element, when present, is the
     * source that getPrimarySource returns.
     */
    override fun getEnabledSources(userId: Long, playlistId: Long): ArrayList<PlaylistEpgSourceEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1 ORDER BY priority ASC, sourceId ASC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val sourceIdIndex = getColumnIndexOrThrow("sourceId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val urlIndex = getColumnIndexOrThrow("url", cursor)
            val priorityIndex = getColumnIndexOrThrow("priority", cursor)
            val enabledIndex = getColumnIndexOrThrow("enabled", cursor)
            val labelIndex = getColumnIndexOrThrow("label", cursor)
            val createdAtIndex = getColumnIndexOrThrow("createdAt", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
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
     * There is no LIMIT, and only the first row is read, so if several rows exist for one user,
     * the rest are ignored.
     */
    override fun getCode(userId: Long): ParentalCodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM parental_codes WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val pinCodeIndex = getColumnIndexOrThrow("pinCode", cursor)
            val isActiveIndex = getColumnIndexOrThrow("isActive", cursor)
            val failedAttemptsIndex = getColumnIndexOrThrow("failedAttempts", cursor)
            val lastUpdatedIndex = getColumnIndexOrThrow("lastUpdated", cursor)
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

    override fun getOverrides(userId: Long, playlistId: Long): ArrayList<EpgChannelSourceOverrideEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val overrideIdIndex = getColumnIndexOrThrow("overrideId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val localChannelIdIndex = getColumnIndexOrThrow("localChannelId", cursor)
            val preferredSourceIdIndex = getColumnIndexOrThrow("preferredSourceId", cursor)
            val strictModeIndex = getColumnIndexOrThrow("strictMode", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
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
     * Unlike the other reads, this does not run the query or release it here. The query and the
     * "users" table list are handed to the invalidation tracker together with this object.
     */
    override fun observeUser(userId: Long): TrackingLiveData {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        val tables = arrayOf("users")
        val callable = QueryCallable(this, query, 1)
        return database.invalidationTracker.createLiveData(tables, callable)
    }

    override fun insertOverride(entity: EpgChannelSourceOverrideEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as InsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * This has the same join and ordering as getFavoriteChannels but drops channels with isHidden
     * set.
     */
    override fun getVisibleFavoriteChannels(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val nomIndex = getColumnIndexOrThrow("nom", cursor)
            val urlStreamIndex = getColumnIndexOrThrow("urlStream", cursor)
            val logoUrlIndex = getColumnIndexOrThrow("logoUrl", cursor)
            val tvgIdIndex = getColumnIndexOrThrow("tvgId", cursor)
            val dateAjoutIndex = getColumnIndexOrThrow("dateAjout", cursor)
            val tvArchiveIndex = getColumnIndexOrThrow("tv_archive", cursor)
            val tvArchiveDurationIndex = getColumnIndexOrThrow("tvArchiveDuration", cursor)
            val categoryIdIndex = getColumnIndexOrThrow("category_id", cursor)
            val displayOrderIndex = getColumnIndexOrThrow("displayOrder", cursor)
            val originalOrderIndex = getColumnIndexOrThrow("originalOrder", cursor)
            val customNameIndex = getColumnIndexOrThrow("customName", cursor)
            val isHiddenIndex = getColumnIndexOrThrow("isHidden", cursor)
            val idGroupeIndex = getColumnIndexOrThrow("idGroupe", cursor)
            val groupeIndex = getColumnIndexOrThrow("groupe", cursor)
            val isFavoriteIndex = getColumnIndexOrThrow("isFavorite", cursor)
            val groupOrderIndex = getColumnIndexOrThrow("group_order", cursor)
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.nom = cursor.getString(nomIndex)
                entity.urlStream = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getInt(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration = if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.isHidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupe = cursor.getString(groupeIndex)
                entity.isFavorite = cursor.getInt(isFavoriteIndex) != 0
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
     * This appends and keeps any earlier values with the same name. Use header() to replace them
     * instead.
     */
    fun addHeader(name: String, value: String) {
        (tertiary as HeaderListBuilder).add(name, value)
    }

    override fun deleteForUser(userId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quaternary as UserDataStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    /**
     * A URL must be set through url(...) before this. Otherwise the call throws
     * IllegalStateException("url == null") before the headers are built.
     */
    fun build(): HttpRequest {
        val url = primary as WebAddress? ?: throw IllegalStateException("url == null")
        val method = secondary as String?
        val headers: HeaderList = (tertiary as HeaderListBuilder).build()
        val body = quaternary as RequestPayload?
        val tags = quinary as Map<Any?, Any?>
        val emptyBytes = Internals.EMPTY_BYTES
        // The tag map is copied into a read-only map, so tag() calls made after build() do not
        // reach an already built request. For example, one tag keyed by String::class.java
        // produces a one-entry read-only copy, and the builder's own map stays mutable. An empty
        // map becomes emptyMap() without any copying.
        val map: Map<Any?, Any?> = if (tags.isEmpty()) {
            emptyMap()
        } else {
            Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        return HttpRequest(url, method, headers, body, map)
    }

    /**
     * The comparison is inclusive, so a reminder scheduled exactly at `now` counts as due. A null
     * `now` binds NULL, which matches nothing, so the list is empty.
     */
    override fun getDueReminders(userId: Long, now: DateTime?): ArrayList<ReminderEntity> {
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
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val contentTypeIndex = getColumnIndexOrThrow("contentType", cursor)
            val contentIdIndex = getColumnIndexOrThrow("contentId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val channelIdIndex = getColumnIndexOrThrow("channelId", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val isCustomGroupContextIndex = getColumnIndexOrThrow("isCustomGroupContext", cursor)
            val titleIndex = getColumnIndexOrThrow("title", cursor)
            val programStartIndex = getColumnIndexOrThrow("programStartUtcMillis", cursor)
            val programEndIndex = getColumnIndexOrThrow("programEndUtcMillis", cursor)
            val channelNameIndex = getColumnIndexOrThrow("channelName", cursor)
            val channelLogoUrlIndex = getColumnIndexOrThrow("channelLogoUrl", cursor)
            val scheduledAtIndex = getColumnIndexOrThrow("scheduledAt", cursor)
            val isRecurringIndex = getColumnIndexOrThrow("isRecurring", cursor)
            val noteIndex = getColumnIndexOrThrow("note", cursor)
            val isActiveIndex = getColumnIndexOrThrow("isActive", cursor)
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
                entity.scheduledAt = if (scheduledMillis == null) null else DateTime.ofInstant(Moment.ofEpochMilli(scheduledMillis), Offset.DEFAULT)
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
     * This sets GET and clears the body. A null body with GET passes all of method()'s checks.
     */
    fun useGetMethod() {
        method("GET", null)
    }

    override fun deleteByGroup(groupId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = tertiary as CompiledQuery
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    /**
     * On the first read, the factory producer runs first, then the store producer, then the extras
     * producer. The ViewModel for the stored class is then obtained and cached in quinary. Later
     * reads return the cached instance and call no producer again, so later changes to what the
     * producers would return are not seen.
     */
    override val value: ViewModel
        get() {
            var viewModel = quinary as ViewModel?
            if (viewModel == null) {
                val factory = (tertiary as () -> Any?).invoke() as ViewModelProvider.Factory
                val store = (secondary as () -> Any?).invoke() as ViewModelStore
                viewModel = CompositeBuilder(store, factory, (quaternary as () -> Any?).invoke() as ViewModelExtras)
                    .obtain((primary as KClass<*>).java)
                quinary = viewModel
            }
            return viewModel
        }

    override fun deleteSourceById(sourceId: Long) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: g_2 = quaternary as UserDataStatement
        val statement: CompiledStatement = shared.a()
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
            shared.l(statement)
        }
    }

    /**
     * The name is checked before the value, and the value check is also given the name. Every
     * existing entry with this name is removed first, so the header ends up with exactly one
     * value.
     */
    fun header(name: String, value: String) {
        val headers = tertiary as HeaderListBuilder
        HeaderChecks.checkName(name)
        HeaderChecks.checkValue(value, name)
        headers.removeAll(name)
        headers.addUnchecked(name, value)
    }

    override fun insertUser(entity: UserEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as InsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * beginSession runs before runSync, so the session is open when the sync starts. The
     * onSuccessTask step runs only when runSync's task succeeds. A failure skips that step,
     * reaches the failure listener, and also fails the returned task. addOnFailureListener returns
     * the same chained task, and that task is what the caller receives.
     */
    fun startSync(userId: Long, sessionId: String?, caller: String?): Task<*> {
        m_2.u(
            StringBuilder().append(caller).append("() start sessionId=").append(sessionId).append(" userId="),
            userId,
            "CloudPlaylistSyncCoord"
        )
        (primary as SyncSession).beginSession(sessionId)
        return (secondary as PlaylistCloudSync).runSync(userId, sessionId, null, true)
            .onSuccessTask(w_2(this, userId, caller, 6))
            .addOnFailureListener(FailureLogger(caller, 7))
    }

    /**
     * Entries are sorted by position, with ties broken by addedAt, oldest first.
     */
    override fun getEntries(groupId: Long): ArrayList<CustomGroupEntryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? ORDER BY position ASC, addedAt ASC", 1)
        query.bindLong(1, groupId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow("id", cursor)
            val groupIdIndex = getColumnIndexOrThrow("groupId", cursor)
            val contentTypeIndex = getColumnIndexOrThrow("contentType", cursor)
            val contentIdIndex = getColumnIndexOrThrow("contentId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val addedAtIndex = getColumnIndexOrThrow("addedAt", cursor)
            val positionIndex = getColumnIndexOrThrow("position", cursor)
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
     * Every check runs before any field is written. An empty method is rejected, five methods
     * require a body, and a non-null body is accepted only when d_2.p(method) returns true.
     * Because secondary and quaternary are assigned together at the end, a call that throws leaves
     * the previous method and body unchanged.
     */
    fun method(method: String, body: RequestPayload?) {
        if (method.length <= 0) {
            throw IllegalArgumentException("method.isEmpty() == true")
        }
        if (body == null) {
            // A null body throws only for these five names. For example, method("POST", null)
            // throws, while method("GET", null) and method("DELETE", null) get through this
            // branch. Names are compared exactly, so "post" is not in the list.
            if (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT") {
                val message = Strings.concat("method ", method, " must have a request body.")
                throw IllegalArgumentException(message.toString())
            }
        } else if (!d_2.p(method)) {
            val message = Strings.concat("method ", method, " must not have a request body.")
            throw IllegalArgumentException(message.toString())
        }
        // The method goes into secondary and the body into quaternary, which are the same fields
        // build() reads them from.
        secondary = method
        quaternary = body
    }

    /**
     * This counts all entries in the group across every content type, user and playlist.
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
     * This removes every value stored under this name, not just the first one.
     */
    fun removeHeader(name: String) {
        (tertiary as HeaderListBuilder).removeAll(name)
    }

    override fun findById(userId: Long): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val nameIndex = getColumnIndexOrThrow("name", cursor)
            val avatarIndex = getColumnIndexOrThrow("avatar", cursor)
            val createdAtIndex = getColumnIndexOrThrow("created_at", cursor)
            val lastActiveIndex = getColumnIndexOrThrow("last_active_at", cursor)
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
     * This is used with the generic constructor. The field casts run before the transport-name
     * check, so a missing name throws NullPointerException("Null transportName"), but only after
     * every cast above it has succeeded.
     */
    fun send(event: TransportEvent) {
        val callback = a_2(21)
        val context = primary as DeliveryContext
        val transportName = secondary as String?
        if (transportName == null) {
            throw NullPointerException("Null transportName")
        }
        val transformer = quaternary as PayloadTransformer
        val encoding = tertiary as PayloadEncoding
        val runtime = quinary as DeliveryRuntime
        // Priority is always DEFAULT, whatever priority the stored context carries. Only the
        // backend name and extras are copied from it.
        val priority = EventPriority.DEFAULT
        val contextBuilder: CompositeBuilder = DeliveryContext.builder()
        contextBuilder.setBackendName(context.backendName)
        contextBuilder.priority = priority
        contextBuilder.extras = context.extras
        val scheduledContext: DeliveryContext = contextBuilder.build()
        val eventBuilder = EventBuilder(0)
        eventBuilder.metadata = HashMap<Any?, Any?>()
        // Both clocks are read here, once each. eventMillis and uptimeMillis therefore record when
        // send was called, not when the queued task runs.
        eventBuilder.eventMillis = runtime.eventClock.getTime()
        eventBuilder.uptimeMillis = runtime.uptimeClock.getTime()
        eventBuilder.transportName = transportName
        // The transformer's result is cast to ByteArray. Any other return type throws
        // ClassCastException, and nothing gets queued.
        eventBuilder.payload = EncodedData(encoding, transformer.transform(event.payload) as ByteArray)
        eventBuilder.code = null
        val record: EventRecord = eventBuilder.build()
        val scheduler = runtime.scheduler as EventScheduler
        val task = ScheduleTask(scheduler, scheduledContext, callback, record)
        // The task is only queued on the scheduler's executor, so send returns before it runs. An
        // exception thrown inside the task does not reach this caller.
        scheduler.executor.execute(task)
    }

    /**
     * Disabled sources are included here, in the same priority-then-sourceId order.
     */
    override fun getSources(userId: Long, playlistId: Long): ArrayList<PlaylistEpgSourceEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? ORDER BY priority ASC, sourceId ASC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = query(database, query, false, null)
        try {
            val sourceIdIndex = getColumnIndexOrThrow("sourceId", cursor)
            val userIdIndex = getColumnIndexOrThrow("userId", cursor)
            val playlistIdIndex = getColumnIndexOrThrow("playlistId", cursor)
            val urlIndex = getColumnIndexOrThrow("url", cursor)
            val priorityIndex = getColumnIndexOrThrow("priority", cursor)
            val enabledIndex = getColumnIndexOrThrow("enabled", cursor)
            val labelIndex = getColumnIndexOrThrow("label", cursor)
            val createdAtIndex = getColumnIndexOrThrow("createdAt", cursor)
            val updatedAtIndex = getColumnIndexOrThrow("updatedAt", cursor)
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
     * Tags are keyed by their Class, so each type holds at most one tag and a second tag of the
     * same type replaces the first. Passing null removes the entry for that type. type.cast throws
     * ClassCastException when tag is not an instance of type, and that happens before the map is
     * touched.
     */
    fun tag(type: Class<*>, tag: Any?) {
        if (tag == null) {
            (quinary as MutableMap<Any?, Any?>).remove(type)
        } else {
            // An empty map is replaced by a fresh LinkedHashMap before the first put. From then
            // on, puts go into that new map, and the order in which tags were added is kept.
            if ((quinary as Map<Any?, Any?>).isEmpty()) {
                quinary = LinkedHashMap<Any?, Any?>()
            }
            val tags = quinary as MutableMap<Any?, Any?>
            // tag is non-null in this branch and cast returns the same reference, so the `!!`
            // cannot throw here.
            val castTag = type.cast(tag)!!
            tags.put(type, castTag)
        }
    }

    override fun updateReminder(entity: ReminderEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (tertiary as UpdateAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun url(url: String) {
        var target = url
        // WebSocket schemes are mapped onto their HTTP equivalents before parsing.
        if (target.startsWith("ws:", ignoreCase = true)) {
            val rest = target.substring(3)
            target = "http:$rest"
        } else if (target.startsWith("wss:", ignoreCase = true)) {
            val rest = target.substring(4)
            target = "https:$rest"
        }
        val builder = WebAddressBuilder()
        builder.parse(null, target)
        val parsed: WebAddress = builder.build()
        // primary is assigned only after parse and build have returned. If either throws, the
        // previously set URL stays in place.
        primary = parsed
    }

    override fun insertEntry(entity: CustomGroupEntryEntity): Long {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val insertedId = (secondary as InsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return insertedId
        } finally {
            database.endTransaction()
        }
    }

    /**
     * This overload skips the ws:/wss: rewrite and parses url.toString() exactly as it is.
     */
    fun url(url: URL) {
        val text = url.toString()
        val builder = WebAddressBuilder()
        builder.parse(null, text)
        val parsed: WebAddress = builder.build()
        primary = parsed
    }

    override fun updateUser(entity: UserEntity) {
        val database: androidx.room.RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (tertiary as UpdateAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
