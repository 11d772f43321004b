package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;

import java.util.ArrayList;

/**
 * Favourite channels. Every method here takes a playlist id and a user id, besides the channel id
 * where one applies.
 */
public interface ChaineFavoriteDao {

    void updatePosition(int channelId, int position, long playlistId, long userId);

    void deleteByPlaylist(long playlistId, long userId);

    boolean isFavorite(int channelId, long playlistId, long userId);

    ArrayList getFavoritesForUser(long playlistId, long userId);

    void insertFavorite(ChaineFavoriteEntity favorite);

    /**
     * The limit comes first here, ahead of playlist and user, unlike the other list queries.
     */
    ArrayList getRecentFavorites(int limit, long playlistId, long userId);

    void deleteFavorite(int channelId, long playlistId, long userId);

    ArrayList getAllFavorites(long playlistId, long userId);

    ChaineFavoriteEntity findFavorite(int channelId, long playlistId, long userId);

    ArrayList getFavoritesByPlaylistAndUser(long playlistId, long userId);

    int countFavorites(long playlistId, long userId);

    ArrayList getVisibleFavorites(long playlistId, long userId);

    ArrayList getFavoritesOrdered(long playlistId, long userId);

    ArrayList<ChaineFavoriteEntity> getDirtyFavorites(long userId, long playlistId);

    int countFavoriteChannels(long userId, long playlistId);

    ArrayList<Integer> getFavoriteIds(long userId, long playlistId);

    ArrayList<ChaineTVEntity> getFavoriteChannels(long userId, long playlistId);

    ArrayList<ChaineTVEntity> getTopFavoriteChannels(int limit, long userId, long playlistId);

    ArrayList<ChaineTVEntity> getVisibleFavoriteChannels(long userId, long playlistId);

    void updateDisplayOrder(int channelId, int displayOrder, long userId, long playlistId);

    // Names some callers use for the queries above.
    default int getFavoriteCount(long userId, long playlistId) {
        return countFavoriteChannels(userId, playlistId);
    }

    default void updateFavoritePosition(int channelId, int position, long userId, long playlistId) {
        updateDisplayOrder(channelId, position, userId, playlistId);
    }

    default void removeFavorite(int channelId, long userId, long playlistId) {
        deleteFavorite(channelId, playlistId, userId);
    }
}
