package app.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener, one job per kind. Kind 1: the series' title logo is shown when it loads, and the
 * title text comes back when it fails.
 */
public final class LogoShortFormRequestListener implements RequestListener<Drawable> {
    public final Object owner;
    public final int kind;

    public LogoShortFormRequestListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (kind == 1) {
            SerieDetailsActivity activity = (SerieDetailsActivity) owner;
            Log.w("SerieDetailsActivity", "Glide: logo load failed url=" + model, error);
            if (activity.logoImageView != null) activity.logoImageView.setImageDrawable(null);
            activity.toggleLogoAndTitle(false, false);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (kind == 1) {
            ((SerieDetailsActivity) owner).toggleLogoAndTitle(true, true);
        }
        // false lets Glide put the drawable into the view as usual.
        return false;
    }
}
