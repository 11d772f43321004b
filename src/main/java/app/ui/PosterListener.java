package app.ui;

import android.graphics.drawable.Drawable;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Kind 0: the postponed enter transition of the film details screen starts once the poster is
 * shown or has failed, so the screen never stays hidden.
 */
public final class PosterListener implements RequestListener<Drawable> {

    public final FilmDetailsActivity activity;
    public final int kind;

    public PosterListener(FilmDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        activity.startEnterTransitionOnce();
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.startEnterTransitionOnce();
        return false;
    }
}
