/*
 * Declares episode reads and writes by series key, film and URL, season or source key, plus
 * default methods that map other names onto them. markPlayed is the one default with its own
 * logic: it looks the episode up by key and writes it back through upsert only when it exists and
 * is not yet watched, so repeat calls cost one read and no write.
 */
package com.albevo.wave_iptv;

import java.util.ArrayList;

public interface EpisodeDao {

    ArrayList<EpisodeEntity> listBySeries(String seriesKey);

    ArrayList<EpisodeEntity> listByFilmAndUrl(long playlistId, long filmId, String url);

    ArrayList<Integer> listByUrl(String serieId);

    ArrayList<EpisodeEntity> listBySeason(int season, String playlistId);

    EpisodeEntity findEpisode(int seasonNumber, int episodeNumber, long playlistId, long filmId, String url);

    EpisodeEntity findFirstByFilm(long playlistId, long filmId, String url);

    EpisodeEntity findLastByFilm(long playlistId, long filmId, String url);

    /**
     * Same result as findFirstByFilm, not findLastByFilm.
     */
    default EpisodeEntity findByFilmAndUrl(long playlistId, long filmId, String url) {
        return findFirstByFilm(playlistId, filmId, url);
    }

    EpisodeEntity findByKey(String sourceKey);

    void updateUrl(long playlistId, long filmId, String url);

    void deleteBySeries(String seriesKey);

    void deleteByUrl(String url);

    void deleteByFilm(long playlistId, long filmId);

    void insertAll(ArrayList<EpisodeEntity> episodes);

    void updateAll(ArrayList<EpisodeEntity> episodes);

    void upsert(EpisodeEntity episode);

    EpisodeEntity findFirstBySeries(long userId, long playlistId, String urlSerie);

    // Names some callers use for the queries above.
    default ArrayList<EpisodeEntity> getEpisodesBySeries(String seriesKey) {
        return listBySeries(seriesKey);
    }

    default ArrayList<Integer> getSeasonNumbers(String serieId) {
        return listByUrl(serieId);
    }

    default ArrayList<EpisodeEntity> listByPlaylist(String seriesKey) {
        return listBySeries(seriesKey);
    }

    default void updateEpisodes(ArrayList<EpisodeEntity> episodes) {
        updateAll(episodes);
    }

    default void upsertEpisodes(ArrayList<EpisodeEntity> episodes) {
        updateAll(episodes);
    }

    // Name the film/episode player uses: the episode (by its id) is marked watched.
    default void markPlayed(String episodeId) {
        EpisodeEntity episode = findByKey(episodeId);
        if (episode != null && !episode.isWatched) {
            episode.isWatched = true;
            upsert(episode);
        }
    }
}
