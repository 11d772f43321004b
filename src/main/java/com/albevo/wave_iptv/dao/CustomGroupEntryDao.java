/*
 * Stores membership rows that tie a content item, given by type and id, to a group and playlist.
 * Abstract queries are paired with default aliases that forward to them. Several defaults route to
 * methods of another name and parameter shape, so the forwarding call, not the alias name, decides
 * what runs. countOriginalEntries is the only default that computes anything itself: it loads all
 * rows of a group and counts distinct type and id pairs in memory.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import java.util.ArrayList;
import java.util.List;

public interface CustomGroupEntryDao {

    default void deleteByType(int type, long groupId) {
        updatePosition(type, groupId);
    }

    default int countByPlaylist(long playlistId) {
        return countPlaylistsInGroup(playlistId);
    }

    default int countByKeys(long groupId, long playlistId, String type, List channelIds) {
        // Callers must pass Long ids. The cast is unchecked, so a list of another element type
        // compiles and only fails when the implementation reads an element as Long.
        return deleteEntries(groupId, playlistId, type, (List<Long>) channelIds);
    }

    default ArrayList getEntriesByType(long groupId, long playlistId, String type) {
        return getContentIds(groupId, playlistId, type);
    }

    int countForUser(long groupId, long userId);

    default void updateEntryName(long id, long groupId, long userId, String newEntryId) {
        deleteEntry(id, groupId, userId, newEntryId);
    }

    CustomGroupEntryEntity findEntry(long groupId, long playlistId, long userId, String channelKey);

    default void deleteEntries(ArrayList entries) {
        insertAll(entries);
    }

    void deleteByGroup(long groupId);

    default ArrayList getEntriesByGroup(long groupId) {
        return getEntries(groupId);
    }

    default int countByGroup(long groupId) {
        return countEntries(groupId);
    }

    long insertEntry(CustomGroupEntryEntity customGroupEntry);

    int countPlaylistsInGroup(long groupId);

    int deleteEntries(long groupId, long playlistId, String contentType, List<Long> contentIds);

    ArrayList<Long> getContentIds(long userId, long playlistId, String contentType);

    ArrayList<CustomGroupEntryEntity> getEntries(long groupId);

    int countEntries(long groupId);

    // Name some callers use for the query above.
    default ArrayList<CustomGroupEntryEntity> getEntriesForGroup(long groupId) {
        return getEntries(groupId);
    }

    // Queries its implementation runs under these names.
    void updatePosition(int position, long id);
    void deleteEntry(long groupId, long contentId, long playlistId, String contentType);
    void insertAll(ArrayList<?> entities);

    // Number of entries of the group.
    default int countCustomEntries(long groupId) {
        return countEntries(groupId);
    }

    // Number of distinct content items of the group (same type and id counted once across playlists).
    default int countOriginalEntries(long groupId) {
        // Keys join type and id with a colon. Two rows with type T and id 12 in different
        // playlists both give "T:12" and count once. A null contentType becomes the text "null"
        // through string concatenation, and an empty group gives 0.
        java.util.HashSet<String> keys = new java.util.HashSet<>();
        for (CustomGroupEntryEntity entry : getEntries(groupId)) {
            keys.add(entry.contentType + ":" + entry.contentId);
        }
        return keys.size();
    }
}
