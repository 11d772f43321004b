package app.customgroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Posted after a dialog closes to move focus back onto the first item
 * of the list, once the layout pass has attached the item views.
 */
class FocusFirstItemRunnable(
    val layoutManager: RecyclerView.LayoutManager,
    val mode: Int
) : Runnable {

    /**
     * Both modes take the same path. A null result from findViewByPosition(0) skips the focus request.
     */
    override fun run() {
        when (mode) {
            0 -> layoutManager.findViewByPosition(0)?.requestFocus()
            else -> layoutManager.findViewByPosition(0)?.requestFocus()
        }
    }
}
