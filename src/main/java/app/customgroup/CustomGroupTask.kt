/*
 * Runs one of three actions on the management screen, picked by the integer code given at
 * construction: 0 reloads content, 1 moves focus to the first row of the content list, and any
 * other value calls loadContent(false, false).
 */
package app.customgroup

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class CustomGroupTask(
    private val activity: CustomGroupManagementActivity,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> activity.reloadContent()
            1 -> {
                val layoutManager = activity.contentRecycler.layoutManager
                if (layoutManager != null) {
                    // findViewByPosition returns null while row 0 is not laid out or is scrolled
                    // off screen, so focus cannot be requested on it directly.
                    val firstView = layoutManager.findViewByPosition(0)
                    if (firstView != null) {
                        firstView.requestFocus()
                    } else {
                        // No view for position 0 yet: move the list and try again later
                        activity.contentRecycler.scrollToPosition(0)
                        // Posting queues the follow-up task behind the scroll request on the UI
                        // thread, so it runs after the list has had a chance to lay out row 0.
                        activity.contentRecycler.post(LayoutManagerTask(layoutManager, 0))
                    }
                }
            }
            else -> activity.loadContent(false, false)
        }
    }
}
