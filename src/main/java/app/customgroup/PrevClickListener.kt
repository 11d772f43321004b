/*
 * Handles the back button of the tutorial pager. It lowers the shared page index by one and has
 * the activity redraw the title, page, buttons and indicators for the new index.
 */
package app.customgroup

import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

class PrevClickListener(
    private val pageCount: Int,
    private val titleView: TextView,
    private val flipper: ViewFlipper,
    private val backButton: MaterialButton,
    private val nextButton: MaterialButton,
    private val activity: CustomGroupManagementActivity,
    private val indicators: List<View>,
    private val currentIndex: Ref.IntRef
) : View.OnClickListener {

    override fun onClick(view: View) {
        // On the first page the click does nothing, so the index never drops below 0.
        if (currentIndex.element > 0) {
            currentIndex.element--
            CustomGroupManagementActivity.showTutorialPage(
                pageCount, titleView, flipper, backButton, nextButton, activity, indicators, currentIndex
            )
        }
    }
}
