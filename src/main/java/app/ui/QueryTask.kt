/*
 * Runs one of several database reads as a Callable, with kind choosing the branch and target
 * carrying the object that branch casts to. Kind 0 fills GroupCountCache with per-group channel
 * counts for the live guide and returns a snapshot of the counts map. Kinds 1 to 4 hand loading of
 * SessionManager's primary and secondary caches to SessionManager, and kinds 3 and 4 return a copy
 * of a fresh cache instead of reloading. Any other kind reads the next page of films or series for
 * a FilmsActivity. The caller must pass a target of the type the chosen kind casts to, or call
 * throws ClassCastException.
 */
package app.ui

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * kind selects the branch of call. target is untyped and each branch casts it, so kinds 0 to 4
 * need an AppDatabase and any other kind needs a FilmsActivity.
 */
class QueryTask(val kind: Int, val userId: Long, val playlistId: Long, val target: Any?) :
    Callable<Any?> {

    /**
     * Shortcut for the group-count query: kind 0 with the database as target.
     */
    constructor(userId: Long, playlistId: Long, database: AppDatabase) : this(
        0,
        userId,
        playlistId,
        database
    )

    override fun call(): Any? {
        return when (kind) {
            0 -> {
                // valid and counts are read once before the check. On both the cached and the
                // reloaded path, the value returned at the end is a copy of this counts map.
                val cacheValid = GroupCountCache.valid
                val currentCounts = GroupCountCache.counts

                // The cache is reused only when it is valid and was filled for the same user and
                // playlist. For example, counts cached for playlist 3 but asked for playlist 4 go
                // back to the database.
                if (cacheValid && GroupCountCache.userId == userId && GroupCountCache.playlistId == playlistId) {
                    Log.d(
                        "GroupCountCache",
                        "=== loadCounts (user: $userId, playlist: $playlistId) -> from Cache"
                    )
                } else {
                    try {
                        val database = target as AppDatabase

                        // Each non-null row becomes a pair, with its timestamp as the group key
                        // and its index as the count.
                        val groupCounts =
                            database.getChaineTVDao().getLiveGroupCountsForPlaylist(playlistId)
                                .filterNotNull()
                                .map { it.timestamp to it.index }

                        // A failing favorite count is reported as 0 rather than aborting the whole
                        // reload.
                        val favoriteCount = try {
                            database.getChaineFavoriteDao().getFavoriteCount(userId, playlistId)
                        } catch (e: Exception) {
                            0
                        }

                        // The extra capacity leaves room for the favorites entry and for custom
                        // groups beyond the DAO rows.
                        val allGroupCounts = ArrayList<Pair<Long, Int>>(groupCounts.size + 8).apply {
                            addAll(groupCounts)
                            // Favorites sit beside the real group ids under the fixed key -999L.
                            add(-999L to favoriteCount)

                            // If custom groups fail, the warning is logged and the counts gathered
                            // so far, favorites included, are still applied.
                            try {
                                val customGroups =
                                    database.getGroupDao().getCustomGroupsForUser(userId, "LIVE")
                                // Each custom LIVE group is counted by loading its channels in
                                // full and taking the list size, so the work grows with the
                                // channels in every custom group.
                                customGroups.forEach { group ->
                                    val customCount =
                                        com.albevo.wave_iptv.VideoPlayerActivity_TV
                                            .loadChannels(database, userId, playlistId, group.id).size
                                    add(group.id to customCount)
                                }
                            } catch (e: Exception) {
                                // Erreur lors du chargement des groupes personnalisés
                                Log.w(
                                    "GroupCountCache",
                                    "Impossible de charger les groupes personnalisés LIVE",
                                    e
                                )
                            }
                        }

                        // applyCounts receives the playlist before the user, the reverse of the
                        // order used by this class's constructor.
                        GroupCountCache.applyCounts(
                            playlistId,
                            userId,
                            allGroupCounts
                        )

                    } catch (e: Exception) {
                        Log.e(
                            "GroupCountCache",
                            "Erreur lors du chargement des comptes depuis la DB pour playlist $playlistId",
                            e
                        )

                        // On any failure the cache is emptied and marked invalid. The -1 ids keep
                        // the match check above from accepting the cache until a reload succeeds.
                        currentCounts.clear()
                        GroupCountCache.valid = false
                        GroupCountCache.userId = -1
                        GroupCountCache.playlistId = -1
                    }
                }
                // toMap returns a new map, so callers do not see later changes to the shared cache
                // map.
                currentCounts.toMap()
            }
            1 -> {
                SessionManager.loadSecondary(userId, playlistId, target as AppDatabase)
            }
            2 -> {
                SessionManager.loadPrimary(userId, playlistId, target as AppDatabase)
            }
            3 -> {
                // A loaded, non-stale primary cache is returned as a new ConcurrentHashMap copy.
                // Otherwise the cache is loaded again and loadPrimary's result is returned.
                if (SessionManager.primaryLoaded && !SessionManager.primaryStale) {
                    ConcurrentHashMap(SessionManager.primaryCache)
                } else {
                    SessionManager.loadPrimary(userId, playlistId, target as AppDatabase)
                }
            }
            4 -> {
                // Same rule as kind 3, applied to the secondary cache.
                if (SessionManager.secondaryLoaded && !SessionManager.secondaryStale) {
                    ConcurrentHashMap(SessionManager.secondaryCache)
                } else {
                     SessionManager.loadSecondary(userId, playlistId, target as AppDatabase)
                }
            }
            else -> {
                val minimalActivity = target as FilmsActivity
                // The database here comes from the activity's application context, not from
                // target. The !! throws if getInstance returns null.
                val db = AppDatabase.getInstance(minimalActivity.applicationContext)!!
                val pageItems = ArrayList<Any>()
                // fetchedCount is the offset of the next page in every branch below. A contentType
                // other than films or series (compared case-insensitively) leaves pageItems empty.
                val isAll = FilmsActivity.isAllGroups(minimalActivity.currentGroupId)

                // Chargement des données selon le type
                if (isAll) {
                    if ("films".equals(minimalActivity.contentType, ignoreCase = true)) {
                        // The all-groups film query gets no explicit page size, unlike the
                        // per-group queries below, which pass 50.
                        pageItems.addAll(
                            db.getFilmDao().getAllFilmsPage(
                                minimalActivity.fetchedCount,
                                userId,
                                playlistId
                            )
                        )
                    } else if ("series".equals(minimalActivity.contentType, ignoreCase = true)) {
                        pageItems.addAll(
                            db.getSerieDao().getChannelsPaginated(
                                minimalActivity.fetchedCount,
                                userId,
                                playlistId
                            )
                        )
                    }
                } else {
                    if ("films".equals(minimalActivity.contentType, ignoreCase = true)) {
                        val groupEntity: GroupEntity? =
                            db.getGroupDao().getGroupById(minimalActivity.currentGroupId)
                        // Custom groups have no paged query: the whole list is loaded, then
                        // sublistPage cuts the page using the same 50 and fetchedCount that the
                        // plain group query takes as limit and offset.
                        if (groupEntity != null && groupEntity.isCustom()) {
                            val customList =
                                db.getFilmDao().getCustomGroupFilms(userId, minimalActivity.currentGroupId)
                            pageItems.addAll(
                                FilmsActivity.sublistPage(
                                    50,
                                    minimalActivity.fetchedCount,
                                    customList
                                )
                            )
                        } else {
                            // The argument order here is user, group, playlist, page size, offset.
                            pageItems.addAll(
                                db.getFilmDao().listPageFiltered(
                                    userId, minimalActivity.currentGroupId,
                                    playlistId, 50, minimalActivity.fetchedCount
                                )
                            )
                        }
                    } else if ("series".equals(minimalActivity.contentType, ignoreCase = true)) {
                        val groupEntity: GroupEntity? =
                            db.getGroupDao().getGroupById(minimalActivity.currentGroupId)
                        if (groupEntity != null && groupEntity.isCustom()) {
                            val customList =
                                db.getSerieDao().findAllUnder(userId, minimalActivity.currentGroupId)
                            pageItems.addAll(
                                FilmsActivity.sublistPage(
                                    50,
                                    minimalActivity.fetchedCount,
                                    customList
                                )
                            )
                        } else {
                            // findPage takes the playlist before the group, unlike
                            // listPageFiltered above.
                            pageItems.addAll(
                                db.getSerieDao().findPage(
                                    userId, playlistId,
                                    minimalActivity.currentGroupId, 50, minimalActivity.fetchedCount
                                )
                            )
                        }
                    }
                }
                // Holds only films or only series for one call, typed as Any.
                pageItems
            }
        }
    }
}
