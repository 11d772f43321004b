package app.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.albevo.wave_iptv.FilmDetailsActivity;

/**
 * Shows or hides the film's title logo depending on how loading the logo from url turned out.
 */
public final class LogoLoadListener implements l5.f_2 {
    public final FilmDetailsActivity activity;
    public final String url;

    public LogoLoadListener(FilmDetailsActivity filmDetailsActivity, String string) {
        this.activity = filmDetailsActivity;
        this.url = string;
    }

    @Override
    public final boolean c(w4.s_2 error, Object model, m5.g_2 target) {
        Log.w("FilmDetailsActivity", "[TMDB] Glide: \u00e9chec chargement logo titre url=" + this.url, error);
        FilmDetailsActivity filmDetailsActivity = this.activity;
        // The drawable is cleared before hiding, so no earlier logo stays behind the hidden view.
        filmDetailsActivity.titleLogo.setImageDrawable(null);
        FilmDetailsActivity.toggleTitleLogo(filmDetailsActivity, false);
        // The result is false on this path.
        return false;
    }

    @Override
    public final void d(Object resource, Object model, m5.g_2 target, u4.a_2 dataSource) {
        Drawable drawable = (Drawable)resource;
        FilmDetailsActivity.toggleTitleLogo(this.activity, true);
    }
}
