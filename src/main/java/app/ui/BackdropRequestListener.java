package app.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Backdrop load of the series details screen: once it shows, the delayed entry transition may
 * run; when it fails, the second backdrop URL of the series (if any) is tried once.
 */
public final class BackdropRequestListener implements RequestListener<Drawable> {
    public final SerieDetailsActivity activity;
    public final String fallbackUrl;
    public final String url;

    public BackdropRequestListener(SerieDetailsActivity activity, String fallbackUrl, String url) {
        this.activity = activity;
        this.fallbackUrl = fallbackUrl;
        this.url = url;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        activity.markTransitionReady();
        if (fallbackUrl != null && !fallbackUrl.isEmpty() && !fallbackUrl.equals(url)) {
            activity.runOnUiThread(() -> activity.loadBackdropImage(fallbackUrl));
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.markTransitionReady();
        return false;
    }
}
