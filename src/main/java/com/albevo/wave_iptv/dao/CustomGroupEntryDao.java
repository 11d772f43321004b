package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import java.util.ArrayList;
import java.util.List;

public interface CustomGroupEntryDao {

    /**
     * The type is an int here but a String in countByKeys and getEntriesByType, and it comes
     * before the group id.
     */
    void deleteByType(int type, long groupId);

    int countByPlaylist(long playlistId);

    int countByKeys(long groupId, long playlistId, String type, List channelIds);

    ArrayList getEntriesByType(long groupId, long playlistId, String type);

    int countForUser(long groupId, long userId);

    void updateEntryName(long id, long groupId, long userId, String newEntryId);

    /**
     * Unlike the count and list queries by group, this lookup needs both the playlist id and the
     * user id.
     */
    CustomGroupEntryEntity findEntry(long groupId, long playlistId, long userId, String channelKey);

    void deleteEntries(ArrayList entries);

    void deleteByGroup(long groupId);

    ArrayList getEntriesByGroup(long groupId);

    int countByGroup(long groupId);

    long insertEntry(CustomGroupEntryEntity customGroupEntry);

    int countPlaylistsInGroup(long groupId);

    int deleteEntries(long groupId, long playlistId, String contentType, List<Long> contentIds);

    ArrayList<Long> getContentIds(long userId, long playlistId, String contentType);

    int countLiveEntries(long groupId, long userId);

    ArrayList<CustomGroupEntryEntity> getEntries(long groupId);

    int countEntries(long groupId);

    // Name some callers use for the query above.
    default ArrayList<CustomGroupEntryEntity> getEntriesForGroup(long groupId) {
        return getEntries(groupId);
    }
}
