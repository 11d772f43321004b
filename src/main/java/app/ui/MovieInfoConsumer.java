package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Kind 1: the provider's details of the film being played (get_vod_info). The fields the film did
 * not have are filled in, then, if the player still plays that film, it takes the completed entity
 * and shows its title.
 */
public final class MovieInfoConsumer implements Consumer<JSONObject> {
    public final VideoPlayerActivity activity;
    public final FilmEntity film;
    public final int filmId;
    public final int kind;

    public MovieInfoConsumer(VideoPlayerActivity activity, FilmEntity film, int filmId, int kind) {
        this.activity = activity;
        this.film = film;
        this.filmId = filmId;
        this.kind = kind;
    }

    @Override
    public void accept(JSONObject response) {
        switch (kind) {
            case 1:
            default: {
                JSONObject info = response != null ? response.optJSONObject("info") : null;
                if (info == null) return;
                film.plot = keep(film.plot, info.optString("plot"));
                film.cast = keep(film.cast, info.optString("cast"));
                film.director = keep(film.director, info.optString("director"));
                film.genre = keep(film.genre, info.optString("genre"));
                film.duration = keep(film.duration, info.optString("duration"));
                film.releaseDate = keep(film.releaseDate, info.optString("releasedate"));
                film.rating = keep(film.rating, info.optString("rating"));
                film.trailer = keep(film.trailer, info.optString("youtube_trailer"));
                film.tmdbId = keep(film.tmdbId, info.optString("tmdb_id"));
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing() || activity.filmId != filmId) return;
                    activity.film = film;
                    activity.updateTitle(film.title);
                });
                break;
            }
        }
    }

    /** A value already known stays; an empty answer does not erase it. */
    private static String keep(String current, String fetched) {
        return TextUtils.isEmpty(fetched) ? current : (TextUtils.isEmpty(current) ? fetched : current);
    }
}
