/*
 * Declares series data access over SQLite, mostly filtered by user and playlist ids. Abstract
 * methods carry the queries and writes; most default methods are aliases that forward, sometimes
 * with arguments reordered, to one of them. A few defaults build their own SQL and run it through
 * findByQuery with bound parameters, and others loop over rows to delete, update or process ids in
 * slices. The same query is reached under several names, so a change to one abstract query affects
 * every alias that forwards to it.
 */
package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SimpleSQLiteQuery;
import app.ui.TimingState;

/**
 * DAO pour l'entité Serie.
 */
public interface SerieDao {

    default ArrayList findByTypeAndName(int type, String name, long playlistId) {
        return findByGroupAndTitle(type, name, playlistId);
    }

    default void deleteByPlaylist(String playlistId) {
        // Deletes row by row, one delete call per series; every element is cast, so anything other
        // than a SerieEntity throws ClassCastException partway through.
        for (Object serie : findByPlaylist(playlistId)) delete((SerieEntity) serie);
    }

    ArrayList<SerieEntity> findByIds(List<String> ids, long userId, long playlistId);

    ArrayList<SerieEntity> findExcluding(long playlistId, ArrayList<String> ids);

    default ArrayList findByOwner(long userId, long playlistId) {
        return findAllByOwner(userId, playlistId);
    }

    /**
     * Reorders arguments: countByGroup(5, 1, 2) calls getCountForContentType(1, 2, 5), user and
     * playlist first, group last.
     */
    default int countByGroup(long groupId, long userId, long playlistId) {
        return getCountForContentType(userId, playlistId, groupId);
    }

    int countWatched(long userId, long playlistId);

    default ArrayList findByType(int type, long userId, long playlistId) {
        return findOneByType(type, userId, playlistId);
    }

    default ArrayList findByPlaylistAndGroup(long playlistId, String group) {
        return findByTmdbId(playlistId, group);
    }

    ArrayList findBySearch(long userId, long playlistId, String query);

    default ArrayList findByPlaylistAndGroupName(long playlistId, String name) {
        return searchRandom(playlistId, name);
    }

    void insert(SerieEntity serie);

    ArrayList findByPlaylist(String playlistId);

    void update(SerieEntity serie);

    void delete(SerieEntity serie);

    default int countVisible(long userId, long playlistId) {
        return countSeries(userId, playlistId);
    }

    /**
     * The raw list goes through unchanged, while the abstract query declares Integer ids.
     */
    default ArrayList findByIdsAndProfile(long userId, long playlistId, ArrayList ids) {
        return getSeriesByIdsAndProfile(userId, playlistId, ids);
    }

    void clearForProfile(long userId, long playlistId);

    void insertAll(List<SerieEntity> series);

    /**
     * limit and offset page through one group and reach getSeries in the same order.
     */
    default ArrayList findPage(long userId, long playlistId, long groupId, int limit, int offset) {
        return getSeries(userId, playlistId, groupId, limit, offset);
    }

    default int countFavorites(long userId, long playlistId) {
        return countWatched(userId, playlistId);
    }

    /**
     * One call over the given ids; updateInChunks feeds it slices.
     */
    default void updateChunk(List ids, long userId, long playlistId) {
        markUnwatchedSeriesForProfile(ids, userId, playlistId);
    }

    default int countUnfinished(long userId, long playlistId) {
        return countUnwatched(userId, playlistId);
    }

    default ArrayList findFavorites(long userId, long playlistId) {
        return findUnfinished(userId, playlistId);
    }

    default ArrayList findRecent(long userId, long playlistId) {
        return getRecentSeries(userId, playlistId);
    }

    ArrayList findUnfinished(long userId, long playlistId);

    ArrayList findByQuery(SimpleSQLiteQuery filter);

    boolean existsByTitle(String title);

    // Applies updateChunk in chunks of 900 entries and returns the number of entries processed
    default int updateInChunks(long userId, long playlistId, ArrayList ids) {
        // Empty input returns 0 without touching the DAO.
        if (ids.isEmpty()) return 0;
        int count = 0;
        // Example: 2000 ids give slices 0 to 899, 900 to 1799 and 1800 to 1999, three updateChunk
        // calls and a return of 2000.
        for (int i = 0; i < ids.size(); i += 900) {
            // subList is a view of ids, so ids must not change size while the loop runs.
            List chunk = ids.subList(i, Math.min(i + 900, ids.size()));
            updateChunk(chunk, userId, playlistId);
            count += chunk.size();
        }
        return count;
    }

    int getCount();

