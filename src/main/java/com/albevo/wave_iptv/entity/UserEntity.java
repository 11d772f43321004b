/*
 * Room table row for a user profile: a generated id, a name, an avatar string, and creation and
 * last-activity dates stored under snake_case column names.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.Date;

/**
 * Row of the users table.
 */
@Entity(tableName = "users")
public class UserEntity {

    /**
     * Room assigns the id on insert when it is 0; setUserId lets callers put the generated id back
     * on the object.
     */
    @PrimaryKey(autoGenerate = true) public long userId;
    public String name;
    public String avatar;
    /**
     * Only these two columns are renamed; the other columns keep their field names. Date values
     * need a type converter on the database.
     */
    @ColumnInfo(name = "created_at") public Date createdAt;
    @ColumnInfo(name = "last_active_at") public Date lastActiveAt;

    public UserEntity() {
    }

    /**
     * Ignored by Room; both dates stay null and userId stays 0 until the row is inserted.
     */
    @androidx.room.Ignore
    public UserEntity(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
