/*
 * Runs GroupNameSetLambda with the given name, the activity's repository and the group id on the
 * IO dispatcher, suspending until it finishes.
 */
package app.customgroup

import app.lookup.GroupNameSetLambda
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveGroupLambda(
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long,
    private val name: String
) {

    @Suppress("UNCHECKED_CAST")
    suspend fun execute() {
        // The block's return value is discarded, because execute returns Unit.
        withContext(
            Dispatchers.IO,
            GroupNameSetLambda(name, activity.repository, groupId)
                as suspend CoroutineScope.() -> Any?
        )
    }
}
