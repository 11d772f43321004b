package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;

public interface WatchHistoryDao {

    void deleteHistory(long playlistId, long userId, String contentId);

    void deleteByPlaylist(long playlistId);

    void insertHistory(WatchHistoryEntity history);

    /**
     * The only update here that returns a value. The type is given after the content id.
     */
    int updateProgress(long playlistId, long userId, String contentId, String type, long position);

    int countHistory(long playlistId, long userId);

    boolean hasWatched(long playlistId, long userId, String contentId);

    /**
     * The limit comes first, before playlist and user.
     */
    ArrayList getRecentHistory(int limit, long playlistId, long userId);

    /**
     * The content id and type come first here, while deleteHistory takes playlist and user first
     * and no type.
     */
    void deleteHistoryEntry(String contentId, String type, long playlistId, long userId);

    ArrayList getHistory(long playlistId, long userId);

    void updateHistory(WatchHistoryEntity history);

    ArrayList getHistoryByType(long playlistId, long userId, String type);

    ArrayList getAllHistory(long playlistId, long userId);

    WatchHistoryEntity findHistory(String contentId, String type, long playlistId, long userId);

    /**
     * The watch time is passed as a long, before the scope ids.
     */
    void updateLastWatched(long watchedAt, long playlistId, long userId, String contentId);

    /**
     * Same argument order as findHistory.
     */
    boolean existsHistory(String contentId, String type, long playlistId, long userId);

    void updatePosition(long position, long playlistId, long userId, String contentId);

    void saveHistory(WatchHistoryEntity entity);

    ArrayList<WatchHistoryEntity> getHistoryByKey(long userId, long playlistId, String serieId);

    ArrayList<WatchHistoryEntity> getRecentHistory(long userId, long playlistId);

    // Names some callers use for the queries above.
    default void insert(WatchHistoryEntity history) {
        insertHistory(history);
    }

    int getWatchCount(long userId, long playlistId, String contentType, String contentId, long minWatchTime);
}
