/*
 * Room table row marking a series as a favourite of a user within one playlist, with the date it
 * was added, an update time and deleted and dirty flags.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import java.util.Date;

/**
 * Row of the serie_favorites table.
 */
@Entity(tableName = "serie_favorites", primaryKeys = {"userId", "playlistId", "serieId"})
public class SerieFavoriteEntity {

    // These three fields together form the primary key, so a series has at most one favourite row
    // per user and playlist.
    public long userId;
    public long playlistId;
    public int serieId;
    public Date addedDate;
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    public SerieFavoriteEntity() {
    }

    // Ignored by Room; addedDate stays null and updatedAt, isDeleted and dirty stay 0 or false.
    @androidx.room.Ignore
    public SerieFavoriteEntity(long userId, long playlistId, int serieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
    }


    public long getPlaylistId() {
        return playlistId;
    }

    public int getSerieId() {
        return serieId;
    }
}
