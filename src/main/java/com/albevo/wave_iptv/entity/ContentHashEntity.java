/*
 * Room row of content_hashes holding a hash string and the date it was last checked. The row is
 * keyed by content type, content id, user and playlist together; ColumnInfo maps the fields to
 * snake_case columns.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import java.util.Date;

/**
 * Row of the content_hashes table.
 */
@Entity(tableName = "content_hashes", primaryKeys = {"content_type", "content_id", "user_id", "playlist_id"})
public class ContentHashEntity {

    // Because the type is part of the key, one content id can hold a separate hash for each
    // content type.
    @ColumnInfo(name = "content_type") public String contentType;
    @ColumnInfo(name = "content_id") public long contentId;
    @ColumnInfo(name = "user_id") public long userId;
    @ColumnInfo(name = "playlist_id") public long playlistId;
    public String hash;
    @ColumnInfo(name = "last_checked") public Date lastChecked;

    public ContentHashEntity() {
    }

}
