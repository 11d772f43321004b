/*
 * Stores favourite films per playlist and user, with abstract queries for membership, lists,
 * insert and removal. Favourites can be read as favourite rows, which getFavoriteIds reduces to
 * movie ids, or as the films themselves through getFavoriteItems. Parameter order varies: most
 * members take playlist then user, while getFavoriteMovies, removeFavorite, getFavoriteIds and
 * getFavoriteItems take user first.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

import java.util.ArrayList;

public interface MovieFavoriteDao {

    ArrayList getFavoritesForUser(long playlistId, long userId);

    void deleteFavorite(int movieId, long playlistId, long userId);

    ArrayList getAllFavorites(long playlistId, long userId);

    MovieFavoriteEntity findFavorite(int movieId, long playlistId, long userId);

    void insertFavorite(MovieFavoriteEntity favorite);

    ArrayList getFavoritesByPlaylistAndUser(long playlistId, long userId);

    void deleteByPlaylist(long playlistId, long userId);

    boolean isFavorite(int movieId, long playlistId, long userId);

    ArrayList getRecentFavorites(long playlistId, long userId);

    ArrayList getFavorites(long playlistId, long userId);

    ArrayList getFavoriteMovies(long userId, long playlistId);

    void removeFavorite(int movieId, long userId, long playlistId);

    /** Ids of the profile's favourite films in the playlist. */
    default ArrayList<Integer> getFavoriteIds(long userId, long playlistId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Each element is cast to MovieFavoriteEntity, so the raw list must hold only those rows
        // or the loop throws ClassCastException. The ids keep the list's order: rows for films 7
        // then 3 give [7, 3].
        for (Object favorite : getFavoritesForUser(userId, playlistId)) {
            ids.add(((com.albevo.wave_iptv.entity.MovieFavoriteEntity) favorite).movieId);
        }
        return ids;
    }

    /** The favourite films themselves (not the favourite rows), for the films screen's Favourites list. */
    ArrayList getFavoriteItems(long userId, long playlistId);
}
