package app.lookup

import app.ui.GroupSelection
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Runs when the colour write of a group finishes: on success the group lists are reloaded on the
 * main thread (keeping the selection) and the group is marked changed.
 */
class GroupColorUpdatedHandler(
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null) return
        activity.runOnUiThread {
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            GroupSelection.notifyGroupChanged(groupId)
            activity.reloadGroups(autoOpen = false, forceReload = false)
        }
    }
}
