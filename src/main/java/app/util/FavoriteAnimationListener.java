/*
 * Updates a favorite toggle button when its animation finishes. Mode 0 shows a filled star with
 * the label for removing from favorites, and any other mode shows an empty star with the label for
 * adding. The context is used only to resolve those label strings.
 */
package app.util;

import android.animation.Animator;
import android.content.Context;

import com.apollogroup.tvplayer.R;
import com.google.android.material.button.MaterialButton;

public final class FavoriteAnimationListener extends android.animation.AnimatorListenerAdapter {
    public final int mode;
    public final com.google.android.material.button.MaterialButton button;
    public final android.content.Context context;

    public FavoriteAnimationListener(final com.google.android.material.button.MaterialButton button, final Context context, final int mode) {
        super();
        this.mode = mode;
        this.button = button;
        this.context = context;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Changing the icon and text only at the end keeps the old look visible while the
        // animation plays.
        switch (this.mode) {
            case 0:
                MaterialButton materialButton = this.button;
                materialButton.setIconResource(R.drawable.ic_star_filled);
                materialButton.setText(context.getString(R.string.btn_retirer_des_favoris));
                break;
            default:
                MaterialButton materialButton2 = this.button;
                materialButton2.setIconResource(R.drawable.ic_star_empty);
                materialButton2.setText(context.getString(R.string.btn_ajouter_aux_favoris));
                break;
        }
    }
}
