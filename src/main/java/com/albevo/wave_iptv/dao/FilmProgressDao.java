/*
 * Stores a film's playback progress per playlist and user. It offers save, upsert, lookup and
 * delete by movie id, plus a playlist-wide delete that takes no user id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.FilmProgressEntity;

public interface FilmProgressDao {

    void saveProgress(FilmProgressEntity progress);

    void deleteByPlaylist(long playlistId);

    FilmProgressEntity getProgress(int movieId, long playlistId, long userId);

    void deleteProgress(int movieId, long playlistId, long userId);

    void upsert(FilmProgressEntity progress);
}
