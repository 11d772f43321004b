package app.ui;

import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.Locale;

import app.tmdb.FilmDetailsUpdate;
import app.tmdb.TmdbApi;

/**
 * Kind 1: looks up the film's YouTube trailer on TMDB (device language, then en-US) and, when one
 * is found and the film has none yet, shows the trailer button with it.
 */
public final class TrailerTask implements Runnable {

    public final FilmDetailsActivity activity;
    public final String tmdbId;
    public final int kind;

    public TrailerTask(FilmDetailsActivity activity, String tmdbId, int kind) {
        this.activity = activity;
        this.tmdbId = tmdbId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FilmDetailsActivity a = this.activity;
        String key = null;
        try {
            String languageTag = Locale.getDefault().toLanguageTag();
            key = TmdbApi.fetchMovieDetails(tmdbId, null, null, languageTag).trailerKey;
            if (TextUtils.isEmpty(key) && !"en-US".equalsIgnoreCase(languageTag)) {
                key = TmdbApi.fetchMovieDetails(tmdbId, null, null, "en-US").trailerKey;
            }
        } finally {
            String trailerKey = key;
            a.runOnUiThread(() -> {
                a.trailerLoading = false;
                if (TextUtils.isEmpty(trailerKey) || a.isFinishing() || a.isDestroyed()) return;
                if (TextUtils.isEmpty(a.trailerUrl)) a.trailerUrl = "https://www.youtube.com/watch?v=" + trailerKey;
                if (a.trailerButton != null) a.trailerButton.setVisibility(View.VISIBLE);
            });
        }
    }
}
