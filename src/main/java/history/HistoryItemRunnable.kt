package history

import app.history.FilmHistoryAdapter

/**
 * Main-thread refresh of one history row after its entity was saved (kind 0 film, kind 1 series):
 * the row at position is bound again.
 */
class HistoryItemRunnable(
    private val adapter: FilmHistoryAdapter,
    private val position: Int,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0, 1 -> if (position >= 0 && position < adapter.itemCount) adapter.notifyItemChanged(position)
            else -> adapter.notifyDataSetChanged()
        }
    }
}
