/*
 * Prepares the EPG fragment's integrated menu and drawer for an animation that shows them. At
 * animation start it makes the menu visible and puts both the menu and the drawer layout on
 * hardware layers; cancel, end and repeat do nothing. When showing is false, start does nothing
 * either.
 */
package app.ui;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgAnimationListener2 implements Animator.AnimatorListener {

    public final boolean showing;
    public final EpgFragment fragment;

    public EpgAnimationListener2 (boolean showing, EpgFragment fragment) {
        this.showing = showing;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationCancel(Animator unused) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator unused) {
        if (!showing) return;
        // Any exception, for example from getDrawerLayout(), is logged and swallowed rather than
        // propagated into the animation framework.
        try {
            if (fragment.integratedMenuContainer != null) {
                fragment.integratedMenuContainer.setVisibility(View.VISIBLE);
            }
            if (fragment.integratedMenuContainer != null) {
                fragment.integratedMenuContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            fragment.getDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Exception e) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du démarrage de l'animation", e);
        }
    }
}
