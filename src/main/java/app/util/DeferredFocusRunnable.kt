/*
 * Runnable that later moves focus to item index: kind 0 uses owner as an AlertDialog and view as
 * its ListView, while any other kind passes index and view to a FocusScroller.
 */
package app.util

import android.view.View
import android.widget.ListView
import app.support2.FocusScroller
import androidx.appcompat.app.AlertDialog

class DeferredFocusRunnable(
    val owner: Any,
    val view: View,
    val index: Int,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dlg = owner as AlertDialog
                val lv = view as ListView

                if (!dlg.isShowing) return

                lv.setSelection(index)
                // getChildAt counts only visible rows, so index 12 with first visible 10 gives
                // child 2; an off-screen row yields null and focus goes to the list.
                val child = lv.getChildAt(index - lv.firstVisiblePosition)

                if (child != null) {
                    child.requestFocus()
                } else {
                    lv.requestFocus()
                }
            }
            else -> {
                val scroller = owner as FocusScroller
                scroller.focusItem(index, view)
            }
        }
    }
}
