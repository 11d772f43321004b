package app.ui

import android.view.View
import com.google.android.material.carousel.CarouselLayoutManager
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * type picks the target: 0 is VideoPlayerActivity_TV, 1 is CustomGroupManagementActivity, anything
 * else is a CarouselLayoutManager.
 */
class LayoutChangeHandler(val target: Any, val type: Int) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        when (type) {
            0 -> (target as VideoPlayerActivity_TV).updateFocusNavigation()
            1 -> (target as CustomGroupManagementActivity).updateGridColumns()
            else -> {
                val manager = target as CarouselLayoutManager
                // If the bounds are unchanged, nothing is done. Otherwise the carousel work is
                // posted to run after the current layout pass.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return
                view!!.post(DeferredRunnable(manager, 28))
            }
        }
    }
}
