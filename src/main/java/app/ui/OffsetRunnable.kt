package app.ui

import com.albevo.wave_iptv.SynopsisAutoScrollView

/**
 * Ends a pause of an auto-scrolling view and scrolls it from startY to targetY, at the view's
 * speed and for one second at least. Kind 5: the synopsis view of next (its scroll runnable).
 */
class OffsetRunnable(val targetY: Int, val startY: Int, val kind: Int, val next: MultiTaskRunnable) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                val scrollView = next.target as SynopsisAutoScrollView
                scrollView.startPaused = false
                if (!scrollView.autoScrollEnabled) return
                val distance = targetY - startY
                if (distance > 0 && scrollView.scroller.isFinished) {
                    val duration = Math.max(1000, distance * 1000 / Math.max(1, scrollView.scrollSpeedPixelsPerSecond))
                    scrollView.scroller.startScroll(0, startY, 0, distance, duration)
                    scrollView.postInvalidateOnAnimation()
                } else {
                    scrollView.handler.post(next)
                }
            }
        }
    }
}
