/*
 * Room entity holding one guide programme of the epg table; several fields map to columns of other
 * names, and isValid tells whether a row carries the channel, start and stop it needs.
 */
package com.albevo.wave_iptv;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the epg table.
 */
@Entity(tableName = "epg")
public class EPGEntity {

    /**
     * Room assigns the key on insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true) public long id;
    public Long playlistId;
    public Long sourceId;
    @ColumnInfo(name = "channel") public String epgChannelId;
    @ColumnInfo(name = "displayName") public String channelName;
    public String title;
    @ColumnInfo(name = "desc") public String description;
    public String icon;
    public String start;
    public String stop;
    @ColumnInfo(name = "isEmpty") public boolean empty;
    public int durationMinutes;
    public int startPosition;
    /**
     * Not stored by Room, so it is null on every row read back from the database.
     */
    @androidx.room.Ignore public Long startTimestamp;

    public EPGEntity() {
    }

    /** A programme is kept only with its channel, start and stop. */
    public boolean isValid() {
        // Only null is rejected; empty strings still pass.
        return epgChannelId != null && start != null && stop != null;
    }

}
