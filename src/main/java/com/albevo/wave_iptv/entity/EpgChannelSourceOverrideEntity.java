/*
 * Room row of epg_channel_source_override tying a local channel in a user's playlist to a
 * preferred guide source id, with a strictMode flag. Its key is a generated overrideId, not the
 * channel.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the epg_channel_source_override table.
 */
@Entity(tableName = "epg_channel_source_override")
public class EpgChannelSourceOverrideEntity {

    @PrimaryKey(autoGenerate = true) public long overrideId;
    public long userId;
    public long playlistId;
    public int localChannelId;
    public long preferredSourceId;
    public boolean strictMode;
    public long updatedAt;

    public EpgChannelSourceOverrideEntity() {
    }

}
