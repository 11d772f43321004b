package app.ui

import android.view.KeyEvent
import android.view.View

/**
 * Key listener shared by list rows; [tag] selects the row kind, [owner] and [arg1] carry its data.
 */
class ItemKeyListener(
    val owner: Any?,
    val arg1: Any?,
    val tag: Int,
) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when (tag) {
            // Group row of ChannelGroupAdapter: D-pad left leaves the group list for the menu.
            0 -> {
                val adapter = owner as ChannelGroupAdapter
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    return false
                }
                adapter.onGroupAction()
                return true
            }
        }
        return false
    }
}