    default void deleteByProfile(long userId, long playlistId) {
        clearForProfile(userId, playlistId);
    }

    ArrayList findHistory(long userId, long playlistId);

    ArrayList findByIdOnly(long id);

    default int countByOwner(long userId, long playlistId) {
        // Resolves to the two-argument abstract countByGroup overload, not the three-argument
        // default above.
        return countByGroup(userId, playlistId);
    }

    default SerieEntity findByIdString(String idStr) {
        try {
            // Non-numeric, out-of-int-range or null ids all raise NumberFormatException and give
            // null; "42" looks up id 42.
            return findById(Integer.parseInt(idStr));
        } catch (NumberFormatException e) { return null; }
    }

    default ArrayList findWatched(long userId, long playlistId) {
        return findHistory(userId, playlistId);
    }

    default ArrayList findAllByPlaylist(long playlistId) {
        return findByIdOnly(playlistId);
    }

    ArrayList findByNameFilter(String name, long userId, int type, long playlistId);

    ArrayList findAllMatching(long userId, long playlistId, long groupId);

    SerieEntity findOne(int id, long userId, long playlistId);

    default ArrayList findAllForProfile(long userId, long playlistId) {
        // Two-argument overload that forwards to getSeriesForAdmin; the one-argument
        // findAllForProfile below is a separate abstract query.
        return getSeriesForAdmin(userId, playlistId);
    }

    ArrayList<SerieEntity> findAllForProfile(long userId);

    void deleteAllSeriesForProfile(long userId, long playlistId);

    // Writes each updated series row; the implementation runs it in one transaction.
    default int updateSeriesMetadata(long userId, long playlistId, ArrayList<Object> updates) {
        // Each element is cast, so a non-SerieEntity throws midway; the return is the input size,
        // not a count of changed rows.
        for (Object serie : updates) update((SerieEntity) serie);
        return updates.size();
    }

    ArrayList<app.ui.SerieRow> findByProfileAndId(long userId, long playlistId, long afterId);

    void deleteOne(int id, long userId, long serieId);

    default ArrayList findByTypeForProfile(int type, long userId, long playlistId) {
        return findOneByType(type, userId, playlistId);
    }

    default void deleteByType(int type, long userId, long playlistId) {
        deleteOne(type, userId, playlistId);
    }

    SerieEntity findById(int id);

    default ArrayList findAllUnder(long userId, long playlistId, long groupId) {
        return findAllMatching(userId, playlistId, groupId);
    }

    default ArrayList findContinueWatching(long userId, long playlistId) {
        return findWatching(userId, playlistId);
    }

    ArrayList<SerieEntity> findByGroupAndTitle(int limit, String query, long userId);

    ArrayList<SerieEntity> getSeriesForAdmin(long userId, long playlistId);

    int getCountForContentType(long userId, long playlistId, long groupId);

    int getCountFromProfile(long userId, long groupId);

    ArrayList<SerieEntity> searchRandom(long userId, String query);

    ArrayList<SerieEntity> getChannelsPaginated(int offset, long userId, long playlistId);

    ArrayList<SerieEntity> findByTmdbId(long userId, String tmdbId);

    int countUnwatched(long userId, long playlistId);

    ArrayList<SerieEntity> getSeriesByIdsAndProfile(long userId, long playlistId, ArrayList<Integer> ids);

    ArrayList<SerieEntity> getSeries(long userId, long playlistId, long groupId, int limit, int offset);

    int countSeries(long userId, long playlistId);

    void markUnwatchedSeriesForProfile(List<Integer> ids, long userId, long playlistId);

    ArrayList<TimingState> getWatchingStates(long userId, long playlistId);

    ArrayList<Integer> getRecentSeries(long userId, long playlistId);

    int countByGroup(long userId, long playlistId);

    SerieEntity findByStringId(String id);

    ArrayList<SerieEntity> findWatching(long userId, long playlistId);

    ArrayList<SerieEntity> findAllByOwner(long userId, long serieIds);

    ArrayList<SerieEntity> findOneByType(int id, long userId, long serieId);

    ArrayList<SerieEntity> findAllUnder(long userId, long groupId);

    /** At most {@code limit} series of the user's playlist. */
    default ArrayList<SerieEntity> getSeriesLimited(int limit, long userId, long playlistId) {
        ArrayList<SerieEntity> all = getSeriesForAdmin(userId, playlistId);
        // The full list is loaded first and then trimmed: limit 80 on 120 rows keeps rows 0 to 79
        // in a new list, and a negative limit makes subList throw.
        return all.size() <= limit ? all : new ArrayList<>(all.subList(0, limit));
    }

