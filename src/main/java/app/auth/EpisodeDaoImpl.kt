/*
 * Stores and reads rows of the episodes table through pooled Room statements and cursors, and
 * keeps a per-user, per-playlist cache of parental-lock answers beside them. The two constructors
 * fill two separate groups of state. The Context one sets up the lock maps, the parental code DAO,
 * a single-thread executor and a main-thread Handler. The AppDatabase_Impl one sets db and builds
 * the prepared statements and adapters, and each method reads only the group it belongs to. A lock
 * check posts a cached answer to the main thread when lockStates has one, and otherwise queues a
 * background task on the executor.
 */
package app.auth

import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.Looper

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EpisodeDao
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.entity.ParentalCodeEntity

import app.lookup.EpgSyncTask

import app.ui.BoolCallback
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.ui.PlaylistStatement


import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import androidx.room.EntityUpsertionAdapter


/**
 * Which constructor built an instance decides which members work. A lateinit field left unset by
 * that constructor throws UninitializedPropertyAccessException when first read. So the lock,
 * pending and parental members need the Context constructor, which getInstance uses. The episode
 * query and write overrides need the AppDatabase_Impl constructor.
 */
class EpisodeDaoImpl : EpisodeDao {
    /**
     * Taken from the shared AppDatabase in the Context constructor; isParentalActive is the only
     * member here that reads it.
     */
    lateinit var parentalDao: ParentalCodeDao
    /**
     * Declared as Any, so any use of it outside this class needs a cast to the real DAO type; it
     * is assigned from db.groupLockDao() in the Context constructor.
     */
    lateinit var groupLockDao: Any

    /**
     * One worker thread: EpgSyncTask jobs queued by checkParentalLock run one at a time in the
     * order they were submitted, so two background lock checks on this instance never overlap.
     */
    lateinit var executor: ExecutorService
    /**
     * Bound to the main Looper, so the LockResultNotifier posted by checkParentalLock runs on the
     * main thread after the current call has returned, never inline on the caller's stack.
     */
    lateinit var mainHandler: Handler
    /**
     * The outer key is cacheKey(userId, playlistId) and the inner map goes from episode id to a
     * cached lock answer. The inner maps created by setUnlocked are ConcurrentHashMap, which
     * refuses null values, so an entry that is present always reads back as a non-null Boolean.
     */
    lateinit var lockStates: ConcurrentHashMap<String, MutableMap<Long, Boolean>>
    /**
     * Uses the same outer key as lockStates; each set collects the episode ids passed to
     * markPending for that user and playlist, and markPending is the only member here that writes
     * to it.
     */
    lateinit var pendingIds: ConcurrentHashMap<String, MutableSet<Long>>

