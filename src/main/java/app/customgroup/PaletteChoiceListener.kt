package app.customgroup

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.lookup.GroupColorUpdatedHandler
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Click listener for the group color picker: applies the chosen palette
 * color (null when the index has no option) on the IO dispatcher.
 */
class PaletteChoiceListener(
    val paletteOptions: List<PaletteOption>,
    val activity: CustomGroupManagementActivity,
    val groupId: Long
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // An index with no palette option yields null, which is passed on as the color.
        val color = paletteOptions.getOrNull(which)?.colorHex
        activity.lifecycleScope.launch(Dispatchers.IO) {
            applyGroupColor(activity, groupId, color)
        }.invokeOnCompletion(GroupColorUpdatedHandler(activity, groupId))
    }
}
