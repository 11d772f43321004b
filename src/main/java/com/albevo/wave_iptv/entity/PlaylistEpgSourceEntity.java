/*
 * Room table row for one EPG source URL attached to a user's playlist, with an ordering priority,
 * an enabled flag, a label and created/updated timestamps.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the playlist_epg_source table.
 */
@Entity(tableName = "playlist_epg_source")
public class PlaylistEpgSourceEntity {

    /**
     * Leave sourceId at 0 before insert so that Room generates a new id.
     */
    @PrimaryKey(autoGenerate = true) public long sourceId;
    public long userId;
    public long playlistId;
    public String url;
    public int priority;
    public boolean enabled;
    public String label;
    public long createdAt;
    public long updatedAt;

    public PlaylistEpgSourceEntity() {
    }

}
