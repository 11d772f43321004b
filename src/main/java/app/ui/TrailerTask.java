package app.ui;

import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.Locale;

import app.common.ActivityHost;
import app.tmdb.FilmDetailsUpdate;
import app.tmdb.RatingsApi;
import app.tmdb.TmdbApi;

/**
 * Kind 1: fetches the film's external ratings for the screen, then looks up its YouTube trailer on
 * TMDB (device language, then en-US) and, when one is found and the film has none yet, shows the
 * trailer button with it.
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
            // The film's external ratings first (its IMDb id from TMDB, then the ratings proxy), handed
            // to the screen by TaskRunnable2 kind 4, as the series screen does with its own.
            String imdbId = TmdbApi.fetchExternalImdbId(tmdbId, "movie");
            ActivityHost ratings = TextUtils.isEmpty(imdbId) ? null : RatingsApi.fetchRatings(imdbId);
            a.runOnUiThread(new TaskRunnable2(a, tmdbId, imdbId, ratings, 4));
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
