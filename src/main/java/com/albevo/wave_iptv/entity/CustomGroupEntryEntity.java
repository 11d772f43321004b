/*
 * Room row of custom_group_entries linking one item, given by content type and numeric id, to a
 * group for a user and playlist, with its add time and position.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.Date;

/**
 * Row of the custom_group_entries table.
 */
@Entity(tableName = "custom_group_entries")
public class CustomGroupEntryEntity {

    /**
     * Zero before insert lets Room generate the id.
     */
    @PrimaryKey(autoGenerate = true) public long id;
    public long groupId;
    public String contentType;
    public long contentId;
    public long playlistId;
    public long userId;
    public Date addedAt;
    public int position;

    public CustomGroupEntryEntity() {
    }

}
