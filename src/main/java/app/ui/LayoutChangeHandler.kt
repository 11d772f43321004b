package app.ui

import android.view.View
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * type picks the target: 0 is VideoPlayerActivity_TV, 1 is CustomGroupManagementActivity. (The
 * CarouselLayoutManager kind, library code with no project caller, is dropped.)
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
        }
    }
}
