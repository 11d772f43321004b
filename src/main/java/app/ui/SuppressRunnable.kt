package app.ui

import com.albevo.wave_iptv.SerieDetailsActivity

/**
 * Keeps the series details page at its top while its content lays out: a running scroll animation
 * is cancelled and the page goes back to the top, so no focus change scrolls it meanwhile.
 */
class SuppressRunnable(private val activity: SerieDetailsActivity) : Runnable {
    override fun run() {
        val scroll = activity.detailsScrollView ?: return
        activity.cancelScrollAnimation()
        scroll.scrollTo(0, 0)
    }
}
