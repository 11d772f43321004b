package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.ArrayList;

public interface EpgManualChannelMapDao {

    /**
     * Playlist and user come first here, and the source id narrows the delete to one mapping.
     */
    void deleteMapping(long playlistId, long userId, int channelId, long sourceId);

    /**
     * Returns a list, as a channel may be mapped to several sources.
     */
    ArrayList getMappingsForChannel(int channelId, long playlistId, long userId);

    long insertMapping(EpgManualChannelMapEntity mapping);

    ArrayList getMappings(long playlistId, long userId);

    default void clearMappings(long playlistId, long userId) {
        deleteStale(playlistId, userId);
    }

    default void deleteByPlaylist(long playlistId, long userId) {
        deleteForPlaylist(playlistId, userId);
    }

    // Queries its implementation runs under these names.
    void deleteMapping(int channelId, long userId, long playlistId);
    void deleteStale(long userId, long playlistId);
    void deleteForPlaylist(long userId, long playlistId);

    // Names EpgSyncTask uses for the cleanups above.
    default void clearOverrides(long userId, long playlistId) {
        deleteStale(userId, playlistId);
    }

    default void deleteByPlaylist3(long userId, long playlistId) {
        deleteForPlaylist(userId, playlistId);
    }

    /** Manual EPG mappings of one channel of a user's playlist (one per source). */
    default java.util.List<com.albevo.wave_iptv.entity.EpgManualChannelMapEntity> getMappingsByType(int channelId, long userId, long playlistId) {
        // Its implementation (c0_2) takes the user before the playlist, whatever the names above say.
        return getMappingsForChannel(channelId, userId, playlistId);
    }
}
