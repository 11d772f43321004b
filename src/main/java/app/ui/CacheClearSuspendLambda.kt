/*
 * Empties the EPG channel caches: the primary and secondary caches are evicted in turn, each while
 * holding only its own mutex, then reset runs and the other collections are cleared without any
 * lock.
 */
package app.ui

import kotlinx.coroutines.sync.withLock

suspend fun clearEpgCaches() {
        EpgChannelCache.primaryLock.withLock {
            EpgChannelCache.primaryCache.evictAll()
            Unit
        }
        EpgChannelCache.secondaryLock.withLock {
            EpgChannelCache.secondaryCache.evictAll()
            Unit
        }
        EpgChannelCache.reset()
        EpgChannelCache.entries.evictAll()
        EpgChannelCache.indexes.clear()
        EpgChannelCache.lookups.clear()
        EpgChannelCache.keys.clear()
        EpgChannelCache.pending.clear()
        EpgChannelCache.memoryCache.evictAll()

}
