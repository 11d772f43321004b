package app.ui

import com.albevo.wave_iptv.SynopsisAutoScrollView

/**
 * Next step of a chained runnable, chosen by kind. Kind 18: the synopsis reached its bottom and
 * paused; it jumps back to the top and its scroll runnable runs again (which then pauses at the
 * top before scrolling down).
 */
class ChainedRunnable(val next: MultiTaskRunnable, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                val scrollView = next.target as SynopsisAutoScrollView
                scrollView.endPaused = false
                if (!scrollView.autoScrollEnabled) return
                scrollView.scrollTo(0, 0)
                scrollView.handler.post(next)
            }
        }
    }
}
