package app.customgroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Posted after scrolling a list: focuses the view at the given position once the layout
 * manager has laid it out.
 */
class LayoutManagerTask(
    private val layoutManager: RecyclerView.LayoutManager,
    private val position: Int
) : Runnable {
    override fun run() {
        layoutManager.findViewByPosition(position)?.requestFocus()
    }
}
