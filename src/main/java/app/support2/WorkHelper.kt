package app.support2

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteConstraintException
import android.os.BaseBundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.Dependency
import androidx.work.impl.model.DependencyDao
import androidx.work.impl.model.WorkName
import androidx.work.impl.model.WorkNameDao
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.ResultWrapper
import java.lang.ref.ReferenceQueue
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import app.checks.Preconditions
import app.onboarding.ContentCounts
import app.database.EntityDeletionOrUpdateAdapter
import app.database.EntityInsertionAdapter
import app.database.RoomSQLiteQuery
import app.dbutil.DbUtil
import app.dispatch.Dispatcher
import app.dispatch.TaskExecutor
import app.events.ResultEvent
import app.holder.ListenerHolder
import app.holderutil.ListenerHolders
import app.insets.OnApplyWindowInsetsListener
import app.insets.WindowInsetsListenerCompat
import app.listener.Listener
import app.locks.LockEntry
import app.pool.Key
import app.pool.LinkedNode
import app.result.ResultListener
import app.viewutil.ViewUtils
import app.workdb.DaoWriter

/**
 * Multi-purpose helper whose behaviour depends on [kind]; [source] and [target] hold the state of that kind.
 */
class WorkHelper : DependencyOps,
    OnApplyWindowInsetsListener, ResultListener<Any?>, DependencyDao, WorkNameDao {
    val kind: Int
    val source: Any?
    var target: Any? = null

    /**
     * kind 13 holds a lock map plus an entry pool, and kind 14 holds a concurrent map plus a
     * reference queue. Every other kind holds a sentinel head node and a key-to-node map, which
     * forms a circular list used by the bucket methods.
     */
    constructor(n: Int) {
        this.kind = n
        when (n) {
            13 -> {
                this.source = HashMap<String?, LockEntry?>()
                this.target = com.bumptech.glide.i_2()
            }

            14 -> {
                this.source = ConcurrentHashMap<Any?, Any?>()
                this.target = ReferenceQueue<Any?>()
            }

            else -> {
                this.source = LinkedNode(null)
                this.target = HashMap<Key?, LinkedNode?>()
            }
        }
    }

    constructor(context: Context) {
        this.kind = 2
        this.target = null
        this.source = context
    }

    constructor(database: WorkDatabase_Impl, n: Int) {
        this.kind = n
        when (n) {
            11 -> {
                this.source = database
                this.target = DaoWriter<WorkName>(database, 3)
            }

            else -> {
                this.source = database
                this.target = DaoWriter<Dependency>(database, 0)
            }
        }
    }

    constructor(result: ResultWrapper<Any?>) {
        this.kind = 6
        this.target = result
        this.source = result.future
    }

    constructor(source: Any?, target: Any?, kind: Int) {
        this.kind = kind
        this.source = source
        this.target = target
    }

    constructor(insertionAdapter: EntityInsertionAdapter<*>, updateAdapter: EntityDeletionOrUpdateAdapter<*>) {
        this.kind = 1
        this.source = insertionAdapter
        this.target = updateAdapter
    }

    override fun toString(): String {
        when (this.kind) {
            8 -> {
                val lower = java.lang.String.valueOf(this.source)
                val upper = java.lang.String.valueOf(this.target)
                return "Bounds{lower=" + lower + " upper=" + upper + "}"
            }

            12 -> {
                var hadAtLeastOneItem = false
                val sb: StringBuilder = StringBuilder("GroupedLinkedMap( ")
                val head = this.source as LinkedNode
                // Walks backwards from head.prev, the most recently taken bucket, until it reaches
                // the sentinel again. Example output: "GroupedLinkedMap( {k1:2}, {k2:0} )".
                var current = head.prev!!
                while (current != head) {
                    hadAtLeastOneItem = true
                    sb.append('{')
                    sb.append(current.key)
                    sb.append(':')
                    val valueCount = current.values?.size ?: 0
                    sb.append(valueCount)
                    sb.append("}, ")
                    current = current.prev!!
                }
                if (hadAtLeastOneItem) {
                    // Drops the trailing ", " left by the last entry.
                    sb.delete(sb.length - 2, sb.length)
                }
                sb.append(" )")
                return sb.toString()
            }

            else -> return super.toString()
        }
    }

    /**
     * Returns the last value added to the bucket for h, or null when the bucket is empty or new.
     * The bucket is moved to the tail either way, and it stays linked even when empty.
     */
    fun takeFromBucket(h: Key): Any? {
        val map = target as HashMap<Key, LinkedNode>
        var node = map.get(h)
        if (node == null) {
            node = LinkedNode(h)
            map.put(h, node)
        } else {
            // The map already has a node for this key, so that node's key is kept and h is passed
            // to offer().
            h.offer()
        }
        val head = source as LinkedNode
        // Unlink the node and relink it between head.prev and head.
        val next = node.next!!
        next.prev = node.prev
        node.prev!!.next = next
        node.next = head
        node.prev = head.prev
        node.prev!!.next = node
        node.next!!.prev = node
        val values = node.values
        val valueCount = values?.size ?: 0
        if (valueCount > 0) {
            return node.values!!.removeAt(valueCount - 1)
        }
        return null
    }

    /**
     * Starts at head.next, the end farthest from recent takes, and returns the first value it
     * finds. Empty buckets met on the way are unlinked and removed from the map. The result is
     * null only once every bucket is empty.
     */
    fun evictLast(): Any? {
        val head: LinkedNode = source as LinkedNode
        var current: LinkedNode = head.next!!
        while (current != head) {
            val values = current.values
            val last = if (values != null && values.size > 0) values.removeAt(values.size - 1) else null
            if (last != null) return last
            // Unlink the empty node and drop its key.
            val next = current.next!!
            next.prev = current.prev
            current.prev!!.next = next
            val map = target as HashMap<Key?, LinkedNode?>
            val key = current.key
            map.remove(key)
            key!!.offer()
            // Unlinking leaves current.next unchanged, so the walk still advances to the next
            // bucket.
            current = current.next!!
        }
        return null
    }

    /**
     * A new bucket goes right after the head, which is the end evictLast() reaches first. Values
     * are appended, so takeFromBucket and evictLast return them in last-in, first-out order.
     */
    fun putInBucket(h: Key, maybeIndex: Any?) {
        val map = target as HashMap<Key, LinkedNode?>
        var node = map.get(h)
        if (node == null) {
            node = LinkedNode(h)
            node.next = node
            // Link the new node between head and head.next.
            val head = source as LinkedNode
            node.next = head.next
            node.prev = head
            head.next = node
            node.next!!.prev = node
            map.put(h, node)
        } else {
            h.offer()
        }
        if (node.values == null) {
            node.values = ArrayList<Any?>()
        }
        node.values!!.add(maybeIndex)
    }

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsListenerCompat
    ): WindowInsetsListenerCompat {
        // In left-to-right layouts, films is the base left padding and series the base right;
        // right-to-left swaps them. channels is the base bottom padding. Example: left-to-right,
        // films 16, systemBars.left 24 gives a left padding of 40.
        val initialPadding = (target as ContentCounts).films
        val initialMargin = (target as ContentCounts).series
        val initialLeftPadding = (target as ContentCounts).channels

        val state = source as androidx.leanback.app.l_2
        val systemBars = insets.impl.getInsets(7)
        val gestureInsets = insets.impl.getInsets(32)
        val behavior = state.b as BottomSheetBehavior<*>

        behavior.z = systemBars.top

        val honorContent = ViewUtils.isRtl(v)
        var paddingStart: Int
        var paddingEnd: Int
        var paddingBottom: Int
        paddingStart = v.getPaddingLeft()
        paddingEnd = v.getPaddingRight()
        paddingBottom = v.getPaddingBottom()

        if (behavior.r) {
            behavior.y = insets.systemBottomInset()
            paddingBottom = initialLeftPadding + behavior.y
        }
        if (behavior.s) {
            val systemLeft = systemBars.left
            paddingStart = (if (honorContent) initialMargin else initialPadding) + systemLeft
        }
        if (behavior.t) {
            val systemRight = systemBars.right
            paddingEnd = (if (!honorContent) initialMargin else initialPadding) + systemRight
        }

        // Margins are written back only when one of them changed, which avoids a layout pass on
        // every insets dispatch.
        val mlp = v.getLayoutParams() as ViewGroup.MarginLayoutParams
        var needInvalidate = false
        if (behavior.v && mlp.leftMargin != systemBars.left) {
            mlp.leftMargin = systemBars.left
            needInvalidate = true
        }
        if (behavior.w && mlp.rightMargin != systemBars.right) {
            mlp.rightMargin = systemBars.right
            needInvalidate = true
        }
        if (behavior.x && mlp.topMargin != systemBars.top) {
            mlp.topMargin = systemBars.top
            needInvalidate = true
        }

        if (needInvalidate) {
            v.setLayoutParams(mlp)
        }
        // Padding is always reapplied from the base values, so repeated dispatches do not add the
        // insets twice.
        v.setPadding(paddingStart, v.getPaddingTop(), paddingEnd, paddingBottom)

        if (state.a) {
            behavior.p = gestureInsets.bottom
        }

        if (behavior.r || state.a) {
            behavior.S()
        }
        return insets
    }

    /**
     * Each entity is inserted, or updated when a unique conflict occurs. There is no transaction
     * here, so a rethrown error leaves the earlier entities written.
     */
    fun insertAll(entities: List<Any?>) {
        val dao = source as EntityInsertionAdapter<Any?>
        val updateAdapter = (target as EntityDeletionOrUpdateAdapter<Any?>)
        for (entity in entities) {
            try {
                dao.insert(entity)
            } catch (e: SQLiteConstraintException) {
                rethrowUnlessUniqueConflict(e)
                updateAdapter.handle(entity)
            }
        }
    }

    fun insertOrReplace(entity: Any?) {
        try {
            (source as EntityInsertionAdapter<Any?>).insert(entity)
        } catch (e: SQLiteConstraintException) {
            rethrowUnlessUniqueConflict(e)
            (target as EntityDeletionOrUpdateAdapter<Any?>).handle(entity)
        }
    }

    override fun onError(e: Throwable) {
        (target as ResultListener<Any?>).onError(e)
    }

    override fun onSuccess(value: Any?) {
        (target as ResultListener<Any?>).onSuccess(value)
    }

    override fun attachListener(dispatcherListener: Listener) {
        ListenerHolders.attach(source as ListenerHolder, dispatcherListener)
    }

    /**
     * An out-of-range position is ignored. The adapter sits in a one-element array and may still
     * be null, in which case no change is notified.
     */
    override fun toggleItem(position: Int) {
        val items = source as ArrayList<MyWaveSectionItem>
        if (position >= 0 && position < items.size) {
            val item = items.get(position)
            item.isChecked = !item.isChecked
            val adapter = (target as Array<SectionOrderAdapter?>)[0]
            adapter?.notifyItemChanged(position)
        }
    }

    override fun setItemChecked(position: Int, checked: Boolean) {
        val items = source as ArrayList<MyWaveSectionItem>
        if (position >= 0 && position < items.size) {
            items.get(position).isChecked = checked
            val adapter = (target as Array<SectionOrderAdapter?>)[0]
            adapter?.notifyItemChanged(position)
        }
    }

    /**
     * Only center, enter and right toggle the item and return true to consume the key. Any other
     * key or an out-of-range position returns false.
     */
    override fun onKeyToggle(position: Int, keyCode: Int): Boolean {
        val items = source as ArrayList<MyWaveSectionItem>
        if (position < 0 || position >= items.size) return false
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            keyCode == KeyEvent.KEYCODE_ENTER ||
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        ) {
            val item = items.get(position)
            item.isChecked = !item.isChecked
            val adapter = (target as Array<SectionOrderAdapter?>)[0]
            adapter?.notifyItemChanged(position)
            return true
        }
        return false
    }

    override fun insertDependency(dependency: Dependency) {
        val __db = source as WorkDatabase_Impl
        __db.assertNotSuspendingTransaction()
        // endTransaction in finally rolls back unless setTransactionSuccessful was reached.
        __db.beginTransaction()
        try {
            (target as DaoWriter<Dependency?>).insert(dependency)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun c(id: String?): ArrayList<String?> {
        val _statement = RoomSQLiteQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        var _argIndex = 1
        // A null id binds NULL, and "= NULL" matches no row in SQL, so the result is then empty.
        if (id == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, id)
        }
        val __db = source as WorkDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = DbUtil.query(__db, _statement, false)
        try {
            val _result: ArrayList<String?> = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            // The statement is released only after the cursor is closed, on every path.
            _statement.release()
        }
    }

    override fun i(id: String?): Boolean {
        val _statement = RoomSQLiteQuery.acquire(1, "SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?")
        var _argIndex = 1
        if (id == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, id)
        }
        val __db = source as WorkDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = DbUtil.query(__db, _statement, false)
        try {
            val _result: Boolean
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
                _result = _tmp != 0
            } else {
                _result = false
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun g(id: String?): Boolean {
        // True when the id has no prerequisite whose workspec state is other than 2, including
        // when it has no prerequisites at all. A null id matches nothing and so yields true.
        val _statement = RoomSQLiteQuery.acquire(1, ("""SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)"""))
        var _argIndex = 1
        if (id == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, id)
        }
        val __db = source as WorkDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = DbUtil.query(__db, _statement, false)
        try {
            val _result: Boolean
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
                _result = _tmp != 0
            } else {
                _result = false
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun insert(workName: WorkName) {
        val __db = source as WorkDatabase_Impl
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            (target as DaoWriter<WorkName?>).insert(workName)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun j(id: String?): ArrayList<String?> {
        val _statement = RoomSQLiteQuery.acquire(1, "SELECT name FROM workname WHERE work_spec_id=?")
        var _argIndex = 1
        if (id == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, id)
        }
        val __db = source as WorkDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = DbUtil.query(__db, _statement, false)
        try {
            val _result: ArrayList<String?> = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    fun dispatchResult(event: ResultEvent) {
        val result = event.code
        val executor = target as TaskExecutor
        val dispatcher = source as Dispatcher
        // Code 0 dispatches the payload; any other code is passed on as it is.
        if (result == 0) {
            executor.execute(androidx.core.app.c_2(dispatcher, event.payload, 18))
        } else {
            executor.execute(androidx.emoji2.text.i_2(dispatcher, result, 6))
        }
    }

    fun getBackendFactory(name: String?): CctBackendFactory? {
        // target stays null until the first call. After that it caches the parsed map, or an empty
        // map when the metadata could not be read, so lookups never retry.
        if (this.target == null) {
            var metaData: BaseBundle? = null
            val context = this.source as Context
            try {
                val packageManager = context.getPackageManager()
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                } else {
                    val info = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA
                    )
                    if (info != null) {
                        metaData = info.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
            }
            if (metaData == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )
                this.target = Collections.emptyMap<Any, Any>()
            } else {
                val map: MutableMap<String?, String?> =
                    HashMap<String?, String?>()
                val iterator: Iterator<String?> = metaData.keySet().iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = metaData[key]
                    // Each "backend:" key names a class, and its value lists backend names.
                    // Example: key "backend:x.Factory" with value "a, ,b" maps "a" and "b" to
                    // "x.Factory"; blank entries are skipped. If two keys list the same name, the
                    // one read last wins.
                    if (value is String && key!!.startsWith("backend:")) {
                        val backends = value.split(",")
                        for (backend in backends) {
                            val trimmed: String = backend.trim { it <= ' ' }
                            if (!trimmed.isEmpty()) {
                                map.put(trimmed, key.substring(8))
                            }
                        }
                    }
                }
                this.target = map
            }
        }

        val className = (this.target as Map<String?, String?>)[name]
        if (className == null) {
            return null
        } else {
            try {
                // The class needs a no-argument constructor. A class that is not a
                // CctBackendFactory makes asSubclass throw ClassCastException, which none of the
                // catches below handle.
                val clazz: Class<out CctBackendFactory?> =
                    Class.forName(className)
                        .asSubclass(CctBackendFactory::class.java)
                return clazz.getDeclaredConstructor().newInstance() as CctBackendFactory?
            } catch (e: ClassNotFoundException) {
                Log.w("BackendRegistry", "Class $className is not found.", e)
            } catch (e: IllegalAccessException) {
                Log.w("BackendRegistry", "Could not instantiate $className.", e)
            } catch (e: InstantiationException) {
                Log.w("BackendRegistry", "Could not instantiate $className.", e)
            } catch (e: NoSuchMethodException) {
                Log.w("BackendRegistry", "Could not instantiate $className", e)
            } catch (e: InvocationTargetException) {
                Log.w("BackendRegistry", "Could not instantiate $className", e)
            }
            return null
        }
    }

    /**
     * Each call must match an earlier acquire of safeKey. An unknown key fails the not-null check,
     * and an extra release fails the count check.
     */
    fun releaseLock(safeKey: String) {
        val lockEntry: LockEntry = synchronized(this) {
            val entry = (source as HashMap<String?, LockEntry?>)[safeKey]
            Preconditions.checkNotNull(entry, "Argument must not be null")
            val interestedThreads = entry!!.interestedThreads
            check(interestedThreads >= 1) {
                ("Cannot release a lock that is not held, safeKey: "
                        + safeKey + ", interestedThreads: " + entry.interestedThreads)
            }
            entry.interestedThreads = interestedThreads - 1
            if (entry.interestedThreads == 0) {
                // At zero the entry leaves the map, so the next acquire of this key gets an entry
                // from the pool or a new one.
                val removed = (source as HashMap<String?, LockEntry?>).remove(safeKey)
                check(removed == entry) {
                    ("Removed the wrong lock, expected to remove: " + entry
                            + ", but actually removed: " + removed + ", safeKey: " + safeKey)
                }
                // Keep at most 10 released entries for reuse.
                val pool = target as com.bumptech.glide.i_2
                synchronized(pool.a) {
                    if (pool.a.size < 10) {
                        pool.a.offer(removed)
                    }
                }
            }
            entry
        }
        // unlock happens after the monitor on this is released, so unlocking never runs while the
        // map is held.
        lockEntry.lock.unlock()
    }

    companion object {
        /**
         * Rethrows [e] unless its message reports a unique or primary key constraint conflict.
         */
        @JvmStatic
        fun rethrowUnlessUniqueConflict(e: SQLiteConstraintException) {
            // An exception without a message cannot be classified, so it is rethrown.
            val message = e.message ?: throw e
            // The case-insensitive "unique" match or either of the two codes counts as a conflict;
            // any other constraint error propagates.
            if (!message.contains("unique", ignoreCase = true) && !message.contains("2067") && !message.contains("1555")) {
                throw e
            }
        }
    }
}
