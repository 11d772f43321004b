/*
 * Performs one of three focus tasks on a target view, chosen by an action code. Code 0 requests
 * focus. Code 1 hides the keyboard once the view has lost focus. Any other code shows the cursor,
 * selects the text and opens the soft keyboard. The secondary constructor fixes the code at 0, so
 * it only requests focus.
 */
package app.customgroup

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class FocusRunnable(
    private val target: View,
    private val activity: CustomGroupManagementActivity,
    private val action: Int
) : Runnable {

    constructor(activity: CustomGroupManagementActivity, target: View) : this(target, activity, 0)

    override fun run() {
        when (action) {
            0 -> {
                // The runnable can run after it was created, so these checks skip focusing when
                // the activity is closing or the view is detached or not focusable.
                if (!activity.isFinishing && !activity.isDestroyed && target.isAttachedToWindow && target.isFocusable) {
                    target.requestFocus()
                }
            }
            1 -> {
                // The keyboard is dismissed only if focus has moved away, so a field that regained
                // focus keeps its keyboard.
                if (!target.isFocused) {
                    activity.dismissKeyboard(false, false, target)
                }
            }
            else -> {
                if (target.isAttachedToWindow) {
                    if (target is TextView) {
                        target.setCursorVisible(true)
                        if (target is TextInputEditText) {
                            // runCatching stops an exception from selectAll from cancelling the
                            // keyboard request that follows.
                            runCatching { (target as TextInputEditText).selectAll() }
                        }
                    }
                    // Bring up the soft keyboard for the target view
                    val manager = activity.getSystemService("input_method") as? InputMethodManager
                    if (manager != null) {
                        manager.showSoftInput(target, 0)
                        // The IME is requested twice: once through the input manager and once
                        // through the window insets controller.
                        WindowInsetsControllerCompat(activity.window, target).show(WindowInsetsCompat.Type.ime())
                    }
                }
            }
        }
    }
}
