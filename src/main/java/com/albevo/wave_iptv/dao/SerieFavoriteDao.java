package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import java.util.ArrayList;

/**
 * Favourite series, keyed by series, playlist and user id together.
 */
public interface SerieFavoriteDao {

    ArrayList getFavoritesForUser(long playlistId, long userId);

    void insertFavorite(SerieFavoriteEntity favorite);

    void deleteFavorite(int seriesId, long playlistId, long userId);

    ArrayList getAllFavorites(long playlistId, long userId);

    SerieFavoriteEntity findFavorite(int seriesId, long playlistId, long userId);

    ArrayList getFavoritesByPlaylistAndUser(long playlistId, long userId);

    void deleteByPlaylist(long playlistId, long userId);

    boolean isFavorite(int seriesId, long playlistId, long userId);

    /**
     * Takes no limit, unlike the channel favourites query of the same name.
     */
    ArrayList getRecentFavorites(long playlistId, long userId);
}
