/*
 * Room table row recording how far a user has got in a series of one playlist: the last season and
 * episode watched, a watched flag and the date of the last viewing. Callers update a loaded row
 * through the setters and save it back.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import java.util.Date;

/**
 * Row of the serie_progress table.
 */
@Entity(tableName = "serie_progress", primaryKeys = {"userId", "playlistId", "serieId"})
public class SerieProgressEntity {

    // userId, playlistId and serieId form the composite primary key, so there is one progress row
    // per user, playlist and series, and a new insert with the same three values targets the same
    // row.
    public long userId;
    public long playlistId;
    public int serieId;
    public int lastSeasonWatched;
    public int lastEpisodeWatched;
    public boolean isWatched;
    public Date lastWatchedDate;

    public SerieProgressEntity() {
    }

    // Ignored by Room, which uses the no-argument constructor; lastWatchedDate stays null until
    // setLastWatchedDate is called.
    @androidx.room.Ignore
    public SerieProgressEntity(long userId, long playlistId, int serieId, int lastSeasonWatched, int lastEpisodeWatched, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
        this.lastSeasonWatched = lastSeasonWatched;
        this.lastEpisodeWatched = lastEpisodeWatched;
        this.isWatched = isWatched;
    }

    public int getLastSeasonWatched() {
        return lastSeasonWatched;
    }

    public void setLastSeasonWatched(int lastSeasonWatched) {
        this.lastSeasonWatched = lastSeasonWatched;
    }

    public int getLastEpisodeWatched() {
        return lastEpisodeWatched;
    }

    public void setLastEpisodeWatched(int lastEpisodeWatched) {
        this.lastEpisodeWatched = lastEpisodeWatched;
    }

    public boolean isWatched() {
        return isWatched;
    }

    // Writes the isWatched field that isWatched() returns.
    public void setWatched(boolean isWatched) {
        this.isWatched = isWatched;
    }

    public void setLastWatchedDate(Date lastWatchedDate) {
        this.lastWatchedDate = lastWatchedDate;
    }

}
