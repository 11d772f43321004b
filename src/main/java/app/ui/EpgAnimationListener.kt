/*
 * Switches a view and the fragment's drawer to hardware layers around an animation, with behaviour
 * chosen by a numeric type. Types 1, 4 and any type other than 0, 2 and 3 enable hardware layers
 * at start. Types 0, 2 and 3 reset the layers to none at end.
 */
package app.ui

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import com.albevo.wave_iptv.EpgFragment

class EpgAnimationListener(private val type: Int, private val view: View, private val fragment: EpgFragment) :
  Animator.AnimatorListener {

  override fun onAnimationStart(animator: Animator) {
    when (this.type) {
      0 -> {
      }
      1 -> {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        fragment.drawerLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null)
      }
      2, 3 -> {
      }
      4 -> {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        fragment.drawerLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        (view.parent)?.let {
          if (it is ViewGroup) {
            // With no LayoutTransition, the parent does not animate its children's layout changes;
            // nothing here restores it.
            it.layoutTransition = null
          }
        }
      }
      else -> {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        fragment.drawerLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null)
      }
    }
  }

  override fun onAnimationEnd(animator: Animator) {
    when (this.type) {
      0 -> {
        view.setLayerType(View.LAYER_TYPE_NONE, null)
        fragment.drawerLayout.setLayerType(View.LAYER_TYPE_NONE, null)
        // Type 0 marks the panel as offset once the animation ends.
        fragment.hasPanelOffset = true
      }
      2, 3 -> {
        view.setLayerType(View.LAYER_TYPE_NONE, null)
        fragment.drawerLayout.setLayerType(View.LAYER_TYPE_NONE, null)
        // Types 2 and 3 release the layers, then start the panel translation.
        EpgFragment.animatePanelTranslation(fragment)
      }
      else -> {
      }
    }
  }

  override fun onAnimationCancel(animator: Animator) {
  }

  override fun onAnimationRepeat(animator: Animator) {
  }
}
