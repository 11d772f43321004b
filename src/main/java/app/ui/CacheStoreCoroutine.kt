/*
 * Writes a value and its timestamp into EpgChannelCache under one mutex lock.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.storeCacheEntry(key: String, value: String): Long? {
    val mutex = EpgChannelCache.mutex
    mutex.lock()
    try {
        EpgChannelCache.cache.put(key, value)
        // Returns the key's previous timestamp, or null if the key was new.
        return EpgChannelCache.cacheTimestamps.put(key, System.currentTimeMillis())
    } finally {
        mutex.unlock()
    }
}
