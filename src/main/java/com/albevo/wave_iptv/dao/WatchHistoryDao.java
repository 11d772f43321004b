/*
 * Tracks what a user watched in a playlist: entries keyed by content id and type, with a watched
 * duration and time, plus counts, existence checks and recent lists. Several defaults work in
 * memory. updateProgress with a type and position, and updateLastWatched, load entries, change one
 * field and write each back through saveHistory. The three-argument getHistoryByType with a String
 * type filters the full history by contentType. updateProgress, updateHistory and getHistoryByType
 * are overloaded, so the argument types decide which version runs.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;

public interface WatchHistoryDao {

    void deleteHistory(long playlistId, long userId, String contentId);

    void deleteByPlaylist(long playlistId);

    void insertHistory(WatchHistoryEntity history);

    default int updateProgress(long playlistId, long userId, String contentId, String type, long position) {
        // Returns 1 when an entry was found and saved with durationWatched set to position, and 0
        // when none matches. A miss creates no entry.
        WatchHistoryEntity entry = findHistory(type, contentId, userId, playlistId);
        if (entry == null) return 0;
        entry.durationWatched = position;
        saveHistory(entry);
        return 1;
    }

    /**
     * Overloads the five-argument default: it takes no type, puts the progress before the content
     * id, and returns nothing.
     */
    void updateProgress(long userId, long playlistId, long progress, String contentId);

    int countHistory(long playlistId, long userId);

    boolean hasWatched(long playlistId, long userId, String contentId);

    /**
     * The limit comes first, before user and playlist.
     */
    default ArrayList getRecentHistory(int limit, long userId, long playlistId) {
        return getHistoryByType(limit, userId, playlistId);
    }

    default void deleteHistoryEntry(String contentId, String type, long playlistId, long userId) {
        // Reorders to type, content id, user, playlist to match the four-String-and-long
        // updateHistory, not the overload that takes an entity.
        updateHistory(type, contentId, userId, playlistId);
    }

    ArrayList getHistory(long playlistId, long userId);

    default void updateHistory(WatchHistoryEntity history) {
        // Writes through saveHistory, the same call the in-memory defaults use.
        saveHistory(history);
    }

    void updateHistory(String contentType, String contentId, long userId, long playlistId);

    default ArrayList getHistoryByType(long playlistId, long userId, String type) {
        ArrayList<WatchHistoryEntity> result = new ArrayList<>();
        // Matching uses String.equals, so it is exact and case-sensitive. A null type returns an
        // empty list and entries with a null contentType never match. The whole history is loaded
        // first, so the cost grows with all entries, not with the matches.
        for (WatchHistoryEntity entry : (ArrayList<WatchHistoryEntity>) getHistory(userId, playlistId)) {
            if (type != null && type.equals(entry.contentType)) result.add(entry);
        }
        return result;
    }

    /**
     * Shares the name with the type filter above, but an int first argument selects this abstract
     * overload, which takes a limit instead of a type.
     */
    ArrayList<WatchHistoryEntity> getHistoryByType(int limit, long userId, long playlistId);

    default ArrayList getAllHistory(long playlistId, long userId) {
        return getHistory(userId, playlistId);
    }

    WatchHistoryEntity findHistory(String contentId, String type, long playlistId, long userId);

    default void updateLastWatched(long watchedAt, long playlistId, long userId, String contentId) {
        // Every entry with that contentId is updated, whatever its type, each with its own
        // saveHistory call. A null contentId updates nothing, and watchedAt is stored as given
        // with no comparison to the old value.
        for (WatchHistoryEntity entry : (ArrayList<WatchHistoryEntity>) getHistory(userId, playlistId)) {
            if (contentId != null && contentId.equals(entry.contentId)) {
                entry.watchedAt = watchedAt;
                saveHistory(entry);
            }
        }
    }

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

    /** The user's latest history entries of a playlist, newest first, at most limit of them. */
    default ArrayList getRecent(int limit, long userId, long playlistId) {
        return getHistoryByType(limit, userId, playlistId);
    }
}
