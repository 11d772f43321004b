/*
 * Room row of film_progress keyed by user, playlist and a numeric film id, holding the position,
 * duration, watched flag and last watched date. Unlike the episode row, it has no sync fields and
 * no setters.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import java.util.Date;

/**
 * Row of the film_progress table.
 */
@Entity(tableName = "film_progress", primaryKeys = {"userId", "playlistId", "filmId"})
public class FilmProgressEntity {

    public long userId;
    public long playlistId;
    public int filmId;
    public long progress;
    public long duration;
    public boolean isWatched;
    public Date lastWatchedDate;

    public FilmProgressEntity() {
    }

    // Unlike the episode constructor, this one leaves lastWatchedDate null; a date has to be set
    // on the field directly.
    @androidx.room.Ignore
    public FilmProgressEntity(long userId, long playlistId, int filmId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
    }

    public int getFilmId() {
        return filmId;
    }

    public long getProgress() {
        return progress;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isWatched() {
        return isWatched;
    }

}
