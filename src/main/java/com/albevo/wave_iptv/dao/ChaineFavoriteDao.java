/*
 * Declares storage operations for favourite live channels, keyed by channel id, user and playlist.
 * Default methods sit over a smaller set of abstract queries, so callers can use several names for
 * the same lookup, count, reorder or removal. The defaults hold no state. Each forwards its
 * arguments to one abstract method, sometimes in a different order than its own parameter list, so
 * the position of each long in the call decides what the implementation receives. deleteFavorite
 * and removeFavorite both end in updateFavoriteState, stamped with System.currentTimeMillis().
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;

import java.util.ArrayList;

public interface ChaineFavoriteDao {

    default void updatePosition(int channelId, int position, long playlistId, long userId) {
        updateDisplayOrder(channelId, position, playlistId, userId);
    }

    default void deleteByPlaylist(long playlistId, long userId) {
        deleteAllForPlaylist(userId, playlistId);
    }

    boolean isFavorite(int channelId, long userId, long playlistId);

    default ArrayList getFavoritesForUser(long userId, long playlistId) {
        return getAllFavorites(userId, playlistId);
    }

    void insertFavorite(ChaineFavoriteEntity favorite);

    default ArrayList getRecentFavorites(int limit, long playlistId, long userId) {
        // Reorders the ids to user then playlist, as getTopFavoriteChannels declares them. The
        // limit passes through unchanged and caps the returned channels.
        return getTopFavoriteChannels(limit, userId, playlistId);
    }

    default void deleteFavorite(int channelId, long playlistId, long userId) {
        // The timestamp is wall-clock epoch milliseconds taken at call time, so two calls made
        // apart record different updatedAt values. The ids are reordered to user, playlist, then
        // channel.
        updateFavoriteState(userId, playlistId, channelId, System.currentTimeMillis());
    }

    ArrayList getAllFavorites(long userId, long playlistId);

    ChaineFavoriteEntity findFavorite(int channelId, long userId, long playlistId);

    default ArrayList getFavoritesByPlaylistAndUser(long playlistId, long userId) {
        return getFavoriteChannels(userId, playlistId);
    }

    default int countFavorites(long playlistId, long userId) {
        return countFavoriteChannels(playlistId, userId);
    }

    default ArrayList getVisibleFavorites(long playlistId, long userId) {
        return getVisibleFavoriteChannels(userId, playlistId);
    }

    default ArrayList getFavoritesOrdered(long playlistId, long userId) {
        return getFavoriteChannels(userId, playlistId);
    }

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
        // deleteFavorite declares playlist before user, so the two ids are swapped here to match.
        // The call then reaches updateFavoriteState with the current time.
        deleteFavorite(channelId, playlistId, userId);
    }

    // Queries its implementation runs under these names.
    void deleteAllForPlaylist(long userId, long playlistId);
    void updateFavoriteState(long userId, long playlistId, int chaineId, long updatedAt);
}
