package common

import android.content.DialogInterface
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Dialog dismissal in the guide, selected by kind. Kind 0 (group options dialog): the dialog count
 * goes down and the focus returns to the group in the menu.
 */
class EpgDismissListener(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                fragment.dialogOpenCount = maxOf(0, fragment.dialogOpenCount - 1)
                if (fragment.isAdded && fragment.selectedGroupId == group.id) {
                    fragment.focusCurrentGroup()
                }
            }
        }
    }
}
