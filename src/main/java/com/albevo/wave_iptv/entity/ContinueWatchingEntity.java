/*
 * Room row of continue_watching with its own generated id, so nothing here stops one user,
 * playlist and content from having several rows; contentId is text.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the continue_watching table.
 */
@Entity(tableName = "continue_watching")
public class ContinueWatchingEntity {

    /**
     * Left at zero before insert, so Room assigns the id.
     */
    @PrimaryKey(autoGenerate = true) public long id;
    public long userId;
    public long playlistId;
    public String contentType;
    public String contentId;
    public long position;
    public long duration;
    public long lastWatched;

    public ContinueWatchingEntity() {
    }

}
