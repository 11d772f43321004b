/*
 * Glide listener for the title logo on the film details screen. A failed load logs the URL with
 * the Glide exception, clears the image and hides the logo; a successful load makes the logo
 * visible. Both callbacks return false, so Glide still runs its own handling for the target.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class LogoLoadListener implements RequestListener<Drawable> {
    public final FilmDetailsActivity activity;
    public final String url;

    public LogoLoadListener(FilmDetailsActivity filmDetailsActivity, String string) {
        this.activity = filmDetailsActivity;
        this.url = string;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Logging the URL together with the exception shows which logo request failed.
        Log.w("FilmDetailsActivity", "[TMDB] Glide: \u00e9chec chargement logo titre url=" + this.url, error);
        FilmDetailsActivity filmDetailsActivity = this.activity;
        // The image is cleared before hiding, so no drawable from an earlier load remains in the
        // view.
        filmDetailsActivity.titleLogo.setImageDrawable(null);
        FilmDetailsActivity.setTitleLogoVisible(filmDetailsActivity, false);
        // Returning false leaves the failure to Glide's target as well, so any error placeholder
        // the request sets can still be shown.
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        FilmDetailsActivity.setTitleLogoVisible(this.activity, true);
        // false lets Glide put the drawable into the view as usual.
        return false;
    }
}
