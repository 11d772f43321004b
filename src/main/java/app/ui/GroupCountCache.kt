/*
 * Process-wide cache of channel counts per group, tagged with the user and playlist they were
 * loaded for. applyCounts replaces the whole map and marks it valid. invalidate empties it and
 * resets both ids to -1. putCount and refreshFavoritesCount change single entries without touching
 * the valid flag or the ids. loadCountsObservable only builds the query, and the caller applies
 * its result.
 */
package app.ui

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import java.util.concurrent.ConcurrentHashMap
import io.reactivex.rxjava3.core.Single
import json.JsonFieldUtils

object GroupCountCache {
    val counts = ConcurrentHashMap<Long, Int>()
    var userId: Long = -1
    var playlistId: Long = -1
    var valid: Boolean = false

    fun invalidate() {
        counts.clear()
        valid = false
        userId = -1
        playlistId = -1
        Log.d("GroupCountCache", "Cache invalidé.")
    }

    fun applyCounts(playlistId: Long, userId: Long, newCounts: ArrayList<Pair<Long, Int>>) {
        counts.clear()
        newCounts.forEach { (groupId, count) -> counts[groupId] = count }
        this.userId = userId
        this.playlistId = playlistId
        this.valid = true
        JsonFieldUtils.appendAndLog(
            StringBuilder("Cache mis à jour pour userId ").append(userId).append(" playlistId ").append(playlistId)
                .append(" avec ").append(newCounts.size),
            " comptes.",
            "GroupCountCache"
        )
    }

    fun getGroupCount(groupId: Long): Int {
        // An unknown group reads as 0, so a missing entry looks the same as an empty group.
        val count = counts[groupId] ?: 0
        return count
    }

    fun refreshFavoritesCount(userId: Long, playlistId: Long, db: AppDatabase) {
        try {
            val favCount = db.getChaineFavoriteDao().countFavorites(userId, playlistId)
            // Favorites live under the reserved key -999. A failed query is only logged and leaves
            // the previous favorite count in place.
            putCount(favCount, -999)
        } catch (e: Exception) {
            android.util.Log.e("GroupCountCache", "refreshFavoritesCount: erreur pour playlist=$playlistId user=$userId", e)
        }
    }

    fun putCount(count: Int, groupId: Long) {
        counts[groupId] = count
        Log.d("GroupCountCache", "Count défini pour groupId=$groupId -> $count")
    }

    fun loadCountsObservable(userId: Long, playlistId: Long, db: AppDatabase): Single<*> {
        // QueryTask runs only when the returned Single is subscribed, on whatever scheduler the
        // caller picks.
        return Single.fromCallable(QueryTask(userId, playlistId, db) as java.util.concurrent.Callable<Any>)
    }
}
