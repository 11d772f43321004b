package app.ui;

import android.text.TextUtils;

import app.common.ActivityHost;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Main-thread step of the series details screen's external ratings lookup. Kind 19: the ratings
 * fetched for a TMDB id (through its IMDb id) are shown, but only while the screen still shows
 * that TMDB id, so a late answer for a series left meanwhile is dropped.
 */
public final class FocusRestoreRunnable2 implements Runnable {

    public final SerieDetailsActivity activity;
    public final String tmdbId;
    public final String imdbId;
    public final ActivityHost ratings;
    public final int kind;

    public FocusRestoreRunnable2(SerieDetailsActivity activity, String tmdbId, String imdbId, ActivityHost ratings, int kind) {
        this.activity = activity;
        this.tmdbId = tmdbId;
        this.imdbId = imdbId;
        this.ratings = ratings;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 19) {
            return;
        }
        SerieDetailsActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        if (TextUtils.equals(tmdbId, a.tmdbId)) {
            a.extraRatings = ratings;
            a.updateRatingsRow();
        }
    }
}
