/*
 * Runnable that performs one fixed action on a view, chosen by actionId: hiding it (some ids also
 * reset alpha and translation), moving focus to it, or showing the soft keyboard for it.
 */
package app.ui

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

class ViewActionRunnable(private val target: View, private val actionId: Int) : Runnable {
    override fun run() {
        // Ids 0, 1, 7, 11 and 16 hide the view and reset alpha and translationY; 19 resets only
        // alpha; 8 to 10 and 12 to 14 only hide; 17 and 18 reset translationX, then hide.
        when(actionId) {
            0 -> {
                val backdrop = target
                backdrop.visibility = View.GONE
                backdrop.translationY = 0f
                backdrop.alpha = 1f
            }
            1 -> {
                val backdrop = target
                backdrop.visibility = View.GONE
                backdrop.translationY = 0f
                backdrop.alpha = 1f
            }
            2 -> {
                // Ids 2 to 5 request focus with no checks.
                target.requestFocus()
            }
            3 -> {
                target.requestFocus()
            }
            4 -> {
                target.requestFocus()
            }
            5 -> target.requestFocus()
            // A detached view is left alone instead of taking focus.
            6 -> if (target.isAttachedToWindow) target.requestFocus()
            7 -> {
                val backdrop = target
                backdrop.visibility = View.GONE
                backdrop.alpha = 1f
                backdrop.translationY = 0f
            }
            8 -> {
                target.visibility = View.GONE
            }
            9 -> {
                target.visibility = View.GONE
            }
            10 -> {
                target.visibility = View.GONE
            }
            11 -> {
                val backdrop = target
                backdrop.visibility = View.GONE
                backdrop.alpha = 1f
                backdrop.translationY = 0f
            }
            12 -> {
                target.visibility = View.GONE
            }
            13 -> {
                target.visibility = View.GONE
            }
            14 -> {
                target.visibility = View.GONE
            }
            15 -> {
                // Focus is requested only when the view has a window token, can take focus and
                // does not already hold it.
                if (target.windowToken != null && target.isFocusable && !target.isFocused) {
                    target.requestFocus()
                }
            }
            16 -> {
                val backdrop = target
                backdrop.visibility = View.GONE
                backdrop.alpha = 1f
                backdrop.translationY = 0f
            }
            17 -> {
                target.translationX = 0f
                target.visibility = View.GONE
            }
            18 -> {
                target.translationX = 0f
                target.visibility = View.GONE
            }
            19 -> {
                val backdrop = target
                backdrop.visibility = View.GONE
                backdrop.alpha = 1f
            }
            20 -> {
                // The !! throws if no input method service is available.
                val imm = ContextCompat.getSystemService(target.context, InputMethodManager::class.java)!!
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> {
                val imm = target.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(target, 0)
            }
        }
    }
}
