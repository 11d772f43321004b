package app.customgroup

import android.widget.Toast
import app.lookup.GroupSummary
import app.ui.GroupSelection
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a custom group of the type with the colour, then reloads the group lists.
 */
suspend fun createCustomGroup(
    userId: Long,
    playlistId: Long,
    activity: CustomGroupManagementActivity,
    type: String,
    name: String,
    colorHex: String
) {
    val group = withContext(Dispatchers.IO) {
        val created = activity.repository.createGroup(userId, type, name)
        activity.repository.setGroupColor(created.id, colorHex)
        created
    }
    activity.selectedGroupIdByType[type] = group.id
    GroupSelection.notifyGroupChanged(group.id)
    AppUtils.makeToastFromResource(activity, R.string.custom_groups_toast_group_created, Toast.LENGTH_SHORT).show()
    activity.reloadGroups(autoOpen = true, forceReload = true)
}

/**
 * Deletes the group with its entries, then reloads the group lists.
 */
suspend fun deleteGroup(activity: CustomGroupManagementActivity, summary: GroupSummary) {
    withContext(Dispatchers.IO) { activity.repository.deleteGroup(summary.group.id) }
    GroupSelection.invalidateGroup(summary.group.id)
    activity.notifyLibraryChanged(summary.group.type ?: activity.currentType)
    activity.reloadGroups(autoOpen = false, forceReload = true)
}

/**
 * Stores the group's accent colour (null clears it).
 */
suspend fun applyGroupColor(activity: CustomGroupManagementActivity, groupId: Long, colorHex: String?) {
    withContext(Dispatchers.IO) { activity.repository.setGroupColor(groupId, colorHex) }
}
