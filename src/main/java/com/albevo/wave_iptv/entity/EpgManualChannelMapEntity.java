/*
 * Room row of epg_manual_channel_map linking a guide source's channel id, kept as text, to a
 * numeric local channel in a user's playlist, with a locked flag. Rows are keyed by a generated
 * mapId.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the epg_manual_channel_map table.
 */
@Entity(tableName = "epg_manual_channel_map")
public class EpgManualChannelMapEntity {

    @PrimaryKey(autoGenerate = true) public long mapId;
    public long userId;
    public long playlistId;
    public long sourceId;
    public String sourceChannelId;
    public int localChannelId;
    public boolean locked;
    public long updatedAt;

    public EpgManualChannelMapEntity() {
    }

}
