/*
 * Applies animated integer widths to a view's layout params, skipping any step of 2 pixels or less
 * relative to the last applied width, which is kept in a shared IntRef. All four mode branches run
 * identical code, so mode does not change the result.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

class WidthAnimatorListener(
    private val lastWidth: Ref.IntRef,
    private val view: View,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // The cast requires an integer animator such as ValueAnimator.ofInt; float values
                // would throw ClassCastException.
                val value = animation.animatedValue as Int
                // Example: with the last width at 100, a value of 102 is skipped, while 103 is
                // applied and stored. Small steps therefore add up until the gap exceeds 2.
                if (Math.abs(value - lastWidth.element) > 2) {
                    val layoutParams = view.layoutParams
                    layoutParams.width = value
                    // Assigning layoutParams back requests a new layout; changing the width field
                    // on its own would not.
                    view.layoutParams = layoutParams
                    // The new baseline is recorded only when the width was actually applied, so
                    // skipped frames do not move it.
                    lastWidth.element = value
                }
            }
            1 -> {
                val value = animation.animatedValue as Int
                if (Math.abs(value - lastWidth.element) > 2) {
                    val layoutParams = view.layoutParams
                    layoutParams.width = value
                    view.layoutParams = layoutParams
                    lastWidth.element = value
                }
            }
            2 -> {
                val value = animation.animatedValue as Int
                if (Math.abs(value - lastWidth.element) > 2) {
                    val layoutParams = view.layoutParams
                    layoutParams.width = value
                    view.layoutParams = layoutParams
                    lastWidth.element = value
                }
            }
            else -> {
                val value = animation.animatedValue as Int
                if (Math.abs(value - lastWidth.element) > 2) {
                    val layoutParams = view.layoutParams
                    layoutParams.width = value
                    view.layoutParams = layoutParams
                    lastWidth.element = value
                }
            }
        }
    }
}
