/*
 * Room table row for one viewing of a piece of content by a user in a playlist. It holds when it
 * was watched, how much was watched out of the total, a finished flag, and an update time with
 * deleted and dirty flags. Callers create it empty and fill it through the setters.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the watch_history table.
 */
@Entity(tableName = "watch_history")
public class WatchHistoryEntity {

    /**
     * Generated by Room on insert, so each viewing becomes a new row unless an existing id is
     * reused.
     */
    @PrimaryKey(autoGenerate = true) public long id;
    public long userId;
    public long playlistId;
    public String contentType;
    public String contentId;
    public long watchedAt;
    /**
     * durationWatched and totalDuration are stored as given; nothing here checks that the first is
     * within the second.
     */
    public long durationWatched;
    public long totalDuration;
    public boolean isFinished;
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    /**
     * Room builds rows with this constructor; updatedAt, isDeleted and dirty have no setters and
     * are written directly as public fields.
     */
    public WatchHistoryEntity() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setWatchedAt(long watchedAt) {
        this.watchedAt = watchedAt;
    }

    public void setDurationWatched(long durationWatched) {
        this.durationWatched = durationWatched;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Sets the isFinished field; nothing here derives it from the durations.
     */
    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

}
