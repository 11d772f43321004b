/*
 * Room row of movie_favorites keyed by user, playlist and a numeric movie id, with an added date
 * and the sync fields updatedAt, isDeleted and dirty.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import java.util.Date;

/**
 * Row of the movie_favorites table.
 */
@Entity(tableName = "movie_favorites", primaryKeys = {"userId", "playlistId", "movieId"})
public class MovieFavoriteEntity {

    public long userId;
    public long playlistId;
    public int movieId;
    public Date addedDate;
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    public MovieFavoriteEntity() {
    }

    // Room ignores this constructor; it leaves addedDate null, updatedAt zero and both flags
    // false, so callers set these on the fields when they need them.
    @androidx.room.Ignore
    public MovieFavoriteEntity(long userId, long playlistId, int movieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.movieId = movieId;
    }


    public long getPlaylistId() {
        return playlistId;
    }

    public int getMovieId() {
        return movieId;
    }
}
