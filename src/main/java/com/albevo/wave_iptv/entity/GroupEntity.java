/*
 * Room row of groups describing one category of a playlist: its original name, an optional custom
 * name, a type, a display position, a visibility flag, a custom flag and an accent color. The
 * order field is stored in the displayOrder column. getName chooses the name to show from the two
 * name fields. userId is a boxed Long, so a group can be stored with no user.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.Date;

/**
 * Row of the groups table.
 */
@Entity(tableName = "groups")
public class GroupEntity {

    @PrimaryKey(autoGenerate = true) public long id;
    public long playlistId;
    public String categoryId;
    public String originalName;
    public String customName;
    public String type;
    /**
     * The column is named displayOrder, so queries have to use that name rather than order.
     */
    @ColumnInfo(name = "displayOrder") public int order;
    public Date addedOn;
    public boolean isVisible;
    public Long userId;
    public boolean isCustom;
    public String accentColor;

    public GroupEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setAddedOn(Date addedOn) {
        this.addedOn = addedOn;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }


    /** Position of the group in its list (displayOrder). */
    public int getGroupOrder() {
        // Returns the same field as getOrder.
        return order;
    }

    /** Name shown for the group: the custom name when set, else the original one. */
    public String getName() {
        // An empty custom name counts as unset: with customName "" and originalName "Sports" the
        // result is "Sports". A name of only spaces is not empty, so it is returned as it is. If
        // both names are null, the result is null.
        return customName != null && !customName.isEmpty() ? customName : originalName;
    }
}
