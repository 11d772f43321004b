/*
 * Combines two jobs in one class: a scheduler that gathers sync push requests and runs them ten
 * seconds later on one background thread, and a Room-style data access object for the groups table
 * plus three grouped-order queries over the films, series and chaines_tv tables. Which job an
 * instance can do depends on its constructor, because both roles cast the same untyped fields to
 * different types. The scheduler methods use scheduler, lock, pendingSources,
 * pendingPlaylistPushes and pushFuture as executor, monitor, enum set, map and future, and all of
 * that work happens under lock. The DAO methods read the same fields as AppDatabase_Impl and
 * prepared statements. Reads borrow a pooled query, map cursor rows into GroupEntity or
 * GroupOrderRow objects, and release both in finally; writes run inside a transaction that is
 * marked successful only after the statement or adapter call returns.
 */
package app.sync

import app.bridge.TaggedHolder
import app.ui.DelayedAction
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

import android.content.Context
import android.database.Cursor
import android.util.Log
import androidx.media3.exoplayer.audio.m_2
import androidx.media3.exoplayer.source.preload.i_2
import app.auth.SessionManager
import app.auth.SubscriptionManager
import app.contenthash.CleanupStatement
import app.contenthash.GroupOrderRow
import app.data.dao.MultiDaoImpl
import app.ui.ChannelInsertAdapter
import app.ui.ChannelUpdateAdapter
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.EnumSet
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

// Serves two roles: the cloud sync push scheduler (Context constructor) and the group DAO
// (database constructor). The fields are shared between both roles and hold different objects.
class GroupDaoImpl : GroupDao {
    /**
     * Scheduler role: the single-thread scheduled executor that runs every delayed push, so two
     * pushes never run at the same time. DAO role: the prepared statement that updateOrder
     * acquires, binds and executes.
     */
    @JvmField
    val scheduler: Any
    /**
     * Scheduler role: a plain monitor object; both shown request methods read and write
     * pendingSources, pushFuture and pendingPlaylistPushes only while holding it. DAO role: the
     * statement deleteByName executes.
     */
    @JvmField
    val lock: Any
    /**
     * Scheduler role: an EnumSet of SyncTrigger values recorded by requestPush. Because it is a
     * set, repeated requests for the same trigger leave a single entry. DAO role: the statement
     * deleteByType executes.
     */
    @JvmField
    val pendingSources: Any
    /**
     * Scheduler role: a HashMap from "userId:playlistId" keys to PendingSyncState, with one entry
     * for each playlist that has had a push requested. DAO role: the statement countByUser
     * executes.
     */
    @JvmField
    val pendingPlaylistPushes: Any
    /**
     * DAO role: the AppDatabase_Impl that every query and transaction in this class runs against.
     * Scheduler role: the object SessionManager.getInstance returns for the application context.
     */
    @JvmField
    val database: Any
    /**
     * The three adapter fields: in the DAO role insertAdapter is the ChannelInsertAdapter behind
     * addGroup, insertGroup and mapEntities, updateAdapter serves updateGroup, and deleteAdapter
     * serves deleteGroup. In the scheduler role the same three fields hold a MultiDaoImpl, a
     * TaggedHolder and the SubscriptionManager singleton.
     */
    @JvmField
    val insertAdapter: Any?
    @JvmField
    val updateAdapter: Any?
    @JvmField
    val deleteAdapter: Any
    /**
     * Scheduler role: the handle of the most recently scheduled general push. It is null until the
     * first requestPush, and requestPush replaces it only when it is null or done. DAO role: the
     * constructor stores the statement deleteByPlaylist executes here, and the field is a var
     * because requestPush reassigns it in the other role.
     */
    @JvmField
    var pushFuture: Any? = null

