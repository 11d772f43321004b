/*
 * Builds the actor's playlist content on the calling thread: one TMDB request, then database reads
 * for each playlist. The credit ids come back as two lists, movies first and shows second. Films
 * are matched by a DAO query on the movie id list. Series are matched by scanning every series of
 * the playlist and testing its trimmed TMDB id against a set. Within each playlist, films come
 * before series.
 */
package app.lookup;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.tmdb.TmdbApi;
import app.ui.SearchResult;
import app.util.TextNormalizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

/**
 * The films and series of the user's playlists that an actor appears in: the actor's TMDB
 * credits matched by TMDB id against each target playlist, as search results (films first).
 */
public final class ActorContentSupplier implements Supplier<List<SearchResult>> {
    public final AppCacheManager repository;
    public final String actorId;
    public final String language;
    public final long userId;
    public final List<Long> playlistIds;

    public ActorContentSupplier(AppCacheManager repository, String actorId, String language, long userId, List<Long> playlistIds) {
        this.repository = repository;
        this.actorId = actorId;
        this.language = language;
        this.userId = userId;
        this.playlistIds = playlistIds;
    }

    @Override
    public List<SearchResult> get() {
        List<List<String>> ids = TmdbApi.fetchPersonCreditIds(actorId, language);
        ArrayList<String> movieIds = new ArrayList<>(ids.get(0));
        HashSet<String> showIds = new HashSet<>(ids.get(1));
        ArrayList<Object> rows = new ArrayList<>();
        // This check comes after the TMDB call, so the request is still made when there is no
        // database.
        if (repository.database == null) return new ArrayList<>();
        for (Long playlistId : playlistIds) {
            // Skips null, zero and negative ids; for example, the list [0, 5] reads playlist 5
            // only.
            if (playlistId == null || playlistId <= 0L) continue;
            if (!movieIds.isEmpty()) {
                List<FilmEntity> films = repository.database.getFilmDao().listByIdsFiltered(userId, playlistId, movieIds);
                if (films != null) rows.addAll(films);
            }
            if (!showIds.isEmpty()) {
                for (SerieEntity serie : repository.database.getSerieDao().getSeriesForAdmin(userId, playlistId)) {
                    if (serie != null && serie.tmdbId != null && showIds.contains(serie.tmdbId.trim())) rows.add(serie);
                }
            }
        }
        return TextNormalizer.toResults(rows);
    }
}
