/*
 * On a cancelled animation, drops hardware layers, forces the integrated menu closed at finalAlpha
 * and turns off auto focus and grid readiness.
 */
package app.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment

class EpgAnimationCancelListener(val fragment: EpgFragment, val finalAlpha: Float) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        try {
            fragment.integratedMenuContainer?.setLayerType(View.LAYER_TYPE_NONE, null)
            fragment.drawerLayout.setLayerType(View.LAYER_TYPE_NONE, null)
            fragment.enforceIntegratedMenuClosed(finalAlpha)
            fragment.autoFocusEnabled = false
            fragment.isGridReady = false
        } catch (e: Exception) {
            // If any step throws, the error is logged and isGridReady is still cleared, though
            // later steps are skipped.
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'annulation de l'animation coordonnée", e)
            fragment.isGridReady = false
        }
    }
}