    /**
     * Builds the scheduler role. Only an instance made here suits requestPush and
     * requestPushForPlaylist, because they cast scheduler to ScheduledExecutorService and lock,
     * pendingSources and pendingPlaylistPushes to their scheduler types.
     */
    constructor(context: Context) {
        // One worker thread means a general push and a per-playlist push that fall due at the same
        // moment run one after the other, in queue order.
        scheduler = Executors.newSingleThreadScheduledExecutor()
        lock = Any()
        // Starts empty and typed for SyncTrigger; requestPush adds to it under lock.
        pendingSources = EnumSet.noneOf(SyncTrigger::class.java)
        // Starts empty; requestPushForPlaylist creates an entry the first time each key is
        // requested.
        pendingPlaylistPushes = HashMap<String, PendingSyncState>()
        // Collaborators are built from the application context, not the passed one, so the
        // long-lived singleton that getInstance keeps never holds a reference to a short-lived
        // Activity or Service context.
        val applicationContext = context.applicationContext
        database = SessionManager.getInstance(applicationContext)
        insertAdapter = MultiDaoImpl(applicationContext)
        updateAdapter = TaggedHolder(applicationContext)
        deleteAdapter = SubscriptionManager.getInstance(applicationContext)
    }

    /**
     * Builds the DAO role. Every adapter and statement is created once against __db and reused on
     * every call. The shared statements are borrowed through acquire and handed back through
     * release, so calls from different threads do not share bindings. Do not call requestPush or
     * requestPushForPlaylist on this instance: they cast scheduler to ScheduledExecutorService,
     * and here it holds a CleanupStatement.
     */
    constructor(__db: AppDatabase_Impl) {
        this.database = __db
        // addGroup and insertGroup call insertAndReturnId on this adapter, and mapEntities calls
        // insertAndReturnIdsList on it.
        this.insertAdapter = ChannelInsertAdapter(__db, 15)
        // updateGroup passes its entity to this adapter's handle method.
        this.updateAdapter = ChannelUpdateAdapter(__db, 13)
        // deleteGroup uses this second ChannelUpdateAdapter. It is built like updateAdapter except
        // for the number passed to the constructor.
        this.deleteAdapter = ChannelUpdateAdapter(__db, 14)
        // Each write method finds its statement through one field: scheduler for updateOrder, lock
        // for deleteByName, pendingSources for deleteByType, pushFuture for deleteByPlaylist, and
        // pendingPlaylistPushes for countByUser. Swapping any two assignments would run the wrong
        // SQL with the wrong bindings.
        this.scheduler = CleanupStatement(__db, 12)
        CleanupStatement(__db, 13)
        this.lock = CleanupStatement(__db, 14)
        this.pendingSources = CleanupStatement(__db, 15)
        this.pushFuture = CleanupStatement(__db, 16)
        CleanupStatement(__db, 17)
        CleanupStatement(__db, 10)
        this.pendingPlaylistPushes = CleanupStatement(__db, 11)
    }

