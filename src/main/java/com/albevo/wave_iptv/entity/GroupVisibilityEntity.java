/*
 * Room row of group_visibility keyed by playlist and group only. userId is outside the key, so two
 * users cannot keep separate rows for the same group of a playlist.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Row of the group_visibility table.
 */
@Entity(tableName = "group_visibility", primaryKeys = {"playlistId", "groupId"})
public class GroupVisibilityEntity {

    public long playlistId;
    public long groupId;
    public boolean isVisible;
    public Long userId;

    public GroupVisibilityEntity() {
    }

    // This constructor leaves userId null.
    @androidx.room.Ignore
    public GroupVisibilityEntity(long playlistId, long groupId, boolean isVisible) {
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.isVisible = isVisible;
    }

}
