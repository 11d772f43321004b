/*
 * Writes a new name for the summary's group through the activity's repository, without checking
 * the name.
 */
package app.customgroup

import app.lookup.GroupSummary
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

suspend fun renameGroupSuspend(activity: CustomGroupManagementActivity, summary: GroupSummary, groupName: String) {
    activity.repository.updateCategoryGroupName(summary.group.id, groupName)
}
