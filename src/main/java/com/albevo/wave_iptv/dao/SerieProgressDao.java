/*
 * Keeps a series' progress per playlist and user. It offers save, upsert, two lookups by series
 * id, a delete by series id, and a playlist-wide delete that takes no user id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieProgressEntity;

public interface SerieProgressDao {

    void saveProgress(SerieProgressEntity progress);

    void deleteByPlaylist(long playlistId);

    SerieProgressEntity findProgress(int seriesId, long playlistId, long userId);

    void deleteProgress(int seriesId, long playlistId, long userId);

    SerieProgressEntity getSerieProgress(int seriesId, long playlistId, long userId);

    void upsertSerieProgress(SerieProgressEntity progress);
}
