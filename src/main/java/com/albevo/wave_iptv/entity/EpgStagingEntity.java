/*
 * Room row of epg_staging holding one guide entry as raw text, with start and stop kept as
 * strings, plus its duration in minutes and a start position.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the epg_staging table.
 */
@Entity(tableName = "epg_staging")
public class EpgStagingEntity {

    @PrimaryKey(autoGenerate = true) public long id;
    /**
     * A boxed Long, so playlistId and sourceId can be stored as null.
     */
    public Long playlistId;
    public Long sourceId;
    public String channel;
    public String displayName;
    public String title;
    public String desc;
    public String icon;
    public String start;
    public String stop;
    public boolean isEmpty;
    public int durationMinutes;
    public int startPosition;

    public EpgStagingEntity() {
    }

}
