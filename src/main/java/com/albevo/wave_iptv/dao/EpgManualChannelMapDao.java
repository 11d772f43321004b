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

    void clearMappings(long playlistId, long userId);

    void deleteByPlaylist(long playlistId, long userId);
}
