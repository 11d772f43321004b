/*
 * Room row of group_locks recording whether one group is locked for a user within a playlist. The
 * user, playlist and group ids together form the key, so each triple holds one lock state.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * Row of the group_locks table.
 */
@Entity(tableName = "group_locks", primaryKeys = {"userId", "playlistId", "groupId"})
public class GroupLockEntity {

    public long userId;
    public long playlistId;
    public long groupId;
    public boolean isLocked;

    public GroupLockEntity() {
    }

    @androidx.room.Ignore
    public GroupLockEntity(long userId, long playlistId, long groupId, boolean isLocked) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.isLocked = isLocked;
    }

}
