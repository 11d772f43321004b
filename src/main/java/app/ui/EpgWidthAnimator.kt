/*
 * Animation update listener that sets the fragment's integrated menu container width to the
 * animator's Int value while the fragment is attached. lastWidth is a shared mutable holder for
 * the last applied width, so the caller and repeated callbacks all see the same value. Updates too
 * close to that value are skipped. Both mode branches perform identical steps.
 */
package app.ui

import android.animation.ValueAnimator
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class EpgWidthAnimator(
    @JvmField val fragment: EpgFragment,
    @JvmField val lastWidth: Ref.IntRef,
    @JvmField val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                fragment.apply {
                    if (isAdded && !isDetached) {
                        // The animator must be producing Int values, or this cast throws outside
                        // the try block below.
                        val newWidth = animator.animatedValue as Int

                        // Changes of 3 px or less are skipped. With lastWidth 200, a value of 203
                        // is ignored and 204 is applied, which limits layout requests per frame.
                        if (abs(newWidth - lastWidth.element) > 3) {
                            try {
                                integratedMenuContainer?.layoutParams?.width = newWidth
                                integratedMenuContainer?.requestLayout()
                                // currentMenuOffset and lastWidth change only after the layout
                                // request. If an earlier step throws, both keep the previous width
                                // and the error is only logged.
                                currentMenuOffset = newWidth
                                lastWidth.element = newWidth
                            } catch (e: Exception) {
                                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'update de largeur", e)
                            }
                        }
                    }
                }
            }
            else -> {
                fragment.apply {
                    if (isAdded && !isDetached) {
                        val newWidth = animator.animatedValue as Int

                        if (abs(newWidth - lastWidth.element) > 3) {
                            try {
                                integratedMenuContainer?.layoutParams?.width = newWidth
                                integratedMenuContainer?.requestLayout()
                                currentMenuOffset = newWidth
                                lastWidth.element = newWidth
                            } catch (e: Exception) {
                                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'update de largeur", e)
                            }
                        }
                    }
                }
            }
        }
    }
}
