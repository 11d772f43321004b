/*
 * Handles the forward button of a paged tutorial dialog. The shared Ref.IntRef holds the current
 * page index, which both this listener and PrevClickListener change before calling
 * showTutorialPage to redraw the page. On the last page, the listener instead stores true under
 * the given preference key and dismisses the dialog.
 */
package app.customgroup

import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.dialog.AppDialog
import kotlin.jvm.internal.Ref

class NextOrFinishClickListener(
    private val currentIndex: Ref.IntRef,
    private val pageCount: Int,
    private val activity: CustomGroupManagementActivity,
    private val preferences: SharedPreferences,
    private val prefKey: String,
    private val dialog: android.app.Dialog,
    private val flipper: ViewFlipper,
    private val titleView: TextView,
    private val backButton: MaterialButton,
    private val nextButton: MaterialButton,
    private val indicators: List<View>
) : View.OnClickListener {

    override fun onClick(view: View) {
        val index = currentIndex.element
        // Example with pageCount 3: index 0 advances to 1 and index 1 advances to 2, while index 2
        // is the last page and takes the finishing branch.
        if (index < pageCount - 1) {
            currentIndex.element = index + 1
            CustomGroupManagementActivity.showTutorialPage(
                pageCount, titleView, flipper, backButton, nextButton, activity, indicators, currentIndex
            )
        } else {
            // Last page: remember that the tutorial was seen and close it
            val editor = preferences.edit()
            editor.putBoolean(prefKey, true)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the click handler does not block on storage.
            editor.apply()
            dialog.dismiss()
        }
    }
}
