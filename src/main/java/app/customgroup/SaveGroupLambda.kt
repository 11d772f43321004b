/*
 * Runs a GroupItemsLoader on the IO dispatcher with the database, group id, the activity's current
 * source id, the name and the item id, and returns its result without a type.
 */
package app.customgroup

import app.lookup.GroupItemsLoader
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveGroupLambda(
    private val activity: CustomGroupManagementActivity,
    private val itemId: Long,
    private val name: String,
    private val groupId: Long
) {

    /**
     * activity.sourceId is read when execute runs, not at construction. The cast lets withContext
     * invoke the loader as a suspend block.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun execute(): Any? =
        withContext(
            Dispatchers.IO,
            GroupItemsLoader(activity.repository.database, groupId, activity.sourceId, name, itemId, null)
                as suspend CoroutineScope.() -> Any?
        )
}
