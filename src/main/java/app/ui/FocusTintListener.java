/*
 * Focus listener for an image in FilmsActivity whose behaviour is fixed at construction by kind.
 * The tint branch switches between two color resources every time focus changes. The other branch
 * does no drawing itself and instead posts a UiTask on the view that gained focus.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Kind 0: tints the image with the accent color while focused and white otherwise.
 * Other kinds: when focused, posts a deferred task for a focusable image.
 */
public final class FocusTintListener implements View.OnFocusChangeListener {
    public final int kind;
    public final FilmsActivity activity;
    public final ImageView imageView;

    public FocusTintListener(FilmsActivity activity, ImageView imageView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        ImageView iv = this.imageView;
        FilmsActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                DecelerateInterpolator i2 = FilmsActivity.decelerateInterpolator;
                // The tint is set on both focus gain and focus loss, so the image never keeps the
                // accent color after losing focus.
                if (hasFocus) {
                    iv.setImageTintList(ContextCompat.getColorStateList(activity, R.color.accent_color));
                } else {
                    iv.setImageTintList(ContextCompat.getColorStateList(activity, android.R.color.white));
                }
                return;
            }
            default: {
                DecelerateInterpolator i2 = FilmsActivity.decelerateInterpolator;
                // Only a focus gain with a non-null, focusable image schedules the task; a focus
                // loss or an image that cannot take focus does nothing. Posting runs the task
                // after the current focus change has finished.
                if (hasFocus && iv != null) {
                    if (iv.isFocusable()) {
                        v.post(new UiTask(activity, iv, 0));
                    }
                }
                return;
            }
        }
    }
}
