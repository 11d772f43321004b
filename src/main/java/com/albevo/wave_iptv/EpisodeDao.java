package com.albevo.wave_iptv;

import java.util.ArrayList;

/**
 * Episode lookups keyed by playlist id, film id and URL. listBySeason takes its playlist id as a
 * String, unlike every other method here.
 */
public interface EpisodeDao {

    ArrayList<EpisodeEntity> listBySeries(String seriesKey);

    ArrayList<EpisodeEntity> listByFilmAndUrl(long playlistId, long filmId, String url);

    ArrayList<EpisodeEntity> listByUrl(String url);

    ArrayList<EpisodeEntity> listBySeason(int season, String playlistId);

    EpisodeEntity findEpisode(int seasonNumber, int episodeNumber, long playlistId, long filmId, String url);

    EpisodeEntity findFirstByFilm(long playlistId, long filmId, String url);

    EpisodeEntity findLastByFilm(long playlistId, long filmId, String url);

    EpisodeEntity findByFilmAndUrl(long playlistId, long filmId, String url);

    EpisodeEntity findByKey(String sourceKey);

    void updateUrl(long playlistId, long filmId, String url);

    void deleteBySeries(String seriesKey);

    void deleteByUrl(String url);

    void deleteByFilm(long playlistId, long filmId);

    void insertAll(ArrayList<EpisodeEntity> episodes);

    void updateAll(ArrayList<EpisodeEntity> episodes);

    void upsert(EpisodeEntity episode);

    EpisodeEntity findFirstBySeries(long userId, long playlistId, String urlSerie);
}
