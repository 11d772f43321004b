/*
 * Room row of episode_progress keyed by user, playlist and a text episode id. It stores the
 * playback position and duration, a watched flag and the last watched date, plus the sync fields
 * updatedAt, isDeleted and dirty. The setters let a caller change a loaded row before saving it
 * back.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import java.util.Date;

/**
 * Row of the episode_progress table.
 */
@Entity(tableName = "episode_progress", primaryKeys = {"userId", "playlistId", "episodeId"})
public class EpisodeProgressEntity {

    public long userId;
    public long playlistId;
    public String episodeId;
    public long progress;
    public long duration;
    public boolean isWatched;
    public Date lastWatchedDate;
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    public EpisodeProgressEntity() {
    }

    /** A point saved now: it carries the date it was watched (the series screen resumes the latest). */
    @androidx.room.Ignore
    public EpisodeProgressEntity(long userId, long playlistId, String episodeId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.episodeId = episodeId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
        // Rows built here take the instant of construction; rows that Room loads keep their stored
        // date instead, because Room uses the empty constructor.
        this.lastWatchedDate = new Date();
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isWatched() {
        return isWatched;
    }

    // Only flips the flag; progress and duration are left as they are.
    public void setWatched(boolean isWatched) {
        this.isWatched = isWatched;
    }

    public void setLastWatchedDate(Date lastWatchedDate) {
        this.lastWatchedDate = lastWatchedDate;
    }

}
