/*
 * Packages one of two database reads as a Callable so it can be handed to a transaction or a
 * worker. The kind field, fixed by whichever public constructor is used, picks the branch. Kind 0
 * counts custom group entries for an upper-cased key within a set of ids. Kind 1 loads one page of
 * films or series for a group and sorts it through the activity. startOffset and rangeLimit mean
 * different things per branch, and target and argument are cast back to the types each constructor
 * stored.
 */
package app.lookup

import app.dao.SerieDaoImpl
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import app.ui.GroupData
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Only the two public constructors reach this one, so each kind always arrives with the target and
 * argument types that call casts to.
 */
class GroupPageTask private constructor(
    val kind: Int,
    val query: String,
    val startOffset: Long,
    val rangeLimit: Long,
    val target: Any,
    val argument: Any
) : Callable<Any?> {

    /**
     * Kind 1: query chooses films or series, and groupData supplies the group id and sort order.
     */
    constructor(
        activity: FilmsActivity,
        groupData: GroupData,
        query: String,
        startOffset: Long,
        rangeLimit: Long
    ) : this(
        1,
        query,
        startOffset,
        rangeLimit,
        activity,
        groupData
    )

    /**
     * Kind 0: passwords becomes startOffset and decodeSyncState becomes rangeLimit, forwarded as
     * the first two arguments of countByKeys.
     */
    constructor(
        query: String,
        readDb: SerieDaoImpl,
        passwords: Long,
        decodeSyncState: Long,
        range: LinkedHashSet<Long>
    ) : this(0, query, passwords, decodeSyncState, readDb, range)

    override fun call(): Any? {
        return when (kind) {
            0 -> {
                // Trimming and upper-casing with Locale.ROOT turns " abc " into "ABC" on every
                // device, avoiding locale-specific case rules.
                val fingerprintCode = query.trim().uppercase(Locale.ROOT)
                @Suppress("UNCHECKED_CAST")
                val ids = (argument as LinkedHashSet<Long>).toList()
                ((target as SerieDaoImpl).insertAdapter as CustomGroupEntryDao).countByKeys(
                    startOffset,
                    rangeLimit,
                    fingerprintCode,
                    ids
                )
            }

            else -> {
                // Every kind other than 0 lands here, which is how the activity constructor's kind
                // 1 is served.
                decodeSyncState(query, target, argument)
            }
        }
    }

    private fun decodeSyncState(
        kind: String,
        activity: Any?,
        input: Any?
    ): Any? {
        val query = kind
        val groupList = activity as FilmsActivity
        // !! throws if no database instance is returned, instead of yielding an empty page.
        val appDatabase = AppDatabase.getInstance(groupList.applicationContext)!!
        val groupDao = appDatabase.getGroupDao()
        val dataList = ArrayList<Any>()
        val data = input as GroupData
        val groupId = data.groupId
        val group = groupDao.findById(groupId)
        var groupTypeChannel: HashMap<Long, Long>? = null
        // Matching ignores case, so "Films" and "FILMS" load films. Any other query, including an
        // empty one, loads series.
        if (query.equals("films", ignoreCase = true)) {
            // Custom groups fetch every row from startOffset and pass it to sublistPage with 20
            // and the sort order. They also build an added-times map for sorting. Other groups let
            // the DAO page using rangeLimit and 20.
            if (group != null && group.isCustom) {
                val countAsc = appDatabase.getFilmDao().listWatched(startOffset, groupId)
                dataList.addAll(
                    FilmsActivity.sublistPage(
                        20,
                        data.sortOrder,
                        countAsc
                    )
                )
                groupTypeChannel =
                    FilmsActivity.buildCustomGroupAddedTimes(groupId, startOffset, appDatabase)
            } else {
                dataList.addAll(
                    appDatabase.getFilmDao().listPageFiltered(
                        startOffset,
                        rangeLimit,
                        groupId,
                        20,
                        data.sortOrder
                    )
                )
            }
        } else {
            if (group != null && group.isCustom) {
                val countDesc = appDatabase.getSerieDao().findAllUnder(startOffset, groupId)
                dataList.addAll(
                    FilmsActivity.sublistPage(
                        20,
                        data.sortOrder,
                        countDesc
                    )
                )
                groupTypeChannel =
                    FilmsActivity.buildCustomGroupAddedTimes(groupId, startOffset, appDatabase)
            } else {
                dataList.addAll(
                    appDatabase.getSerieDao().findPage(
                        startOffset,
                        rangeLimit,
                        groupId,
                        20,
                        data.sortOrder
                    )
                )
            }
        }
        // groupTypeChannel is non-null only on the custom-group branches. The sort call's result
        // is ignored, and dataList itself is returned.
        groupList.sortItemsByCurrentPreference(dataList, groupTypeChannel)
        return dataList
    }
}
