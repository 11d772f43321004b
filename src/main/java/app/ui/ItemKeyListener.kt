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
        // Row-view forms: every key, OK too, goes on to the row's own handling, as on the history banner's rows: OK
        // clicks the row when released, a held OK long-presses it (a favourite's delete tooltip) and no click follows.
        if (arg1 === ROW_VIEW) return false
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

    companion object {
        /** Marks the row-view forms (no second argument). */
        private val ROW_VIEW = Any()
    }
}
