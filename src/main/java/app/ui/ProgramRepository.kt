package app.ui

import kotlinx.coroutines.sync.Mutex

/**
 * Programmes kept in memory for the guide (at most maxItems, guarded by mutex), the ids of the
 * entries opened last (at most five) and the keys of loads in progress.
 */
object ProgramRepository {
    val mutex = Mutex()
    const val maxItems: Int = 500
    val items = LinkedHashMap<String, Any?>()
    val recentIds = ArrayList<Long>()
    val pendingKeys: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet<String>())
}
