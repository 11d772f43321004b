/*
 * When the dialog appears, this gives its window the custom group background, has the activity
 * style its buttons, and posts an EditTextTask for the text field. Both branches do the same work
 * except for the task code: action 0 posts code 0, and any other action posts code 1.
 */
package app.customgroup

import android.content.DialogInterface
import com.apollogroup.tvplayer.R
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.dialog.AppDialog

class DialogShowListener(
    private val dialog: AppDialog,
    private val activity: CustomGroupManagementActivity,
    private val editText: TextInputEditText,
    private val action: Int
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        when (action) {
            0 -> {
                dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                activity.styleDialogButtons(dialog)
                // The task is posted rather than run here, so it runs on a later pass of the UI
                // message queue, after onShow has returned.
                editText.post(EditTextTask(editText, 0))
            }
            else -> {
                dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                activity.styleDialogButtons(dialog)
                editText.post(EditTextTask(editText, 1))
            }
        }
    }
}
