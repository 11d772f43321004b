package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Receives the provider's details of a film (mode 0, get_vod_info) or series (mode 1,
 * get_series_info), fills the fields the list did not have, then shows the item on the main
 * thread if the filter it was asked for is still current.
 */
public final class ItemDetailsConsumer implements Consumer<JSONObject> {
    public final int id;
    public final int mode;
    public final Object item;
    public final FilmsActivity activity;
    public final String groupName;

    public ItemDetailsConsumer(int id, int mode, Object item, FilmsActivity activity, String groupName) {
        this.id = id;
        this.mode = mode;
        this.item = item;
        this.activity = activity;
        this.groupName = groupName;
    }

    @Override
    public void accept(JSONObject response) {
        JSONObject info = response != null ? response.optJSONObject("info") : null;
        if (mode == 1) {
            SerieEntity serie = (SerieEntity) item;
            if (info != null) {
                serie.plot = keep(serie.plot, info.optString("plot"));
                serie.cast = keep(serie.cast, info.optString("cast"));
                serie.director = keep(serie.director, info.optString("director"));
                serie.genre = keep(serie.genre, info.optString("genre"));
                serie.rating = keep(serie.rating, info.optString("rating"));
                serie.trailerUrl = keep(serie.trailerUrl, info.optString("youtube_trailer"));
            }
            activity.runOnUiThread(new FilmsSerieRunnable(activity, groupName, serie, 0));
        } else {
            FilmEntity film = (FilmEntity) item;
            if (info != null) {
                film.plot = keep(film.plot, info.optString("plot"));
                film.cast = keep(film.cast, info.optString("cast"));
                film.director = keep(film.director, info.optString("director"));
                film.genre = keep(film.genre, info.optString("genre"));
                film.duration = keep(film.duration, info.optString("duration"));
                film.releaseDate = keep(film.releaseDate, info.optString("releasedate"));
                film.trailer = keep(film.trailer, info.optString("youtube_trailer"));
            }
            activity.runOnUiThread(new FilmsFilmRunnable(activity, groupName, film, 0));
        }
    }

    /** A value already known stays; an empty answer does not erase it. */
    private static String keep(String current, String fetched) {
        return TextUtils.isEmpty(fetched) ? current : (TextUtils.isEmpty(current) ? fetched : current);
    }
}
