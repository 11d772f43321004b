package app.ui

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * In-memory cache of the custom groups lists (by key, e.g. user and playlist). Any change to a group
 * or its content calls [invalidate]: the cached lists are dropped and the version moves on, so
 * screens reload from the database.
 */
object CustomGroupsCache {
    private val entries = ConcurrentHashMap<String, List<Any>>()
    private val version = AtomicLong()

    @JvmStatic
    fun get(key: String): List<Any>? = entries[key]

    @JvmStatic
    fun put(key: String, groups: List<Any>) {
        entries[key] = groups
    }

    @JvmStatic
    fun version(): Long = version.get()

    @JvmStatic
    fun invalidate() {
        entries.clear()
        version.incrementAndGet()
    }
}
