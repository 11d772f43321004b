/*
 * Drops every EPG cache record tied to one date, across all the cache's structures. The main
 * entries are scanned and pruned under the cache lock, then flushed if anything was removed. After
 * that, matching expirations and in-flight loading subjects are cleared, and the same main-cache
 * keys are taken out of pending writes and key order. A key matches when cacheKeyOf parses it and
 * its date equals the given one, so unparsable keys are kept.
 */
package app.ui

import android.util.Log
import app.state.CursorState
import kotlinx.coroutines.sync.withLock

suspend fun clearEpgCache(group: CursorState) {
    val dateStr = EpgChannelCache.dateFormatter.format(group)
    Log.d("EPGCache", "\ud83d\uddd1\ufe0f Nettoyage du cache EPG pour la date: $dateStr")

    // 🧹 Nettoyer le cache principal

    val keysToRemove = mutableListOf<String>()
    EpgChannelCache.lock.withLock {
        val plainMap = EpgChannelCache.entries.snapshot()
        plainMap.keys.forEach { key ->
            val parts = EpgChannelCache.cacheKeyOf(key)
            // Keys are gathered first and removed after the scan, so removal never disturbs the
            // iteration.
            if (parts?.date == group) {
                keysToRemove.add(key)
            }
        }
        keysToRemove.forEach { key ->
            EpgChannelCache.entries.remove(key)
            Log.v("EPGCache", "\ud83d\uddd1\ufe0f Cache supprimé: $key")
        }
        Log.d("EPGCache", "\ud83d\uddd1\ufe0f ${keysToRemove.size} entrées de cache supprimées pour $dateStr")
    }

    if (keysToRemove.isNotEmpty()) {
        EpgChannelCache.flush()
    }

    // 🧹 Nettoyer les expirations associées
    val expirationsToRemove = mutableListOf<String>()
    // These steps run outside the lock. Pending writes and key order are pruned only with keys
    // found in the main entries, not with matching expiration or loading keys.
    EpgChannelCache.expirations.keys.forEach { key ->
        val parts = EpgChannelCache.cacheKeyOf(key)
        if (parts?.date == group) {
            expirationsToRemove.add(key)
        }
    }
    expirationsToRemove.forEach { key ->
        EpgChannelCache.expirations.remove(key)
    }

    // 🧹 Nettoyer les sujets de chargement EPG en cours
    val loadingKeysToRemove = mutableListOf<String>()

    EpgChannelCache.loadingSubjects.keys.forEach { key ->
        val parts = EpgChannelCache.cacheKeyOf(key)
        if (parts?.date == group) {
            loadingKeysToRemove.add(key)
        }
    }
    loadingKeysToRemove.forEach { key ->
        EpgChannelCache.release(key, false)
    }

    // 🧹 Nettoyer les pending writes
    keysToRemove.forEach { key ->
        EpgChannelCache.pendingWrites.remove(key)
    }

    // 🧹 Nettoyer l'ordre des clés
    EpgChannelCache.keyOrder.removeAll(keysToRemove)

    Log.i("EPGCache", "\u2705 Cache nettoyé pour $dateStr : ${keysToRemove.size} entrées, ${expirationsToRemove.size} expirations, ${loadingKeysToRemove.size} sujets de chargement supprimés")
}
