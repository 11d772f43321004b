/*
 * Room table row for a user's reminder about a programme on a channel of a playlist. It holds the
 * programme's UTC window, a channel name and logo for display, the time the reminder fires, and
 * recurring and active flags; a few getters and setters expose the fields other code reads or
 * changes.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.time.LocalDateTime;

/**
 * Row of the reminders table.
 */
@Entity(tableName = "reminders")
public class ReminderEntity {

    /**
     * Generated by Room on insert while the field is 0; getId returns the stored value.
     */
    @PrimaryKey(autoGenerate = true) public long id;
    public long userId;
    public String contentType;
    public String contentId;
    public long playlistId;
    public long channelId;
    public long groupId;
    public boolean isCustomGroupContext;
    public String title;
    /**
     * Start and end are epoch milliseconds in UTC, independent of the device time zone.
     */
    public long programStartUtcMillis;
    public long programEndUtcMillis;
    public String channelName;
    public String channelLogoUrl;
    /**
     * Room cannot store LocalDateTime by itself, so the database needs a type converter for this
     * column.
     */
    public LocalDateTime scheduledAt;
    public boolean isRecurring;
    public String note;
    public boolean isActive;

    public ReminderEntity() {
    }

    public long getId() {
        return id;
    }

    public void setScheduledAt(LocalDateTime scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getContentId() {
        return contentId;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Reads the field of the same name; there is no matching setter.
     */
    public boolean isCustomGroupContext() {
        return isCustomGroupContext;
    }
}
