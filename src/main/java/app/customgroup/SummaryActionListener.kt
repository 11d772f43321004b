package app.customgroup

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.lookup.GroupSummary
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.launch

/**
 * Click listener for the dialogs opened on a single GroupSummary row.
 *
 *   mode 0: positive button of the confirmation dialog, runs the action in the lifecycle scope
 *   other:  options list, item 0 opens the rename dialog, item 1 asks for deletion
 */
class SummaryActionListener(
    val activity: CustomGroupManagementActivity,
    val summary: GroupSummary,
    val mode: Int
) : DialogInterface.OnClickListener {

    /**
     * Mode 0 ignores which and always deletes; other modes route by list position.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            // The deletion runs in the activity's lifecycle scope, so it is cancelled if the
            // activity is destroyed first.
            0 -> activity.lifecycleScope.launch {
                deleteGroup(activity, summary)
            }
            else -> {
                // Positions other than 0 and 1 do nothing.
                if (which != 0) {
                    if (which == 1) {
                        activity.confirmDeleteGroup(summary)
                    }
                } else {
                    activity.showRenameDialog(summary)
                }
            }
        }
    }
}
