package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.util.ArrayList;

public interface PlaylistEpgSourceDao {

    void deleteByPlaylist(long playlistId, long userId);

    long insertSource(PlaylistEpgSourceEntity source);

    /**
     * Looked up by source id and playlist id, without a user id.
     */
    PlaylistEpgSourceEntity findSource(long sourceId, long playlistId);

    void updateSource(PlaylistEpgSourceEntity source);

    /**
     * Deletes by source id alone.
     */
    void deleteSource(long sourceId);

    int countSources(long playlistId, long userId);

    ArrayList getSources(long playlistId, long userId);

    /**
     * Scoped by playlist and user, like getSources.
     */
    ArrayList getEnabledSources(long playlistId, long userId);

    PlaylistEpgSourceEntity getPrimarySource(long userId, long playlistId);
}
