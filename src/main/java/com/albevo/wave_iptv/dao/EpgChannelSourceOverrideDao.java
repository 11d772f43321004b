/*
 * Holds per-channel overrides of the guide source for a user's playlist: a lookup, an insert and a
 * delete by channel, plus bulk removals for a whole playlist. The bulk defaults forward to
 * deleteStale and deleteForPlaylist, which declare user before playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;

import java.util.ArrayList;

public interface EpgChannelSourceOverrideDao {

    void deleteOverride(int channelId, long playlistId, long userId);

    EpgChannelSourceOverrideEntity findOverride(int channelId, long playlistId, long userId);

    default void clearOverrides(long playlistId, long userId) {
        deleteStale(playlistId, userId);
    }

    default void deleteByPlaylist(long playlistId, long userId) {
        deleteForPlaylist(playlistId, userId);
    }

    ArrayList getOverrides(long playlistId, long userId);

    long insertOverride(EpgChannelSourceOverrideEntity override);

    // Queries its implementation runs under these names.
    void deleteStale(long userId, long playlistId);
    void deleteForPlaylist(long userId, long playlistId);

    // Name EpgSyncTask uses for the orphan cleanup above.
    default void deleteByPlaylist3(long userId, long playlistId) {
        deleteForPlaylist(userId, playlistId);
    }
}
