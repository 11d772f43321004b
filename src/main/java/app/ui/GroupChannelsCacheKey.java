/*
 * Immutable value key that identifies one group's channel list by user, playlist and group id; two
 * keys are equal exactly when all three ids match.
 */
package app.ui;

import app.sync.StringUtils;

public final class GroupChannelsCacheKey {
    public final long groupId;
    public final long playlistId;
    public final long userId;

    /**
     * The constructor takes userId, playlistId and groupId in that order, unlike the field
     * declarations; swapping arguments silently yields a different key.
     */
    public GroupChannelsCacheKey(long userId, long playlistId, long groupId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupChannelsCacheKey)) {
            return false;
        }
        GroupChannelsCacheKey groupChannelsCacheKey = (GroupChannelsCacheKey) obj;
        return this.userId == groupChannelsCacheKey.userId && this.playlistId == groupChannelsCacheKey.playlistId && this.groupId == groupChannelsCacheKey.groupId;
    }

    @Override
    public final int hashCode() {
        // hashCode reads only the three fields that equals compares, so equal keys hash alike as
        // long as mixHash depends only on its arguments.
        return Long.hashCode(this.groupId) + app.sync.StringUtils.mixHash(Long.hashCode(this.userId) * 31, 31, this.playlistId);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GroupChannelsCacheKey(userId=");
        sb.append(this.userId);
        sb.append(", playlistId=");
        sb.append(this.playlistId);
        sb.append(", groupId=");
        return StringUtils.concat(sb, this.groupId, ")");
    }
}
