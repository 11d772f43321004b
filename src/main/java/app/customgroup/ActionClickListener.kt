package app.customgroup

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Button of the custom groups tutorial, chosen by kind. Kind 12 (skip): the tutorial counts as
 * seen (prefKey set to true, like finishing it) and its dialog closes.
 */
class ActionClickListener(
    private val kind: Int,
    private val activity: CustomGroupManagementActivity,
    private val preferences: SharedPreferences,
    private val prefKey: String,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            else -> {
                preferences.edit().putBoolean(prefKey, true).apply()
                if (dialog.isShowing) dialog.dismiss()
            }
        }
    }
}
