/*
 * Loads a custom group entry by running a CustomGroupLoader on the IO dispatcher and hands its
 * result back to the suspending caller without a type.
 */
package app.customgroup

import app.lookup.CustomGroupLoader
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchGroupLambda(
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long?,
    private val entryId: Long
) {

    /**
     * The loader is cast to a suspend block so that withContext can run it. groupId!! throws
     * NullPointerException before any IO work starts if no group id was given.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun execute(): Any? =
        withContext(
            Dispatchers.IO,
            CustomGroupLoader(activity.repository.database, groupId!!, entryId, null)
                as suspend CoroutineScope.() -> Any?
        )
}