    /**
     * This is the constructor getInstance calls; it fills the lock cache and parental members and
     * leaves db, the statements and the adapters unset.
     */
    constructor(context: Context) {
        // The two maps are created before the database is fetched, so they exist even if the
        // lookup below throws partway through construction.
        this.lockStates = ConcurrentHashMap<String, MutableMap<Long, Boolean>>()
        this.pendingIds = ConcurrentHashMap<String, MutableSet<Long>>()
        // Passes the application context rather than the caller's to AppDatabase.getInstance. The
        // !! turns a null database into a NullPointerException here, before parentalDao,
        // groupLockDao, executor and mainHandler are set.
        val db = AppDatabase.getInstance(context.applicationContext)!!
        this.parentalDao = db.parentalCodeDao()
        this.groupLockDao = db.groupLockDao()
        // Created once per instance, so every lock check made through the one shared instance from
        // getInstance is queued on this same thread.
        this.executor = Executors.newSingleThreadExecutor()
        this.mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Records a per-episode unlock in the cache that checkParentalLock reads. Example:
     * setUnlocked(7, 42, 100, true) puts 100 → true under "7:42". A later setUnlocked(7, 42, 100,
     * false) removes that entry and leaves an empty inner map under "7:42", so the next check for
     * episode 100 goes to the background task.
     */
    fun setUnlocked(userId: Long, playlistId: Long, episodeId: Long, unlocked: Boolean) {
        // computeIfAbsent creates the inner map atomically, so two threads recording the first
        // episode for the same key end up writing into one shared map rather than one replacing
        // the other's.
        val map = lockStates.computeIfAbsent(cacheKey(userId, playlistId)) { k -> ConcurrentHashMap<Long, Boolean>() }
        // Unlocking stores true, and relocking deletes the entry instead of storing false, so
        // setUnlocked itself never leaves a false value in the cache.
        if (unlocked) map.put(episodeId, true)
        else map.remove(episodeId)
    }

    /**
     * Always answers through the callback and never by return value. A cached answer is posted to
     * the main thread rather than invoked inline. An uncached one is handed to EpgSyncTask on the
     * executor, which receives this DAO together with the ids and the callback.
     */
    fun checkParentalLock(
        userId: Long,
        playlistId: Long,
        episodeId: Long,
        callback: BoolCallback
    ) {

        // 1) se ho valore cached
        var cached: MutableMap<Long, Boolean>? = lockStates[cacheKey(userId, playlistId)]
        // null here means "no cached answer" and is kept distinct from a cached false, which is
        // still delivered straight from the cache.
        var locked: Boolean? = null
        // containsKey and get are two separate calls. If another thread removes the entry between
        // them, get returns null, locked stays null and the request falls through to the
        // background task instead of failing.
        if (cached != null && cached.containsKey(episodeId)) {
            locked = cached.get(episodeId)
        }
        if (locked != null) {
            // The cached Boolean is handed to LockResultNotifier together with the callback and
            // the constant 1, and the return below stops a cached hit from also queueing
            // EpgSyncTask.
            mainHandler.post(LockResultNotifier(callback, locked, 1))
            return
        }

        // 2) altrimenti vai in background
        executor.execute(EpgSyncTask(this, userId, playlistId, episodeId, callback))
    }

    /**
     * Marks an episode as pending for this user and playlist. Adding an id that is already present
     * leaves the set unchanged: markPending(7, 42, 100) called twice leaves {100} under "7:42".
     */
    fun markPending(userId: Long, playlistId: Long, episodeId: Long) {
        // computeIfAbsent makes the set once per key, but the set itself is the plain
        // mutableSetOf() result, a LinkedHashSet that keeps ids in insertion order.
        pendingIds.computeIfAbsent(cacheKey(userId, playlistId)) { k -> mutableSetOf() }.add(episodeId)
    }



    /**
     * Set only by the AppDatabase_Impl constructor; every episode query and write below goes
     * through it for transactions, assertions and cursors.
     */
    lateinit var db: AppDatabase_Impl
    /**
     * The field-held insert adapter: upsert hands it a single item through r, and insertAll hands
     * it a whole list through s.
     */
    lateinit var __insertAdapterOfEpisodeEntity: ChannelInsertAdapter
    /**
     * Wraps its own insert and update adapter pair, built in the constructor below; updateAll is
     * the only method that uses it.
     */
    lateinit var __upsertAdapterOfEpisodeEntity: EntityUpsertionAdapter<Any>
    /**
     * Each SharedSQLiteStatement field backs exactly one method and is taken with acquire and
     * handed back with release on every call; this one backs deleteByUrl.
     */
    lateinit var __preparedStmtOfDeleteByUrl: SharedSQLiteStatement
    /**
     * Backs updateUrl, which binds userId, playlistId and url in that order.
     */
    lateinit var __preparedStmtOfUpdateUrl: SharedSQLiteStatement
    /**
     * Backs deleteByFilm, which binds only userId and playlistId.
     */
    lateinit var __preparedStmtOfDeleteByFilm: SharedSQLiteStatement
    /**
     * Backs deleteBySeries, which binds a single string.
     */
    lateinit var __preparedStmtOfDeleteBySeries: SharedSQLiteStatement

    /**
     * Builds every adapter and statement once, so the write methods only acquire, bind and execute
     * at call time. An instance made this way has no lock cache, executor, handler or parental
     * DAO.
     */
    constructor(__db: AppDatabase_Impl) {
        this.db = __db
        // This insert adapter is built with 2. The insert adapter wrapped for upsert below is a
        // second instance built with 3. upsert and insertAll use this one, and updateAll reaches
        // the other through the upsertion adapter.
        this.__insertAdapterOfEpisodeEntity = ChannelInsertAdapter(__db, 2)
        // Built here but not kept by this DAO, apart from the series delete
        ChannelUpdateAdapter(__db, 3)
        this.__preparedStmtOfDeleteBySeries = PlaylistStatement(__db, 15)
        PlaylistStatement(__db, 16)
        PlaylistStatement(__db, 17)
        // The statements built with 18, 19 and 20 back deleteByUrl, updateUrl and deleteByFilm in
        // that order.
        this.__preparedStmtOfDeleteByUrl = PlaylistStatement(__db, 18)
        this.__preparedStmtOfUpdateUrl = PlaylistStatement(__db, 19)
        this.__preparedStmtOfDeleteByFilm = PlaylistStatement(__db, 20)
        // These are fresh instances built only for the upsertion adapter. Their arguments are
        // swapped relative to the field insert adapter and the unstored update adapter above: 3
        // for insert and 2 for update here.
        val insertAdapter = ChannelInsertAdapter(__db, 3)
        val updateAdapter = ChannelUpdateAdapter(__db, 2)
        // Insert falling back to update
        this.__upsertAdapterOfEpisodeEntity = EntityUpsertionAdapter<Any>(insertAdapter, updateAdapter)
    }

    /**
     * Writes one entity through the field insert adapter's r inside its own transaction. It does
     * not go through __upsertAdapterOfEpisodeEntity, so the combined insert-then-update path is
     * reached only from updateAll.
     */
    override fun upsert(item: EpisodeEntity?) {
        // Fails fast, before any transaction is opened, when the calling thread is already inside
        // a suspending Room transaction.
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        // db.setTransactionSuccessful() sits after the write inside try, so it runs only when the write returns normally.
        // db.endTransaction() is in finally and runs on both paths, so a throw skips s() but never m().
        try {
            // item is passed on unchanged, null included, so whatever r does with a null entity
            // happens inside the open transaction.
            __insertAdapterOfEpisodeEntity.r(item)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The whole list goes to the combined adapter in one call, inside the same bracket as upsert.
     * A throw from any element skips db.setTransactionSuccessful() for the entire call.
     */
    override fun updateAll(items: ArrayList<EpisodeEntity>) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // The list is passed through unchanged, so an empty list still opens and commits a
            // transaction that writes nothing.
            __upsertAdapterOfEpisodeEntity.upsert(items)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Inserts every item through s in one transaction. If s throws partway, endTransaction runs
     * without the success mark and the rows already written in this call are rolled back with the
     * rest. An empty list commits an empty transaction.
     */
    override fun insertAll(items: ArrayList<EpisodeEntity>) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // Unlike upsert, the whole batch goes through a single s call rather than one call per
            // item.
            __insertAdapterOfEpisodeEntity.s(items)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The statement is taken from its holder before db.beginTransaction() and handed back with l() in the outer
     * finally. It is returned when db.beginTransaction() throws, when execution throws, and on success.
     */
    override fun deleteByUrl(url: String?) {
        // Runs the statement held by __preparedStmtOfDeleteByUrl with its first parameter always 1
        // and url in the second. The number of deleted rows is dropped, so a caller cannot tell
        // whether anything matched.
        db.assertNotSuspendingTransaction()
        // SharedSQLiteStatement.acquire hands out the held statement when it is free and builds a
        // new one when another call is still using it. Every acquire must therefore be matched by
        // the release in the outer finally.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteByUrl.acquire()
        // The bound 1 does not depend on any argument, so only url varies between calls.
        _stmt.bindLong(1, 1L)
        // url!! throws NullPointerException for a null url after the statement has been acquired
        // and before the transaction begins.
        _stmt.bindString(2, url!!)
        // Two nested finally blocks: the inner one closes the db.beginTransaction()/db.endTransaction() bracket, and the outer
        // one returns the statement. Their order means m() always runs before the statement is
        // handed back.
        try {
            db.beginTransaction()
            try {
                // executeUpdateDelete returns the affected row count, which is discarded here as
                // in the other write methods.
                _stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            // Release puts the statement back for the next acquire, so no binding from this call
            // may be relied on afterwards.
            __preparedStmtOfDeleteByUrl.release(_stmt)
        }
    }

    /**
     * Has the same acquire, bind, transaction and release shape as deleteByUrl, but the url string
     * is the only parameter, bound at position 1. The number of deleted rows is dropped.
     */
    override fun deleteBySeries(url: String?) {
        db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteBySeries.acquire()
        // A null url throws NullPointerException here, before beginTransaction, so no transaction
        // is opened for it.
        _stmt.bindString(1, url!!)
        try {
            db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            __preparedStmtOfDeleteBySeries.release(_stmt)
        }
    }

    /**
     * Deletes through the statement held by __preparedStmtOfDeleteByFilm, keyed on userId and
     * playlistId only. Both are primitive Longs, so there is no null argument to reject.
     */
    override fun deleteByFilm(userId: Long, playlistId: Long) {
        db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteByFilm.acquire()
        // Binding positions 1 and 2 must match the order of the placeholders in the SQL that
        // PlaylistStatement holds for this statement.
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        try {
            db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            __preparedStmtOfDeleteByFilm.release(_stmt)
        }
    }

    /**
     * Runs the statement held by __preparedStmtOfUpdateUrl with userId, playlistId and url in
     * positions 1 to 3. Which of those the SQL filters on and which it writes is set by that
     * statement's text, not here.
     */
    override fun updateUrl(userId: Long, playlistId: Long, url: String?) {
        db.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateUrl.acquire()
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        // A null url throws NullPointerException here, after the two Long bindings and before any
        // transaction starts.
        _stmt.bindString(3, url!!)
        try {
            db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            __preparedStmtOfUpdateUrl.release(_stmt)
        }
    }

    /**
     * Returns each distinct season of the episodes whose serie_id equals serieId, in ascending
     * order, across every user and playlist. If no row matches, the result is an empty list.
     */
    override fun listByUrl(serieId: String?): ArrayList<Int?> {
        val _sql = "SELECT DISTINCT season FROM episodes WHERE serie_id = ? ORDER BY season"
        // The second argument, 1, is the number of placeholders in _sql. RoomSQLiteQuery.acquire
        // takes a query object from Room's shared pool, and the release in the finally below
        // returns it there.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        // A null serieId throws NullPointerException here, before db is touched and outside the
        // try, so the cursor is never opened.
        _statement.bindString(_argIndex, serieId!!)
        db.assertNotSuspendingTransaction()
        // Runs the bound query on db with no cancellation signal. From here on, the cursor and the
        // pooled query are released only by the finally below.
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            // getCount sizes the list up front, so no regrowth happens while rows are added.
            val _result: ArrayList<Int?> = ArrayList<Int?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: Int?
                if (_cursor.isNull(0)) {
                    // A NULL season becomes a null element. SQLite sorts NULL before numbers in
                    // ascending order, so seasons NULL, 2, 1, 2 come back as [null, 1, 2].
                    _item = null
                } else {
                    _item = _cursor.getInt(0)
                }
                _result.add(_item)
            }
            // The return value is computed before the finally runs, so closing the cursor does not
            // affect the list already built.
            return _result
        } finally {
            // The cursor is closed before the query is returned to the pool. This runs on success
            // and when mapping throws, so a failed read does not leak either one.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Lists every episode row with the given serie_id and season, for any user and playlist. With
     * no ORDER BY in the SQL, the row order is whatever SQLite produces.
     */
    override fun listBySeason(
        season: Int,
        serieId: String?
    ): ArrayList<EpisodeEntity?> {
        val _sql = "SELECT * FROM episodes WHERE serie_id = ? AND season = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindString(_argIndex, serieId!!)
        _argIndex = 2
        // season is an Int widened to Long because the statement binds integers only through
        // bindLong; the value is unchanged, so season 3 binds as 3L.
        _statement.bindLong(_argIndex, season.toLong())
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            // Column positions are looked up by name once, before the loop, and then reused for
            // every row. getColumnIndexOrThrow throws IllegalArgumentException when a name is
            // missing, so a renamed column fails at the first query rather than silently reading
            // the wrong field.
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            // The column is spelled serie_id in snake case, unlike its camelCase neighbours; each
            // string here must match the table's column name exactly.
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // An empty result leaves this as an empty list, never null, although the element type
            // admits null entries.
            val _result: ArrayList<EpisodeEntity?> = ArrayList<EpisodeEntity?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: EpisodeEntity
                // A fresh entity is built for every row, so entities in the returned list never
                // share state.
                _item = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                _item.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    // userId and playlistId are the only columns checked with isNull before
                    // reading, so a NULL there reaches the entity as null rather than as a number.
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _item.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _item.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                _item.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                // episodeNum and the other non-null Int fields are read with getInt directly, with
                // no isNull guard.
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _item.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _item.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                _item.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                _item.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                // durationSecs, duration and episodeDuration are three separate columns, each
                // copied unchanged. None of them is derived from another in this mapping.
                _item.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                _item.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _item.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                _item.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _item.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _item.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _item.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _item.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _item.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                _item.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _item.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _item.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                _item.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _item.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                // isWatched is stored as an integer and any non-zero value maps to true: 0 gives
                // false, and both 1 and 2 give true.
                _tmpIsWatched = _tmp != 0
                _item.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _item.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                _item.setDescription(_tmpDescription)
                // The row is added only after every field is set, so an exception during mapping
                // leaves it out and propagates through the finally.
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the first episode of a series for one user and playlist, ordered by season and then
     * episodeNum. Example: rows S1E3, S2E1 and S1E1 return S1E1. With no match the result is null.
     */
    override fun findFirstBySeries(
        userId: Long,
        playlistId: Long,
        urlSerie: String?
    ): EpisodeEntity? {
        val _sql =
            "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The bind order userId, playlistId, urlSerie follows the placeholder order in the WHERE
        // clause; a null urlSerie throws here.
        _statement.bindString(_argIndex, urlSerie!!)
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // Declared without a value so that both branches below must assign it, either a mapped
            // entity or null.
            val _result: EpisodeEntity?
            if (_cursor.moveToFirst()) {
                // moveToFirst returns false on an empty cursor, which sends control to the null
                // branch; only the first row is ever read.
                _result = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                _result.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _result.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    // A NULL playlistId stays null on the entity instead of becoming a number.
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _result.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                _result.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _result.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _result.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                // season is copied back even though the query already filtered on serie_id only,
                // so the caller sees which season the first episode belongs to.
                _result.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                _result.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                _result.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                _result.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _result.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                _result.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _result.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _result.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _result.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _result.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _result.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                _result.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _result.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _result.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                _result.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _result.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                // episodeProgress and episodeDuration are read as Long, unlike durationSecs, which
                // is read as Int.
                _result.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                _result.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _result.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                _result.setDescription(_tmpDescription)
            } else {
                // null is the no-match result, so callers must check it before using any field.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Fetches the episode whose id matches, limited to the given user and playlist. The SQL has no
     * LIMIT and no ORDER BY, so if several rows match, only the first one the cursor yields is
     * mapped.
     */
    override fun findFirstByFilm(
        userId: Long,
        playlistId: Long,
        filmId: String?
    ): EpisodeEntity? {
        // id is filtered together with userId and playlistId, so a matching id under another user
        // or playlist gives null here.
        val _sql = "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // A null filmId throws NullPointerException here, before the query runs.
        _statement.bindString(_argIndex, filmId!!)
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // Left unassigned until the branch below decides between a mapped row and null.
            val _result: EpisodeEntity?
            if (_cursor.moveToFirst()) {
                _result = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                // The id read back equals the filmId that was bound, since the row matched on it.
                _result.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _result.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _result.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                // serie_id is passed through setSerieId, as it is in every mapper here, while id,
                // userId and playlistId use property assignment.
                _result.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _result.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _result.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                _result.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                _result.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                _result.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                _result.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _result.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                // videoWidth and videoHeight are separate Int columns, copied without any aspect
                // or range check.
                _result.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _result.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _result.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _result.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _result.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _result.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                // audioBitrate and bitrate are separate columns, each copied as read.
                _result.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _result.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _result.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                _result.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _result.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _result.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                _result.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _result.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                _result.setDescription(_tmpDescription)
            } else {
                // An empty cursor gives null rather than an empty entity.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Looks up one episode by series, season and episode number for a user and playlist. The
     * parameter order (season, episodeNum, userId, playlistId, urlSerie) differs from the binding
     * order below. Example: findEpisode(2, 5, 7, 42, s) binds 7, 42, s, 2, 5.
     */
    override fun findEpisode(
        season: Int,
        episodeNum: Int,
        userId: Long,
        playlistId: Long,
        urlSerie: String?
    ): EpisodeEntity? {
        val _sql =
            "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? AND season = ? AND episodeNum = ? LIMIT 1"
        // The count of 5 must equal the number of placeholders in _sql; adding a filter means
        // raising it and adding a bind.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 5)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindString(_argIndex, urlSerie!!)
        _argIndex = 4
        // season and episodeNum are widened from Int to Long for bindLong, at positions 4 and 5 to
        // match their place in the WHERE clause.
        _statement.bindLong(_argIndex, season.toLong())
        _argIndex = 5
        _statement.bindLong(_argIndex, episodeNum.toLong())
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // Holds either the single matched row or null.
            val _result: EpisodeEntity?
            if (_cursor.moveToFirst()) {
                _result = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                _result.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _result.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _result.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                _result.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _result.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _result.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                // The matched row's season is copied as stored, which equals the requested season
                // because the WHERE clause filtered on it.
                _result.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                _result.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                _result.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                // duration is a string column kept separate from the integer durationSecs read
                // just above it.
                _result.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _result.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                _result.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _result.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _result.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _result.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _result.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _result.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                _result.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _result.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _result.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                _result.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _result.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _result.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                _result.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _result.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                _result.setDescription(_tmpDescription)
            } else {
                // null when no row has that exact season and episodeNum for the user, playlist and
                // series.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Looks an episode up by id alone, so unlike findFirstByFilm it can return a row belonging to
     * any user and playlist. If no row matches, the result is null.
     */
    override fun findByKey(episodeId: String?): EpisodeEntity? {
        // No LIMIT and no ORDER BY, so only the first row the cursor yields is mapped if more than
        // one shares the id.
        val _sql = "SELECT * FROM episodes WHERE id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        // A null episodeId throws NullPointerException here, before the query is run.
        _statement.bindString(_argIndex, episodeId!!)
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // Assigned in exactly one of the two branches below.
            val _result: EpisodeEntity?
            if (_cursor.moveToFirst()) {
                _result = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                _result.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _result.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _result.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                _result.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _result.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _result.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                _result.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                // containerExtension is copied as a plain string, with no check on its value.
                _result.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                _result.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                _result.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _result.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                _result.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _result.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _result.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _result.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _result.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _result.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                _result.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _result.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _result.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                // directSource is a string column copied unchanged, like the other free-text
                // fields.
                _result.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _result.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _result.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                _result.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _result.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                _result.setDescription(_tmpDescription)
            } else {
                // With no matching id the result is null.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns every episode of a series for one user and playlist, sorted by season and then
     * episodeNum. With no match it returns an empty list, never null.
     */
    override fun listByFilmAndUrl(
        userId: Long,
        playlistId: Long,
        urlSeries: String?
    ): ArrayList<EpisodeEntity?> {
        val _sql =
            "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The series string goes into the third placeholder, and a null value throws before the
        // query runs.
        _statement.bindString(_argIndex, urlSeries!!)
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // Sized from getCount so the list is allocated once for all rows.
            val _result: ArrayList<EpisodeEntity?> = ArrayList<EpisodeEntity?>(_cursor.getCount())
            // moveToNext walks every row in SQL order, so list order equals the season, episodeNum
            // sort.
            while (_cursor.moveToNext()) {
                val _item: EpisodeEntity
                _item = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                _item.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _item.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _item.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                _item.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _item.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _item.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                _item.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                _item.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                _item.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                _item.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _item.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                _item.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _item.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _item.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _item.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _item.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _item.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                _item.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _item.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _item.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                _item.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _item.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                _item.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _item.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                _item.setDescription(_tmpDescription)
                // Each row is appended in cursor order, keeping the ORDER BY result intact.
                _result.add(_item)
            }
            // The list is built fully before the finally closes the cursor.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Picks the earliest unwatched episode of a series for this user and playlist, by lowest
     * season and then episodeNum. Example: S1E1 with progress isWatched 1, S1E2 with no progress
     * row and isWatched 0, and S1E3 with progress 0 give S1E2.
     */
    override fun findLastByFilm(
        userId: Long,
        playlistId: Long,
        urlSerie: String?
    ): EpisodeEntity? {
        val _sql =
            "SELECT e.* FROM episodes e LEFT JOIN episode_progress ep ON ep.episodeId = e.id AND ep.userId = ? AND ep.playlistId = ? WHERE e.userId = ? AND e.playlistId = ? AND e.serie_id = ? AND ((ep.isWatched IS NULL AND e.isWatched = 0) OR ep.isWatched = 0) ORDER BY e.season ASC, e.episodeNum ASC LIMIT 1"
        // Five placeholders, because userId and playlistId each appear twice in the SQL.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 5)
        var _argIndex = 1
        // Positions 1 and 2 fill the ON clause of the join, and positions 3 and 4 fill the WHERE
        // clause. The same userId and playlistId go to both pairs, so reordering the SQL means
        // renumbering these binds.
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindLong(_argIndex, userId)
        _argIndex = 4
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 5
        // The series string is the fifth and last placeholder; a null value throws here.
        _statement.bindString(_argIndex, urlSerie!!)
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            // The cursor carries only e.* columns, so these unprefixed names resolve to the
            // episodes columns. The ep columns are used for filtering and never read.
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            // This is the episodes.isWatched column, not episode_progress.isWatched. The returned
            // entity carries the episode's own flag even when a progress row decided the match.
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // null when every episode of the series counts as watched, or when the series has no
            // rows.
            val _result: EpisodeEntity?
            if (_cursor.moveToFirst()) {
                _result = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                _result.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _result.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _result.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                _result.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _result.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _result.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                _result.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                _result.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                _result.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                _result.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _result.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                _result.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _result.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _result.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _result.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _result.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _result.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                _result.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _result.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _result.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                _result.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _result.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _result.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                _result.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _result.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                _result.setDescription(_tmpDescription)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns every episode row with this serie_id for all users and playlists. There is no ORDER
     * BY, so the list follows SQLite's row order, and it is empty rather than null when nothing
     * matches.
     */
    override fun listBySeries(serieId: String?): ArrayList<EpisodeEntity?> {
        // The filter has a single condition, so rows of the same series stored under different
        // users or playlists all come back together.
        val _sql = "SELECT * FROM episodes WHERE serie_id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindString(_argIndex, serieId!!)
        db.assertNotSuspendingTransaction()
        val _cursor: Cursor = androidx.room.util.query(db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSerieId: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "serie_id")
            val _cursorIndexOfEpisodeNum: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeNum")
            val _cursorIndexOfTitle: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfSeason: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "season")
            val _cursorIndexOfContainerExtension: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "containerExtension")
            val _cursorIndexOfDurationSecs: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "durationSecs")
            val _cursorIndexOfDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfVideoCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoCodec")
            val _cursorIndexOfVideoWidth: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoWidth")
            val _cursorIndexOfVideoHeight: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoHeight")
            val _cursorIndexOfVideoFrameRate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "videoFrameRate")
            val _cursorIndexOfAudioCodec: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioCodec")
            val _cursorIndexOfAudioChannels: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioChannels")
            val _cursorIndexOfAudioLanguage: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioLanguage")
            val _cursorIndexOfAudioBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "audioBitrate")
            val _cursorIndexOfBitrate: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "bitrate")
            val _cursorIndexOfAdded: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "added")
            val _cursorIndexOfDirectSource: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "directSource")
            val _cursorIndexOfEpisodeProgress: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "episodeDuration")
            val _cursorIndexOfIsWatched: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfThumbnailUrl: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
            val _cursorIndexOfDescription: Int =
                androidx.room.util.getColumnIndexOrThrow(_cursor, "description")
            // The capacity comes from the row count, so the list is filled without regrowth.
            val _result: ArrayList<EpisodeEntity?> = ArrayList<EpisodeEntity?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: EpisodeEntity
                _item = EpisodeEntity()
                val _tmpId: String?
                _tmpId = _cursor.getString(_cursorIndexOfId)
                _item.id = _tmpId
                val _tmpUserId: Long?
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                }
                _item.userId = _tmpUserId
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _item.playlistId = _tmpPlaylistId
                val _tmpSerieId: String?
                _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId)
                _item.setSerieId(_tmpSerieId)
                val _tmpEpisodeNum: Int
                _tmpEpisodeNum = _cursor.getInt(_cursorIndexOfEpisodeNum)
                _item.episodeNum = _tmpEpisodeNum
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _item.setTitle(_tmpTitle)
                val _tmpSeason: Int
                _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
                _item.season = _tmpSeason
                val _tmpContainerExtension: String?
                _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension)
                _item.setContainerExtension(_tmpContainerExtension)
                val _tmpDurationSecs: Int
                _tmpDurationSecs = _cursor.getInt(_cursorIndexOfDurationSecs)
                _item.durationSecs = _tmpDurationSecs
                val _tmpDuration: String?
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration)
                _item.setDuration(_tmpDuration)
                val _tmpVideoCodec: String?
                _tmpVideoCodec = _cursor.getString(_cursorIndexOfVideoCodec)
                _item.setVideoCodec(_tmpVideoCodec)
                val _tmpVideoWidth: Int
                _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth)
                _item.videoWidth = _tmpVideoWidth
                val _tmpVideoHeight: Int
                _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight)
                _item.videoHeight = _tmpVideoHeight
                val _tmpVideoFrameRate: String?
                _tmpVideoFrameRate = _cursor.getString(_cursorIndexOfVideoFrameRate)
                _item.setVideoFrameRate(_tmpVideoFrameRate)
                val _tmpAudioCodec: String?
                _tmpAudioCodec = _cursor.getString(_cursorIndexOfAudioCodec)
                _item.setAudioCodec(_tmpAudioCodec)
                val _tmpAudioChannels: Int
                _tmpAudioChannels = _cursor.getInt(_cursorIndexOfAudioChannels)
                _item.audioChannels = _tmpAudioChannels
                val _tmpAudioLanguage: String?
                _tmpAudioLanguage = _cursor.getString(_cursorIndexOfAudioLanguage)
                _item.setAudioLanguage(_tmpAudioLanguage)
                val _tmpAudioBitrate: Int
                _tmpAudioBitrate = _cursor.getInt(_cursorIndexOfAudioBitrate)
                _item.audioBitrate = _tmpAudioBitrate
                val _tmpBitrate: Int
                _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate)
                _item.bitrate = _tmpBitrate
                val _tmpAdded: String?
                _tmpAdded = _cursor.getString(_cursorIndexOfAdded)
                _item.setAdded(_tmpAdded)
                val _tmpDirectSource: String?
                _tmpDirectSource = _cursor.getString(_cursorIndexOfDirectSource)
                _item.setDirectSource(_tmpDirectSource)
                val _tmpEpisodeProgress: Long
                _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.episodeProgress = _tmpEpisodeProgress
                val _tmpEpisodeDuration: Long
                _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                _item.episodeDuration = _tmpEpisodeDuration
                val _tmpIsWatched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                _item.isWatched = _tmpIsWatched
                val _tmpThumbnailUrl: String?
                _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
                _item.setThumbnailUrl(_tmpThumbnailUrl)
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                // description is the last column mapped; every column looked up above is copied
                // into the entity.
                _item.setDescription(_tmpDescription)
                _result.add(_item)
            }
            // The same list returned here is never touched again after the cursor closes.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Reports whether the parental code with this id exists, has a non-blank pin and is marked
     * active. It runs synchronously on the calling thread, not on the executor used by
     * checkParentalLock.
     */
    fun isParentalActive(codeId: Long): Boolean {
        try {
            // getCode may return null, which the first condition below turns into false.
            val entity: ParentalCodeEntity? = parentalDao.getCode(codeId)
            // The conditions are checked left to right and stop at the first false. Trimming with
            // it <= ' ' strips spaces and control characters from both ends, so a pin of "  \t"
            // counts as blank and gives false, while " 1234 " passes.
            return entity != null && entity.pinCode != null
                    && !entity.pinCode.trim { it <= ' ' }.isEmpty()
                    && entity.isActive
        } catch (e: Exception) {
            // Any exception from getCode or the checks yields false, so a failed lookup is
            // reported the same as an inactive code. This includes reading parentalDao on an
            // instance built from AppDatabase_Impl.
            return false
        }
    }

