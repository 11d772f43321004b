/*
 * Persists per-episode progress for each playlist and user. It offers lookups by episode key, the
 * latest entry of a series, the history of a series, and bulk reset or delete. All members are
 * abstract, so matching, ordering and what counts as latest are up to the implementation. Most
 * queries take playlist before user, but getAllProgressForSerie and resetProgress take user first,
 * so arguments must follow each declaration.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;

public interface EpisodeProgressDao {

    void updateProgress(long id, long playlistId, long userId, String lastSeen);

    ArrayList<EpisodeProgressEntity> getProgressList(long playlistId, long userId);

    EpisodeProgressEntity getProgress(long playlistId, long userId, String episodeId);

    EpisodeProgressEntity findLatestProgress(long playlistId, long userId, String seriesKey);

    /**
     * Takes only the playlist id, so it cannot narrow the delete to one user.
     */
    void deleteByPlaylist(long playlistId);

    void saveProgress(EpisodeProgressEntity progress);

    EpisodeProgressEntity findProgress(long playlistId, long userId, String episodeKey);

    ArrayList<EpisodeProgressEntity> getAllProgress(long playlistId, long userId);

    ArrayList<EpisodeProgressEntity> getProgressHistory(long playlistId, long userId, String seriesKey);

    void upsertEpisodeProgress(EpisodeProgressEntity progress);

    ArrayList<EpisodeProgressEntity> getAllProgressForSerie(long userId, long playlistId, String seriesKey);

    void resetProgress(long userId, long playlistId, long updatedAt, String episodeId);
}
