/*
 * Links local playlists to remote playlist ids. It offers a lookup by remote id, two lookups by
 * local playlist id, the mappings of a user, and insert, update, upsert and delete by local
 * playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.ArrayList;

public interface PlaylistSyncMappingDao {

    PlaylistSyncMappingEntity findByRemoteId(String remotePlaylistId);

    ArrayList<PlaylistSyncMappingEntity> getMappings(long userId);

    void insertMapping(PlaylistSyncMappingEntity mapping);

    void deleteByPlaylist(long localPlaylistId);

    PlaylistSyncMappingEntity findByPlaylist(long localPlaylistId);

    void updateMapping(PlaylistSyncMappingEntity mapping);

    PlaylistSyncMappingEntity getMappingForPlaylist(long localPlaylistId);

    void upsert(PlaylistSyncMappingEntity mapping);
}
