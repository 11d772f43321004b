/*
 * Manages guide sources attached to a user's playlist. It offers insert, update, a count, full and
 * enabled-only lists, the primary source, and deletes by id or by playlist. Defaults forward to
 * deleteForUserPlaylist, deleteSourceById and getPrimarySource, which declare user before
 * playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.util.ArrayList;

public interface PlaylistEpgSourceDao {

    default void deleteByPlaylist(long playlistId, long userId) {
        deleteForUserPlaylist(playlistId, userId);
    }

    long insertSource(PlaylistEpgSourceEntity source);

    default PlaylistEpgSourceEntity findSource(long sourceId, long playlistId) {
        return getPrimarySource(sourceId, playlistId);
    }

    void updateSource(PlaylistEpgSourceEntity source);

    default void deleteSource(long sourceId) {
        deleteSourceById(sourceId);
    }

    int countSources(long playlistId, long userId);

    ArrayList getSources(long playlistId, long userId);

    ArrayList getEnabledSources(long playlistId, long userId);

    PlaylistEpgSourceEntity getPrimarySource(long userId, long playlistId);

    // Queries its implementation runs under these names.
    void deleteForUserPlaylist(long userId, long playlistId);
    void deleteSourceById(long sourceId);

    // Name EpgSyncTask uses for deleteSourceById.
    default void deleteSources(long sourceId) {
        deleteSourceById(sourceId);
    }
}