    /** Every series of the user, in all playlists. */
    default ArrayList<SerieEntity> getSeriesForUser(long userId) {
        return findAllForProfile(userId);
    }

    /** The series of one group of the user's playlist. */
    default ArrayList<SerieEntity> getSeriesByGroupId(long userId, long playlistId, long groupId) {
        // Unchecked cast of the raw list that findAllMatching returns.
        return (ArrayList<SerieEntity>) findAllMatching(userId, playlistId, groupId);
    }

    /**
     * Same forwarding as the three-argument countByGroup, with arguments already in the target
     * order.
     */
    default int countSeriesInGroup(long userId, long playlistId, long groupId) {
        return getCountForContentType(userId, playlistId, groupId);
    }

    /** The user's series of a playlist whose TMDB id is one of tmdbIds. */
    default ArrayList<SerieEntity> findByTmdbIds(List<String> tmdbIds, long playlistId, long userId) {
        // playlistId and userId swap places on the way to findByIds.
        return findByIds(tmdbIds, userId, playlistId);
    }

    /** Up to 80 series of the user's playlist whose name matches the LIKE pattern. */
    default ArrayList<SerieEntity> searchByName(long playlistId, long userId, String pattern) {
        // pattern is bound as given, so the caller supplies any % or _ wildcards; as a bound
        // parameter it never becomes part of the SQL text.
        return (ArrayList<SerieEntity>) findByQuery(new SimpleSQLiteQuery(
                "SELECT * FROM series WHERE playlistId = ? AND userId = ? AND nom LIKE ? LIMIT 80",
                new Object[]{playlistId, userId, pattern}));
    }

    // Names the films screen's list loader (FavoritesLoader) uses, user first.
    /** Series of the user's playlist, by name. */
    default ArrayList<SerieEntity> getAll(long userId, long playlistId) {
        return findWatching(userId, playlistId);
    }

    /** Series of one group of the user's playlist. */
    default ArrayList<SerieEntity> getByGroup(long userId, long playlistId, long groupId) {
        return getSeriesByGroupId(userId, playlistId, groupId);
    }

    /** Series of a custom group, last added first. */
    default ArrayList<SerieEntity> getByCustomGroup(long userId, long groupId) {
        return findAllUnder(userId, groupId);
    }

    /** Series of the user's playlist that have a watch history entry, last watched first. */
    default ArrayList<SerieEntity> getHistory(long userId, long playlistId) {
        // The subquery keeps one row per contentId with its latest watchedAt among non-deleted
        // SERIE entries, so each series appears once; series ids are cast to text to match
        // contentId, and user and playlist ids are bound twice, once for each WHERE.
        ArrayList<SerieEntity> series = (ArrayList<SerieEntity>) findByQuery(new SimpleSQLiteQuery(
                "SELECT s.* FROM series s INNER JOIN (SELECT contentId, MAX(watchedAt) AS lastWatchedAt FROM watch_history"
                        + " WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND isDeleted = 0 GROUP BY contentId) h"
                        + " ON h.contentId = CAST(s.id AS TEXT) WHERE s.userId = ? AND s.playlistId = ? ORDER BY h.lastWatchedAt DESC",
                new Object[]{userId, playlistId, userId, playlistId}));
        for (SerieEntity serie : series) serie.rating = serie.plot; // the rating (note, read as plot) where the sort reads it
        return series;
    }

    /** Series of the playlist whose name contains title (LIKE, ASCII case ignored), 200 at most. */
    default ArrayList<SerieEntity> searchByTitle(long playlistId, String title) {
        // title is wrapped in %, so "Dark" matches any name containing Dark; a % or _ inside title
        // still acts as a wildcard.
        return (ArrayList<SerieEntity>) findByQuery(new SimpleSQLiteQuery(
                "SELECT * FROM series WHERE playlistId = ? AND nom LIKE ? LIMIT 200",
                new Object[]{playlistId, "%" + title + "%"}));
    }

    /** Series of the playlist whose name matches the LIKE pattern, 200 at most. */
    default ArrayList<SerieEntity> searchByKeyword(long playlistId, String pattern) {
        // Same query as searchByTitle, but the pattern is used without added wildcards.
        return (ArrayList<SerieEntity>) findByQuery(new SimpleSQLiteQuery(
                "SELECT * FROM series WHERE playlistId = ? AND nom LIKE ? LIMIT 200",
                new Object[]{playlistId, pattern}));
    }
}
