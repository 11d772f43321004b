/*
 * Turns a background answer into screen updates for one series, chosen by kind. A favourite answer
 * only sets the favourite button on the main thread. A series_info answer is parsed on the calling
 * thread, and the result is applied on the main thread. There it fills only the SerieEntity fields
 * that are still empty, redraws the details, and then starts either the TMDB lookup or the
 * deferred backdrop.
 */
package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Answers for the series details screen. Kind 0: the series' favourite state, shown on the
 * favourite button. Kind 1: the provider's series_info; the fields the list lacked are filled,
 * the TMDB id is taken when the screen has none, and the details, backdrop and TMDB lookup
 * follow on the main thread.
 */
public final class DetailsResultConsumer implements Consumer {
    public final SerieDetailsActivity activity;
    public final int kind;

    public DetailsResultConsumer(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        SerieDetailsActivity a = activity;
        if (kind == 0) {
            // A null or non-Boolean value counts as not a favourite.
            boolean favorite = value instanceof Boolean && (Boolean) value;
            a.runOnUiThread(() -> a.setupFavoriteButton(favorite, false));
            return;
        }
        // Anything that isn't a JSONObject, such as null, is dropped without touching the screen.
        if (!(value instanceof JSONObject)) return;
        JSONObject root = (JSONObject) value;
        JSONObject info = root.optJSONObject("info");
        String tmdb = SerieDetailsActivity.extractSerieTmdbId(root);
        String backdrop = null;
        if (info != null) {
            JSONArray backdrops = info.optJSONArray("backdrop_path");
            // backdrop_path can be an array, whose first entry is taken, or a single string; when
            // the key is absent the backdrop stays null.
            backdrop = backdrops != null && backdrops.length() > 0 ? backdrops.optString(0) : info.optString("backdrop_path", null);
        }
        final String finalBackdrop = backdrop;
        a.runOnUiThread(() -> {
            // The screen may have closed while the request ran, and without serieInfo there is
            // nothing to fill.
            if (a.isFinishing() || a.isDestroyed() || a.serieInfo == null) return;
            SerieEntity serie = a.serieInfo;
            if (info != null) {
                // optString falls back to the current value when the key is missing, so an absent
                // key leaves the field unchanged.
                if (TextUtils.isEmpty(serie.plot)) serie.plot = info.optString("plot", serie.plot);
                if (TextUtils.isEmpty(serie.cast)) serie.cast = info.optString("cast", serie.cast);
                if (TextUtils.isEmpty(serie.director)) serie.director = info.optString("director", serie.director);
                if (TextUtils.isEmpty(serie.genre)) serie.genre = info.optString("genre", serie.genre);
                if (TextUtils.isEmpty(serie.trailerUrl)) serie.trailerUrl = info.optString("youtube_trailer", serie.trailerUrl);
                if (TextUtils.isEmpty(serie.backdropUrl) && !TextUtils.isEmpty(finalBackdrop)) serie.backdropUrl = finalBackdrop;
            }
            // An id the screen already has wins over the provider's; the entity's own id is set
            // only if it is empty too.
            if (!TextUtils.isEmpty(tmdb) && TextUtils.isEmpty(a.tmdbId)) {
                a.tmdbId = tmdb;
                if (TextUtils.isEmpty(serie.tmdbId)) serie.tmdbId = tmdb;
            }
            a.displaySerieInfo();
            a.updateMoreInfoVisibility();
            // The TMDB path runs when either the screen or the provider supplied an id; otherwise
            // the backdrop is applied directly.
            if (!TextUtils.isEmpty(a.tmdbId)) {
                a.resolveTmdbIdAndLoadDetails();
            } else {
                a.applyDeferredBackdrop();
            }
        });
    }
}
