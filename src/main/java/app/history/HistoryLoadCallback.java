/*
 * Runs as the Consumer of a details request. kind picks whether item is cast to SerieEntity or
 * FilmEntity, and keep merges each fetched text field into that entity. The screen change and the
 * callback run later on the activity's UI thread, after the merge is done.
 */
package app.history;

import android.text.TextUtils;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Provider details of a history entry (kind 0 film, kind 1 series): empty fields of the entity are
 * filled from the answer's "info", then the details screen opens on the UI thread and the row's
 * callback (may be null) is told.
 */
public final class HistoryLoadCallback implements Consumer<JSONObject> {
    public final FilmHistoryAdapter adapter;
    public final Object item;
    public final FilmsActivity activity;
    public final HistoryCallback callback;
    public final int kind;

    public HistoryLoadCallback(FilmHistoryAdapter adapter, Object item, FilmsActivity activity, HistoryCallback callback, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void accept(JSONObject response) {
        // A null response, or one without an "info" object, skips the merge, but the details
        // screen still opens with the entity as it is.
        JSONObject info = response != null ? response.optJSONObject("info") : null;
        switch (kind) {
            case 1: {
                SerieEntity serie = (SerieEntity) item;
                if (info != null) {
                    serie.plot = keep(serie.plot, info.optString("plot"));
                    serie.cast = keep(serie.cast, info.optString("cast"));
                    serie.director = keep(serie.director, info.optString("director"));
                    serie.genre = keep(serie.genre, info.optString("genre"));
                }
                activity.runOnUiThread(() -> {
                    activity.showSerieDetails(serie);
                    if (callback != null) callback.onDetailsLoaded(serie);
                });
                return;
            }
            // Any kind other than 1 is treated as a film; films also take releasedate, which
            // series do not.
            default: {
                FilmEntity film = (FilmEntity) item;
                if (info != null) {
                    film.plot = keep(film.plot, info.optString("plot"));
                    film.cast = keep(film.cast, info.optString("cast"));
                    film.director = keep(film.director, info.optString("director"));
                    film.genre = keep(film.genre, info.optString("genre"));
                    film.releaseDate = keep(film.releaseDate, info.optString("releasedate"));
                }
                // The entity is changed before this is posted, so openFilm sees the merged fields.
                activity.runOnUiThread(() -> {
                    activity.openFilm(film);
                    if (callback != null) callback.onDetailsLoaded(film);
                });
                return;
            }
        }
    }

    /** A value already known stays; an empty answer does not erase it. */
    private static String keep(String current, String fetched) {
        // optString gives "" for a missing key. With current "" and fetched "Drama" the result is
        // "Drama"; with current "Action" it stays "Action"; with fetched "", a null current stays
        // null.
        return TextUtils.isEmpty(current) && !TextUtils.isEmpty(fetched) ? fetched : current;
    }
}
