/*
 * Room row of playlists owned by a user, holding a name, a type, a server URL, account
 * credentials, an active flag, a display position, dates and a guide URL.
 * normalizeTypeFromCredentials reads username, password and type and writes only type, so it gives
 * a settled result only after all three are set. Calling it earlier can leave a type that later
 * credentials no longer match.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import java.util.Date;

/**
 * Row of the playlists table.
 */
@Entity(tableName = "playlists")
public class PlaylistEntity {

    /**
     * Zero before insert lets Room assign the id.
     */
    @PrimaryKey(autoGenerate = true) public long playlistId;
    public long userOwnerId;
    public String name;
    public String type;
    public String serverUrl;
    public String username;
    public String password;
    public boolean isActive;
    public int displayOrder;
    public Date addedDate;
    public Date lastUpdateDate;
    public String epgUrl;

    public PlaylistEntity() {
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getUserOwnerId() {
        return userOwnerId;
    }

    public void setUserOwnerId(long userOwnerId) {
        this.userOwnerId = userOwnerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public void setEpgUrl(String epgUrl) {
        this.epgUrl = epgUrl;
    }


    /**
     * A playlist with both a username and a password is an account playlist ("id"); one
     * without them and without a type is a plain M3U list.
     */
    public void normalizeTypeFromCredentials() {
        // trim() makes values made only of spaces count as missing: username "bob" with password "
        // " gives no credentials.
        boolean hasCredentials = username != null && !username.trim().isEmpty()
                && password != null && !password.trim().isEmpty();
        // Credentials override any existing type: type "M3U" with username "bob" and password "x"
        // becomes "id".
        if (hasCredentials) {
            type = "id";
        } else if (type == null || type.trim().isEmpty()) {
            type = "M3U";
        }
    }
}