    /**
     * Returns the first group in the playlist whose customName or originalName equals name
     * exactly, or null if there is none. For example, a group renamed to "News" and a group first
     * imported as "News" both match. LIMIT 1 with no ORDER BY leaves the choice between several
     * matches to SQLite.
     */
    override fun findByName(playlistId: Long, name: String): GroupEntity? {
        val _sql =
                "SELECT * FROM groups WHERE playlistId = ? AND (customName = ? OR originalName = " +
                        "?) LIMIT 1"
        // acquire takes a pooled query with three argument slots, one for each ? in the SQL. It
        // must be released afterwards, which the finally block below does.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        // SQLite bind positions start at 1. Position 1 takes playlistId, and positions 2 and 3
        // both take name, one for customName and one for originalName.
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, name)
        _argIndex = 3
        _statement.bindString(_argIndex, name)
        val __db = database as AppDatabase_Impl
        // Fails fast if this blocking read is called from inside a suspending Room transaction.
        __db.assertNotSuspendingTransaction()
        // Passing false returns the cursor directly instead of copying it into memory, and null
        // means the query has no cancellation signal.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            // Column positions are looked up by name once per query, not once per row.
            // getColumnIndexOrThrow throws if the groups table lacks a column, so a renamed column
            // shows up here and not as a wrong value later.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: GroupEntity?
            if (_cursor.moveToFirst()) {
                _result = GroupEntity()
                _result.id = _cursor.getLong(_cursorIndexOfId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _result.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _result.customName = _cursor.getString(_cursorIndexOfCustomName)
                _result.type = _cursor.getString(_cursorIndexOfType)
                _result.order = _cursor.getInt(_cursorIndexOfOrder)
                // addedOn may be NULL in the table. It is checked first so that AppUtils.toDate
                // gets a null Long instead of whatever getLong returns for NULL.
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _result.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                // isVisible is stored as an integer and any nonzero value maps to true: 1 gives
                // true and 0 gives false.
                _result.isVisible = _tmpIsVisible != 0
                // userId is tested for NULL explicitly, so a group with no owner keeps a null
                // userId instead of 0.
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null
                } else {
                    _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _result.isCustom = _tmpIsCustom != 0
                // categoryId, names, type and accentColor are read with getString, which yields
                // null for NULL columns, so the entity fields can be null even though the SQL
                // never filters on them.
                _result.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
            } else {
                _result = null
            }
            return _result
        } finally {
            // The cursor is closed and the pooled query released on every path, including when
            // getColumnIndexOrThrow throws partway through the mapping.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Shorthand for requestPush with the GENERAL trigger, with the same ten-second delay and the
     * same coalescing.
     */
    fun requestGeneralPush() {
        requestPush(SyncTrigger.GENERAL)
    }

    /**
     * Records source and makes sure at most one delayed general push is pending. If none was
     * scheduled, or the last one has finished, it schedules DelayedAction(this, 25) to run 10000
     * ms later; otherwise it keeps the existing timer and only adds source to the set. The timer
     * counts from the first request, not the latest. For example, a request at t=0 schedules a run
     * for t=10s, a request at t=3s is coalesced into that run, and a request at t=12s, after the
     * run has ended, schedules a new one for t=22s.
     */
    fun requestPush(source: SyncTrigger) {
        // The check of pushFuture and the schedule happen under one lock, so two threads that both
        // see no pending push cannot schedule two runs.
        synchronized(lock) {
            (pendingSources as EnumSet<SyncTrigger>).add(source)
            // The cast works only on the Context-built instance, where pushFuture holds a
            // ScheduledFuture or null.
            val existing: ScheduledFuture<*>? = pushFuture as ScheduledFuture<*>?
            if (existing == null || existing.isDone) {
                pushFuture =
                        (scheduler as ScheduledExecutorService).schedule(
                                DelayedAction(this, 25),
                                10000L,
                                TimeUnit.MILLISECONDS
                        )
                // The message includes the set's current contents, for example every trigger
                // gathered since the field was last replaced.
                Log.d(
                        "CloudSyncAutoPush",
                        "requestPush() scheduled in 10000ms sources=$pendingSources"
                )
                return
            }
            // Reached only while a scheduled push is pending or running. The only effect of this
            // call is the add to pendingSources above.
            Log.d("CloudSyncAutoPush", "requestPush() coalesced sources=$pendingSources")
        }
    }

    /**
     * The per-playlist form of requestPush. Each "userId:playlistId" key has its own
     * PendingSyncState and its own timer. For example, userId 5 and playlistId 12 give the key
     * "5:12". Requests for "5:12" and "5:13" are scheduled independently, while a second request
     * for "5:12" made before its run ends is coalesced into that run.
     */
    fun requestPushForPlaylist(userId: Long, playlistId: Long, forceFull: Boolean) {
        // The trigger recorded is always GENERAL, whatever the caller passes.
        val source: SyncTrigger = SyncTrigger.GENERAL
        // -1 marks a missing id. If either id is -1, nothing is recorded or scheduled and only the
        // skip is logged. Every other value, including 0, goes ahead.
        if (userId != -1L && playlistId != -1L) {
            // String keys keep two ids apart that a sum or product would mix: for example (1, 23)
            // gives "1:23" and (12, 3) gives "12:3".
            val key: String = "$userId:$playlistId"
            synchronized(lock) {
                val pushes = pendingPlaylistPushes as HashMap<String, PendingSyncState>
                var state: PendingSyncState? = pushes[key]
                // The first request for a key creates its state, and later requests for the same
                // key reuse it, so triggers and the full-push flag build up per playlist.
                if (state == null) {
                    state = PendingSyncState()
                    pushes[key] = state
                }
                state.triggers.add(source)
                // The flag only ever turns on here: a later call with forceFull=false cannot clear
                // a true set by an earlier call. For example, calls with false, then true, then
                // false leave it true.
                state.autoPushEnabled = state.autoPushEnabled || forceFull
                val existing: Future<*>? = state.pendingSync
                // Same null-or-done rule as requestPush, applied to this playlist's own future
                // instead of pushFuture.
                if (existing == null || existing.isDone) {
                    state.pendingSync =
                            (scheduler as ScheduledExecutorService).schedule(
                                    i_2(8, userId, playlistId, this),
                                    10000L,
                                    TimeUnit.MILLISECONDS
                            )
                    Log.d(
                            "CloudSyncAutoPush",
                            "requestPushForPlaylist() scheduled in 10000ms userId=$userId playlistId=$playlistId sources=${state.triggers} forceFull=${state.autoPushEnabled}"
                    )
                    // The early return skips the coalesced log, so each call writes exactly one
                    // log line.
                    return
                }
                Log.d(
                        "CloudSyncAutoPush",
                        "requestPushForPlaylist() coalesced userId=$userId playlistId=$playlistId sources=${state.triggers} forceFull=${state.autoPushEnabled}"
                )
            }
            // This return keeps valid requests from reaching the skip log below.
            return
        }
        // Reached only when userId or playlistId is -1. It passes a builder holding both ids, plus
        // the log tag, to m_2.u.
        m_2.u(
                StringBuilder("requestPushForPlaylist() skipped: invalid ids userId=").append(userId).append(" playlistId="),
                playlistId,
                "CloudSyncAutoPush"
        )
    }

    /**
     * Like findByName but also requires type to match. The name still matches either customName or
     * originalName.
     */
    override fun findByAnyNameAndType(playlistId: Long, name: String, type: String): GroupEntity? {
        val _sql =
                "SELECT * FROM groups WHERE playlistId = ? AND type = ? AND (customName = ? OR originalName = ?) LIMIT 1"
        // Four slots, bound in the order the ? marks appear: playlistId, then type, then name
        // twice.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, type)
        _argIndex = 3
        _statement.bindString(_argIndex, name)
        _argIndex = 4
        _statement.bindString(_argIndex, name)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            // The same name-based column lookup as the other single-row finders, so every finder
            // maps a groups row the same way.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: GroupEntity?
            if (_cursor.moveToFirst()) {
                _result = GroupEntity()
                _result.id = _cursor.getLong(_cursorIndexOfId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _result.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _result.customName = _cursor.getString(_cursorIndexOfCustomName)
                _result.type = _cursor.getString(_cursorIndexOfType)
                _result.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _result.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _result.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null
                } else {
                    _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _result.isCustom = _tmpIsCustom != 0
                _result.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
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
     * Reads the films table and returns one row per distinct non-null groupId, paired with the
     * smallest group_order among that group's films for the user and playlist. For example, rows
     * (groupId 7, order 3), (7, 1), (9, 2) and (null, 0) give [(7, 1), (9, 2)]. There is no ORDER
     * BY, so the list order is not defined.
     */
    override fun getGroupsForUser(userId: Long, playlistId: Long): ArrayList<GroupOrderRow> {
        val _sql =
                "SELECT groupId AS groupId, MIN(group_order) AS originalOrder FROM films " +
                        "WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL " +
                        "GROUP BY groupId"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            // getCount sizes the list up front. An empty result gives an empty list, never null.
            val _result: ArrayList<GroupOrderRow> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: GroupOrderRow
                _item = GroupOrderRow()
                // Columns are read by position: the aliases in the SELECT make column 0 groupId
                // and column 1 originalOrder, so reordering the SELECT list would swap the two.
                _item.groupId = _cursor.getLong(0)
                _item.originalOrder = _cursor.getInt(1)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Despite the name, returns the next free displayOrder for this type in the playlist, not a
     * row count. For example, existing orders 0, 1 and 4 give 5, and no matching groups give
     * COALESCE(NULL, -1) + 1 = 0.
     */
    override fun countByType(playlistId: Long, type: String): Int {
        val _sql = "SELECT COALESCE(MAX(displayOrder), -1) + 1 FROM groups WHERE playlistId = ? AND type = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, type)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _result: Int
            // An aggregate query without GROUP BY always returns exactly one row, so the else
            // branch is only a fallback.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts one group in its own transaction and returns the row id reported by
     * insertAndReturnId. It behaves the same as insertGroup.
     */
    override fun addGroup(group: GroupEntity): Long {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result = (insertAdapter as ChannelInsertAdapter).insertAndReturnId(group)
            // If the insert throws, this line is never reached, so endTransaction in finally rolls
            // back instead of committing.
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Executes the statement held in pushFuture inside a transaction, with the constant 1 at
     * position 1 and playlistId at position 2.
     */
    override fun deleteByPlaylist(playlistId: Long) {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _sharedStatement = pushFuture as CleanupStatement
        // The statement is acquired before the try and released in the outer finally, so it goes
        // back to its holder even if beginTransaction or the update throws.
        val _stmt = _sharedStatement.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, 1)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        try {
            __db.beginTransaction()
            try {
                // The affected-row count is ignored; the method reports nothing about how many
                // rows matched.
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            _sharedStatement.release(_stmt)
        }
    }

    /**
     * Matches originalName exactly and ignores customName, so a renamed group is still found by
     * its imported name. Returns null if nothing matches.
     */
    override fun findByOriginalName(playlistId: Long, originalName: String): GroupEntity? {
        val _sql = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, originalName)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: GroupEntity?
            if (_cursor.moveToFirst()) {
                _result = GroupEntity()
                _result.id = _cursor.getLong(_cursorIndexOfId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _result.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _result.customName = _cursor.getString(_cursorIndexOfCustomName)
                _result.type = _cursor.getString(_cursorIndexOfType)
                _result.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _result.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _result.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null
                } else {
                    _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _result.isCustom = _tmpIsCustom != 0
                _result.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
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
     * Lists one user's custom groups of the given type across all playlists. They are sorted by
     * displayOrder, and ties are broken by customName with NOCASE, which in SQLite folds only
     * ASCII letters. For example, "beta" and "Alpha" with the same order come back as Alpha, then
     * beta.
     */
    override fun getCustomGroupsForUser(userId: Long, type: String): ArrayList<GroupEntity> {
        val _sql =
                "SELECT * FROM groups WHERE userId = ? AND type = ? AND isCustom = 1 ORDER BY displayOrder ASC, customName COLLATE NOCASE ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindString(_argIndex, type)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            // The list always exists; a user with no custom groups gets an empty list.
            val _result: ArrayList<GroupEntity> = ArrayList(_cursor.getCount())
            // moveToNext starts from before the first row, so every row is visited exactly once
            // and an empty cursor ends the loop at once.
            while (_cursor.moveToNext()) {
                val _item: GroupEntity
                _item = GroupEntity()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _item.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _item.customName = _cursor.getString(_cursorIndexOfCustomName)
                _item.type = _cursor.getString(_cursorIndexOfType)
                _item.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _item.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _item.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null
                } else {
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _item.isCustom = _tmpIsCustom != 0
                _item.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Executes the statement held in pendingSources with type at position 1 and playlistId at
     * position 2. This order must match that statement's placeholders.
     */
    override fun deleteByType(playlistId: Long, type: String) {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _sharedStatement = pendingSources as CleanupStatement
        val _stmt = _sharedStatement.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, type)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        try {
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            _sharedStatement.release(_stmt)
        }
    }

    /**
     * Executes the statement held in scheduler. The Int order is widened to Long because bindLong
     * is the only integer bind, and groupId picks the row.
     */
    override fun updateOrder(order: Int, groupId: Long) {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _sharedStatement = scheduler as CleanupStatement
        val _stmt = _sharedStatement.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, order.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, groupId)
        try {
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            _sharedStatement.release(_stmt)
        }
    }

    /**
     * Binds seven arguments in the fixed order playlistId, playlistId, userId, playlistId, userId,
     * playlistId, userId, and returns the row count that executeUpdateDelete reports. For example,
     * if the statement changes 3 rows, the method returns 3.
     */
    override fun countByUser(userId: Long, playlistId: Long): Int {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _sharedStatement = pendingPlaylistPushes as CleanupStatement
        val _stmt = _sharedStatement.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 4
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 5
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 6
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 7
        _stmt.bindLong(_argIndex, userId)
        // The count is taken inside the nested try blocks, so by the time it is returned the
        // transaction has ended and the statement has been released.
        val _result: Int =
                try {
                    __db.beginTransaction()
                    try {
                        val _count = _stmt.executeUpdateDelete()
                        __db.setTransactionSuccessful()
                        _count
                    } finally {
                        __db.endTransaction()
                    }
                } finally {
                    _sharedStatement.release(_stmt)
                }
        return _result
    }

    /**
     * The same as getCustomGroupsForUser but limited to one playlist, with the same
     * displayOrder-then-NOCASE-name ordering.
     */
    override fun getCustomGroups(userId: Long, playlistId: Long, type: String): ArrayList<GroupEntity> {
        val _sql =
                "SELECT * FROM groups WHERE userId = ? AND playlistId = ? AND type = ? AND isCustom = 1 ORDER BY displayOrder ASC, customName COLLATE NOCASE ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindString(_argIndex, type)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: ArrayList<GroupEntity> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: GroupEntity
                _item = GroupEntity()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _item.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _item.customName = _cursor.getString(_cursorIndexOfCustomName)
                _item.type = _cursor.getString(_cursorIndexOfType)
                _item.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _item.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _item.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null
                } else {
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _item.isCustom = _tmpIsCustom != 0
                _item.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Executes the statement held in lock, with name at position 1 and playlistId at position 2.
     */
    override fun deleteByName(playlistId: Long, name: String) {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _sharedStatement = lock as CleanupStatement
        val _stmt = _sharedStatement.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, name)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        try {
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            _sharedStatement.release(_stmt)
        }
    }

    /**
     * Returns only groups whose isVisible column equals 1, ordered by displayOrder. Because the
     * filter tests equality, a row stored with isVisible 2 is left out here even though the
     * mapping below would read it as visible.
     */
    override fun getGroups(playlistId: Long): ArrayList<GroupEntity> {
        val _sql =
                "SELECT * FROM groups WHERE playlistId = ? AND isVisible = 1 ORDER BY displayOrder" +
                        " ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: ArrayList<GroupEntity> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: GroupEntity
                _item = GroupEntity()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _item.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _item.customName = _cursor.getString(_cursorIndexOfCustomName)
                _item.type = _cursor.getString(_cursorIndexOfType)
                _item.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _item.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _item.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null
                } else {
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _item.isCustom = _tmpIsCustom != 0
                _item.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Looks a group up by its categoryId and type within a playlist, ignoring both names, and
     * returns the first match or null.
     */
    override fun findByCategory(playlistId: Long, categoryId: String, type: String): GroupEntity? {
        val _sql =
                "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND type = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, categoryId)
        _argIndex = 3
        _statement.bindString(_argIndex, type)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: GroupEntity?
            if (_cursor.moveToFirst()) {
                _result = GroupEntity()
                _result.id = _cursor.getLong(_cursorIndexOfId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _result.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _result.customName = _cursor.getString(_cursorIndexOfCustomName)
                _result.type = _cursor.getString(_cursorIndexOfType)
                _result.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _result.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _result.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null
                } else {
                    _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _result.isCustom = _tmpIsCustom != 0
                _result.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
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
     * Returns every group of the type in the playlist, hidden ones included, ordered by
     * displayOrder.
     */
    override fun getGroupsByType(playlistId: Long, type: String): ArrayList<GroupEntity> {
        val _sql = "SELECT * FROM groups WHERE playlistId = ? AND type = ? ORDER BY displayOrder ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, type)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            // The list is filled in cursor order, so the ORDER BY in the SQL is the only thing
            // that decides the order the caller sees.
            val _result: ArrayList<GroupEntity> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: GroupEntity
                _item = GroupEntity()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _item.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _item.customName = _cursor.getString(_cursorIndexOfCustomName)
                _item.type = _cursor.getString(_cursorIndexOfType)
                _item.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _item.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _item.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null
                } else {
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _item.isCustom = _tmpIsCustom != 0
                _item.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Requires playlistId, categoryId, originalName and type all to match, and returns the first
     * such group or null.
     */
    override fun findByCategoryNameAndType(
        playlistId: Long,
        categoryId: String,
        originalName: String,
        type: String
    ): GroupEntity? {
        val _sql =
                "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND originalName = ? AND type = ? LIMIT 1"
        // Four slots, bound in SQL order: playlistId, categoryId, originalName, type.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, categoryId)
        _argIndex = 3
        _statement.bindString(_argIndex, originalName)
        _argIndex = 4
        _statement.bindString(_argIndex, type)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        // Unlike the other lookups, this one runs inside a transaction.
        __db.beginTransaction()
        try {
            val _cursor: Cursor = query(__db, _statement, false, null)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    _result = GroupEntity()
                    _result.id = _cursor.getLong(_cursorIndexOfId)
                    _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    _result.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                    _result.customName = _cursor.getString(_cursorIndexOfCustomName)
                    _result.type = _cursor.getString(_cursorIndexOfType)
                    _result.order = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Long? =
                            if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                    _result.addedOn = AppUtils.toDate(_tmpAddedOn)
                    val _tmpIsVisible: Int
                    _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                    _result.isVisible = _tmpIsVisible != 0
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _result.userId = null
                    } else {
                        _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Int
                    _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                    _result.isCustom = _tmpIsCustom != 0
                    _result.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
                } else {
                    _result = null
                }
                // Success is marked before the return. The finally blocks then run in order: close
                // the cursor, release the query, and end the transaction, which commits.
                __db.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Inserts the whole list inside one transaction, so either every insert commits or, if one
     * throws, all are rolled back. Returns the ids that insertAndReturnIdsList reports. An empty
     * list commits an empty transaction.
     */
    override fun mapEntities(entities: ArrayList<GroupEntity>): List<Long> {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result = (insertAdapter as ChannelInsertAdapter).insertAndReturnIdsList(entities)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Passes the entity to deleteAdapter's handle method inside a transaction. Which row is
     * affected is decided by that adapter, not by SQL here.
     */
    override fun deleteGroup(group: GroupEntity) {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            (deleteAdapter as ChannelUpdateAdapter).handle(group)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Despite the name, returns every group in the playlist, hidden ones included, ordered by
     * displayOrder; the isVisible filter is in getGroups.
     */
    override fun getVisibleGroups(playlistId: Long): ArrayList<GroupEntity> {
        val _sql = "SELECT * FROM groups WHERE playlistId = ? ORDER BY displayOrder ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            // Rows are mapped in the same field order as in the other list queries, so GroupEntity
            // gets the same values whichever method built it.
            val _result: ArrayList<GroupEntity> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: GroupEntity
                _item = GroupEntity()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _item.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _item.customName = _cursor.getString(_cursorIndexOfCustomName)
                _item.type = _cursor.getString(_cursorIndexOfType)
                _item.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _item.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _item.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null
                } else {
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _item.isCustom = _tmpIsCustom != 0
                _item.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Runs the interface's default getOrCreateGroup inside one transaction, so whatever reads and
     * writes it makes commit or roll back together. Nullable categoryId and defaultOrder are
     * passed through unchanged.
     */
    override fun getOrCreateGroup(
        playlistId: Long,
        categoryId: String?,
        originalName: String,
        type: String,
        defaultOrder: Long?
    ): GroupEntity {
        val __db = database as AppDatabase_Impl
        __db.beginTransaction()
        try {
            val _result = super.getOrCreateGroup(playlistId, categoryId, originalName, type, defaultOrder)
            // Reached only if the default method returned normally; if it throws, the transaction
            // rolls back.
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Passes the entity to updateAdapter's handle method inside its own transaction.
     */
    override fun updateGroup(group: GroupEntity) {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            (updateAdapter as ChannelUpdateAdapter).handle(group)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Matches the query argument against originalName only, together with type, so a group's
     * customName is never searched here.
     */
    override fun findByNameAndType(playlistId: Long, query: String, type: String): GroupEntity? {
        val _sql =
                "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? AND type = ? LIMIT" +
                        " 1"
        // Three slots, bound in SQL order: playlistId, query, type.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, query)
        _argIndex = 3
        _statement.bindString(_argIndex, type)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: GroupEntity?
            if (_cursor.moveToFirst()) {
                _result = GroupEntity()
                _result.id = _cursor.getLong(_cursorIndexOfId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _result.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _result.customName = _cursor.getString(_cursorIndexOfCustomName)
                _result.type = _cursor.getString(_cursorIndexOfType)
                _result.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _result.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _result.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null
                } else {
                    _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _result.isCustom = _tmpIsCustom != 0
                _result.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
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
     * Looks a group up by id and returns null when there is no such row. The SQL has no LIMIT, but
     * only the first row is read.
     */
    override fun findById(groupId: Long): GroupEntity? {
        val _sql = "SELECT * FROM groups WHERE id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, groupId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
            val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
            val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
            val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
            val _cursorIndexOfVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
            val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
            val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
            val _result: GroupEntity?
            if (_cursor.moveToFirst()) {
                _result = GroupEntity()
                _result.id = _cursor.getLong(_cursorIndexOfId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.categoryId = _cursor.getString(_cursorIndexOfCategoryId)
                _result.originalName = _cursor.getString(_cursorIndexOfOriginalName)
                _result.customName = _cursor.getString(_cursorIndexOfCustomName)
                _result.type = _cursor.getString(_cursorIndexOfType)
                _result.order = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpAddedOn: Long? =
                        if (_cursor.isNull(_cursorIndexOfAddedOn)) null else _cursor.getLong(_cursorIndexOfAddedOn)
                _result.addedOn = AppUtils.toDate(_tmpAddedOn)
                val _tmpIsVisible: Int
                _tmpIsVisible = _cursor.getInt(_cursorIndexOfVisible)
                _result.isVisible = _tmpIsVisible != 0
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null
                } else {
                    _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                }
                val _tmpIsCustom: Int
                _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom)
                _result.isCustom = _tmpIsCustom != 0
                _result.accentColor = _cursor.getString(_cursorIndexOfAccentColor)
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
     * The series-table form of getGroupsForUser: one row per non-null groupId with its smallest
     * group_order, for the given user and playlist.
     */
    override fun getGroupsForPlaylist(userId: Long, playlistId: Long): ArrayList<GroupOrderRow> {
        val _sql =
                "SELECT groupId AS groupId, MIN(group_order) AS originalOrder FROM series " +
                        "WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL " +
                        "GROUP BY groupId"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _result: ArrayList<GroupOrderRow> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: GroupOrderRow
                _item = GroupOrderRow()
                // Read by position, as in the films query: column 0 is groupId and column 1 is
                // originalOrder.
                _item.groupId = _cursor.getLong(0)
                _item.originalOrder = _cursor.getInt(1)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Same body as addGroup: inserts in a transaction and returns the id from insertAndReturnId.
     */
    override fun insertGroup(group: GroupEntity): Long {
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result = (insertAdapter as ChannelInsertAdapter).insertAndReturnId(group)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * The chaines_tv-table form of the grouped-order query, with the same columns, filters and
     * unordered result.
     */
    override fun getGroupsByUser(userId: Long, playlistId: Long): ArrayList<GroupOrderRow> {
        val _sql =
                "SELECT groupId AS groupId, MIN(group_order) AS originalOrder FROM chaines_tv " +
                        "WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL " +
                        "GROUP BY groupId"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _result: ArrayList<GroupOrderRow> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: GroupOrderRow
                _item = GroupOrderRow()
                _item.groupId = _cursor.getLong(0)
                _item.originalOrder = _cursor.getInt(1)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /** Same per-playlist push under the name the playlist and favourite savers call. */
    fun requestPushForPlaylist2(userId: Long, playlistId: Long, forceFull: Boolean) {
        // Delegates with the same arguments, so the -1 checks, the key format and the ten-second
        // coalescing all apply unchanged.
        requestPushForPlaylist(userId, playlistId, forceFull)
    }

    /**
     * Holds the process-wide scheduler-role instance. DAO-role instances are not stored here.
     */
    companion object {
        @JvmField
        @Volatile
        var instance: GroupDaoImpl? = null

        /**
         * Double-checked creation. The outer check avoids locking once the instance exists, and
         * the inner check stops two threads that both passed the outer check from each building an
         * executor. The context is used only on the first call; later calls ignore it.
         */
        @JvmStatic
        fun getInstance(context: Context): GroupDaoImpl {
            if (instance == null) {
                synchronized(GroupDaoImpl::class.java) {
                    if (instance == null) {
                        instance = GroupDaoImpl(context)
                    }
                }
            }
            return instance!!
        }
    }
}
