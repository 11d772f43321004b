/*
 * Stores favourite series per playlist and user, in the same shape as the film favourites. It
 * offers membership checks, lists, insert, upsert and several removals, plus getFavoriteIds, which
 * reduces favourite rows to series ids, and getFavoriteItems, which returns the series themselves.
 * Most members take playlist before user, while getFavoriteMovies, removeFavorite, delete,
 * getFavoriteIds and getFavoriteItems take user first.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import java.util.ArrayList;

public interface SerieFavoriteDao {

    ArrayList getFavoritesForUser(long playlistId, long userId);

    void insertFavorite(SerieFavoriteEntity favorite);

    void deleteFavorite(int seriesId, long playlistId, long userId);

    ArrayList getAllFavorites(long playlistId, long userId);

    SerieFavoriteEntity findSerieFavorite(int seriesId, long playlistId, long userId);

    ArrayList getFavoritesByPlaylistAndUser(long playlistId, long userId);

    void deleteByPlaylist(long playlistId, long userId);

    boolean isFavorite(int seriesId, long playlistId, long userId);

    ArrayList getRecentFavorites(long playlistId, long userId);

    ArrayList getFavorites(long playlistId, long userId);

    ArrayList getFavoriteMovies(long userId, long playlistId);

    void removeFavorite(int seriesId, long userId, long playlistId);

    void delete(int seriesId, long userId, long playlistId);

    void upsert(SerieFavoriteEntity favorite);

    /** Ids of the profile's favourite series in the playlist. */
    default ArrayList<Integer> getFavoriteIds(long userId, long playlistId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Casts each element to SerieFavoriteEntity and reads serieId, so a list holding other
        // types fails with ClassCastException. An empty source list gives an empty result, and a
        // null one throws in the loop.
        for (Object favorite : getFavoritesForUser(userId, playlistId)) {
            ids.add(((com.albevo.wave_iptv.entity.SerieFavoriteEntity) favorite).serieId);
        }
        return ids;
    }

    /** The favourite series themselves (not the favourite rows), for the films screen's Favourites list. */
    ArrayList getFavoriteItems(long userId, long playlistId);
}
