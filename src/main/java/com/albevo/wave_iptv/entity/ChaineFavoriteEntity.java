/*
 * Room row of chaine_favorites holding one favorite channel for a user and playlist. The user,
 * playlist and channel ids together form the composite key, so one such triple names at most one
 * row.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import java.util.Date;

/**
 * Row of the chaine_favorites table.
 */
@Entity(tableName = "chaine_favorites", primaryKeys = {"userId", "playlistId", "chaineId"})
public class ChaineFavoriteEntity {

    public long userId;
    public long playlistId;
    public int chaineId;
    public Date addedDate;
    public Integer displayOrder;
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    public ChaineFavoriteEntity() {
    }

    // Room ignores this constructor and builds rows through the empty one; this constructor leaves
    // addedDate and displayOrder null, updatedAt zero and both flags false.
    @androidx.room.Ignore
    public ChaineFavoriteEntity(long userId, long playlistId, int chaineId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.chaineId = chaineId;
    }

}