    /**
     * Holds the process-wide instance used by getInstance and the two static helpers.
     */
    companion object {
        @JvmField
        @Volatile
        var INSTANCE: EpisodeDaoImpl? = null

        /**
         * Joins the two ids with a colon: userId 7 and playlistId 42 give "7:42". A decimal Long
         * never contains a colon, so different pairs always give different keys: (1, 23) gives
         * "1:23" and (12, 3) gives "12:3".
         */
        @JvmStatic
        fun cacheKey(userId: Long, playlistId: Long): String {
            return "$userId:$playlistId"
        }

        /**
         * Returns the one shared instance, built from the first Context passed in; later calls
         * ignore their context. Because the Context constructor is used, this instance has the
         * lock and parental members but not db.
         */
        @JvmStatic
        fun getInstance(context: Context): EpisodeDaoImpl {
            // The unlocked first check lets calls after creation skip synchronization; it depends
            // on INSTANCE being @Volatile.
            if (INSTANCE == null) {
                // Locking on the class object means two threads racing on the first call cannot
                // both enter the block at once.
                synchronized(EpisodeDaoImpl::class.java) {
                    // Checked again under the lock, because another thread may have created the
                    // instance while this one was waiting.
                    if (INSTANCE == null) {
                        INSTANCE = EpisodeDaoImpl(context)
                    }
                }
            }
            // The !! cannot fail here. INSTANCE was either non-null at the first check or set
            // inside the block, and nothing in this class sets it back to null.
            return INSTANCE!!
        }

        /**
         * Calcola SHA-256 hex di una stringa.
         */
        @JvmStatic
        fun sha256(input: String): String? {
            // The only checked failure is a missing SHA-256 provider, which the catch below maps
            // to null.
            try {
                // getInstance returns a new MessageDigest on every call, so concurrent callers
                // never share digest state.
                val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
                // The input is encoded as UTF-8 explicitly, so the same string hashes the same way
                // whatever the platform's default charset is.
                val hash: ByteArray = digest.digest(input.toByteArray(StandardCharsets.UTF_8))
                // Sized at twice the digest length, because each byte becomes exactly two hex
                // characters.
                val sb = StringBuilder(hash.size * 2)
                for (b in hash) {
                    // Formats each byte as two lowercase hex digits. Java's %x treats a negative
                    // Byte as unsigned within 8 bits, so byte -1 gives "ff" and byte 10 gives
                    // "0a".
                    sb.append(String.format("%02x", b))
                }
                // SHA-256 yields 32 bytes, so the returned string is always 64 lowercase hex
                // characters.
                return sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                // null is returned only when the platform has no SHA-256 implementation, so
                // callers must handle it before comparing hashes.
                return null
            }
        }
    }
}
