/*
 * One Consumer class serves four result paths of the film details screen, chosen by kind. Kinds 0
 * and 1 write TMDB overrides or provider fields into the activity and its FilmEntity, then call
 * refresh. Refresh redraws on the main thread and reloads images only when applyFilmData reports a
 * change. Kind 2 turns saved progress into a VideoPlayerActivity launch, and any other kind passes
 * progress to updateWatchProgress.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.tmdb.FilmDetailsUpdate;
import app.tmdb.TmdbApi;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Results for the film details screen. Kind 0: TMDB movie details (overview, release date,
 * genres, credits, runtime, vote, backdrop, logo, trailer) become the screen's overrides. Kind 1: the Xtream
 * get_vod_info answer fills the film's empty fields. Kind 2: the play button's saved progress
 * arrived, the film is played (resumed when started and not finished). Kind 3: saved progress for
 * the play button.
 * Views are only touched on the main thread.
 */
public final class MetadataConsumer implements Consumer {

    public final FilmDetailsActivity activity;
    public final int kind;

    public MetadataConsumer(FilmDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Tries the keys in order and returns the first usable trimmed value; an array gives its first
     * element. JSON null, blanks and the literal "null" are skipped. Example: {"plot":"
     * ","description":"A"} with keys plot, description gives "A".
     */
    private static String text(JSONObject o, String... keys) {
        for (String key : keys) {
            Object v = o.opt(key);
            if (v instanceof JSONArray) v = ((JSONArray) v).optString(0, null);
            if (v != null && v != JSONObject.NULL) {
                String s = String.valueOf(v).trim();
                if (!s.isEmpty() && !"null".equalsIgnoreCase(s)) return s;
            }
        }
        return null;
    }

    private void refresh() {
        FilmDetailsActivity a = activity;
        a.runOnUiThread(() -> {
            // Nothing is drawn once the screen is closing or has no film, since the result may
            // arrive late.
            if (a.isFinishing() || a.isDestroyed() || a.filmEntity == null) return;
            FilmLayoutState state = a.applyFilmData(a.filmEntity);
            a.displayFilmDetails();
            a.updateRatings();
            // Images reload only when applyFilmData marks them changed, which avoids needless
            // Glide requests.
            if (state.coverChanged) a.loadPosterImage(true, a.posterDrawable);
            if (state.backgroundChanged && !TextUtils.isEmpty(a.fallbackImageUrl)) a.loadPoster(a.fallbackImageUrl);
        });
    }

    @Override
    public final void accept(Object result) {
        FilmDetailsActivity a = this.activity;
        // Any kind other than 0, 1 and 2 is treated as a progress update.
        switch (kind) {
            case 0: {
                // Results of another type, such as null, are ignored without a redraw.
                if (!(result instanceof FilmDetailsUpdate)) return;
                FilmDetailsUpdate movie = (FilmDetailsUpdate) result;
                // These five overrides are replaced every time, even by null, while the fields
                // below change only when TMDB returned a value.
                a.summaryOverride = movie.overview;
                a.releaseDateOverride = movie.releaseDate;
                a.genresOverride = movie.genre;
                a.directorOverride = movie.director;
                a.castOverride = movie.cast;
                if (movie.duration != null) a.durationOverride = FilmDetailsActivity.formatMinutes(movie.duration);
                if (movie.rating != null) a.ratingsKey = String.valueOf(movie.rating);
                if (movie.backdropPath != null) a.posterUrl = TmdbApi.buildImageUrl("original", movie.backdropPath);
                // An existing title logo or trailer URL is kept; TMDB only fills the gap.
                if (movie.logoUrl != null && TextUtils.isEmpty(a.titleLogoUrl)) a.titleLogoUrl = movie.logoUrl;
                if (TextUtils.isEmpty(a.trailerUrl) && movie.trailerKey != null) a.trailerUrl = "https://www.youtube.com/watch?v=" + movie.trailerKey;
                refresh();
                return;
            }
            case 1: {
                if (!(result instanceof JSONObject)) return;
                // get_vod_info puts the film data under "info"; without it, or without a loaded
                // film, nothing changes.
                JSONObject info = ((JSONObject) result).optJSONObject("info");
                FilmEntity film = a.filmEntity;
                if (info == null || film == null) return;
                // Only blank fields are filled, so values already on the film are never
                // overwritten by the provider.
                if (FilmDetailsActivity.isBlank(film.plot)) film.plot = text(info, "plot", "description");
                if (FilmDetailsActivity.isBlank(film.director)) film.director = text(info, "director");
                if (FilmDetailsActivity.isBlank(film.cast)) film.cast = text(info, "cast", "actors");
                if (FilmDetailsActivity.isBlank(film.genre)) film.genre = text(info, "genre");
                if (FilmDetailsActivity.isBlank(film.releaseDate)) film.releaseDate = text(info, "releasedate", "release_date");
                if (FilmDetailsActivity.isBlank(film.duration)) film.duration = text(info, "duration");
                if (FilmDetailsActivity.isBlank(film.country)) film.country = text(info, "country");
                if (FilmDetailsActivity.isBlank(film.score)) film.score = text(info, "rating");
                if (FilmDetailsActivity.isBlank(film.trailer)) film.trailer = text(info, "youtube_trailer");
                if (FilmDetailsActivity.isBlank(film.coverUrl)) film.coverUrl = text(info, "movie_image", "cover_big");
                if (FilmDetailsActivity.isBlank(film.backdropUrl)) film.backdropUrl = text(info, "backdrop_path");
                if (TextUtils.isEmpty(a.tmdbId)) {
                    String tmdb = text(info, "tmdb_id", "tmdb");
                    // "0" is treated as no TMDB id.
                    if (tmdb != null && !"0".equals(tmdb)) a.tmdbId = tmdb;
                }
                refresh();
                return;
            }
            case 2: {
                FilmEntity film = a.filmEntity;
                // A closing screen or missing film starts no player.
                if (film == null || a.isFinishing()) return;
                FilmProgressEntity progress = (FilmProgressEntity) result;
                // url wins over streamUrl when both are set.
                String url = !TextUtils.isEmpty(film.url) ? film.url : film.streamUrl;
                Intent player = new Intent(a, VideoPlayerActivity.class);
                player.putExtra("filmId", film.localId);
                player.putExtra("filmName", a.title);
                player.putExtra("videoUrl", url);
                player.putExtra("posterUrl", a.coverUrl);
                player.putExtra("backdropUrl", a.fallbackImageUrl);
                player.putExtra("userId", a.userId);
                player.putExtra("playlistId", a.playlistId);
                StringTriple credentials = a.credentials;
                if (credentials != null) {
                    player.putExtra("serverUrl", credentials.first);
                    player.putExtra("username", credentials.second);
                    player.putExtra("password", credentials.third);
                }
                // Example: progress 120000, not watched, gives should_resume true and
                // start_position 120000. A watched film, zero progress or a null progress starts
                // at 0.
                boolean resume = progress != null && !progress.isWatched() && progress.getProgress() > 0L;
                player.putExtra("should_resume", resume);
                player.putExtra("start_position", resume ? progress.getProgress() : 0L);
                // The player's result comes back to onActivityResult under request code 1001.
                a.startActivityForResult(player, 1001);
                return;
            }
            default:
                // Unchecked cast: a result that is not a FilmProgressEntity throws here.
                a.updateWatchProgress((FilmProgressEntity) result);
        }
    }
}
