/*
 * Room table row that links a local playlist to a remote playlist UUID for a user, with the last
 * sync time and a revision number.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the playlist_sync_mapping table.
 */
@Entity(tableName = "playlist_sync_mapping")
public class PlaylistSyncMappingEntity {

    /**
     * The key is not generated, so each local playlistId can have only one mapping row; the caller
     * must supply the id.
     */
    @PrimaryKey(autoGenerate = false) public long playlistId;
    public String remotePlaylistUuid;
    public long userId;
    /**
     * Boxed Long, so the column can hold null; the convenience constructor leaves it null.
     */
    public Long lastSyncedAt;
    public long lastRevision;

    public PlaylistSyncMappingEntity() {
    }

    /**
     * Ignored by Room, which builds rows through the no-argument constructor instead.
     */
    @androidx.room.Ignore
    public PlaylistSyncMappingEntity(long playlistId, String remotePlaylistUuid, long userId) {
        this.playlistId = playlistId;
        this.remotePlaylistUuid = remotePlaylistUuid;
        this.userId = userId;
    }

}
