/*
 * Ends the integrated menu's fade animation in EpgFragment. The listener ignores start, cancel and
 * repeat and acts only on end. With hideOnEnd false it closes the menu at the given alpha and
 * clears the grid-ready and transitioning flags. With hideOnEnd true it posts a refresh to the
 * fragment's view, but only if the fragment is still attached.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

/**
 * Restores the layer types once the integrated menu animation ends and
 * finishes the closing or refreshing of the menu.
 */
public final class EpgFadeListener implements android.animation.Animator.AnimatorListener {
    public final EpgFragment fragment;
    public final boolean hideOnEnd;
    /**
     * Used only on the closing route, where it is passed to enforceIntegratedMenuClosed.
     */
    public final float alpha;

    public EpgFadeListener(EpgFragment f, boolean hideOnEnd, float alpha) {
        this.fragment = f;
        this.hideOnEnd = hideOnEnd;
        this.alpha = alpha;
    }

    @Override
    public final void onAnimationStart(android.animation.Animator a) {}
    @Override
    public final void onAnimationCancel(android.animation.Animator a) {}
    @Override
    public final void onAnimationRepeat(android.animation.Animator a) {}

    @Override
    public final void onAnimationEnd(android.animation.Animator a) {
        EpgFragment f = fragment;
        // Any exception is logged, and it skips the rest of the steps, so menuTransitioning can
        // stay true.
        try {
            if (f.integratedMenuContainer != null) {
                f.integratedMenuContainer.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
            }
            f.getDrawerLayout().setLayerType(android.view.View.LAYER_TYPE_NONE, null);
            if (!hideOnEnd) {
                f.enforceIntegratedMenuClosed(alpha);
                f.isGridReady = false;
                f.menuTransitioning = false;
            } else if (f.isAdded() && !f.isDetached()) {
                View epgContainer = f.getView();
                if (epgContainer != null) {
                    epgContainer.post(new EpgRefreshTask2(f, 0));
                }
                f.menuTransitioning = false;
            }
        } catch (Exception e) {
            android.util.Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la fin de l'animation", e);
        }
    }
}
