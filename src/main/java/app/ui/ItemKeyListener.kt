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

    /** Row-view form: [owner] is the row's view; kind 0 favourite channel row. */
    constructor(owner: Any?, kind: Int) : this(owner, ROW_VIEW, kind)

    /** Row-view form without an owner (kind 1: the "clear favourites" row); the key's view is the row. */
    constructor(kind: Int) : this(null, ROW_VIEW, kind)

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (arg1 === ROW_VIEW) return onRowKey(v, keyCode, event)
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

    /**
     * Row-view forms: the OK keys (centre, enter) click the row when released; other keys go on
     * to the default handling.
     */
    private fun onRowKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        val row = owner as? View ?: v
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER &&
            keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return false
        }
        if (event.action == KeyEvent.ACTION_UP) {
            row.performClick()
        }
        return true
    }

    companion object {
        /** Marks the row-view forms (no second argument). */
        private val ROW_VIEW = Any()
    }
}
