/*
 * Renames a group on the IO dispatcher, then refreshes the current type, invalidates the group in
 * GroupSelection, shows a confirmation toast and reloads the group list.
 */
package app.customgroup

import app.lookup.GroupSummary
import app.ui.GroupSelection
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.AppUtils

suspend fun renameGroupAndRefresh(activity: CustomGroupManagementActivity, summary: GroupSummary, groupName: String) {
    // The steps below resume on the caller's context only after the rename finishes.
    withContext(Dispatchers.IO) {
        renameGroupSuspend(activity, summary, groupName)
    }
    CustomGroupManagementActivity.refreshCurrentType(activity)
    GroupSelection.invalidateGroup(summary.group.id)
    AppUtils.makeToastFromResource(activity, R.string.custom_groups_toast_group_renamed, 0).show()
    activity.reloadGroups(true, true)
}
