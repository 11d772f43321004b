package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SimpleSQLiteQuery;

/**
 * Film queries. Most take playlist and user ids, but the argument order differs between methods
 * (listRecentlyAdded takes limit, userId, playlistId), so check each signature.
 */
public interface FilmDao {

    void insert(FilmEntity film);

    void insertAll(List<FilmEntity> films);

    ArrayList<FilmEntity> listByPlaylist(long playlistId);

    ArrayList<FilmEntity> listByGroup(long groupId, long playlistId);

    ArrayList<FilmEntity> listByFilter(SimpleSQLiteQuery query);

    /** Search-index rows in id order after afterId, 2000 at most. */
    ArrayList<app.ui.ItemInfo> getFilmsForIndex(long userId, long playlistId, long afterId);

    ArrayList<FilmEntity> listFavoritesByPlaylist(long groupId, long playlistId);

    void deleteByPlaylist(long playlistId, long userId);

    int countByPlaylist(long playlistId, long userId);

    int countWatched(long playlistId, long userId);

    int countUnwatched(long playlistId, long userId);

    int countByFlag(long playlistId, long userId);

    ArrayList<FilmEntity> listBySort(long playlistId, long userId, long nowMs);

    ArrayList<FilmEntity> listByOrder(long playlistId, long userId, long groupId);

    ArrayList<FilmEntity> listRecentlyAdded(int limit, long userId, long playlistId);

    ArrayList<FilmEntity> listByIds(long playlistId, ArrayList<Long> ids);

    FilmEntity findById(int filmId);

    void update(FilmEntity film);

    int countByGroup(long playlistId, long groupId);

    ArrayList<FilmEntity> listRecent(long playlistId, long userId);

    ArrayList<FilmEntity> listFavorites(long playlistId, long userId);

    ArrayList<FilmEntity> listWatched(long playlistId, long userId);

    ArrayList<FilmEntity> listUnwatched(long playlistId, long userId);

    void setFavorite(int id, boolean favorite);

    void deleteByIds(List<Long> ids, long userId, long playlistId);

    ArrayList<FilmEntity> listLastWatched(long playlistId, long userId);

    ArrayList<FilmEntity> listBySearch(String query, long userId, int groupId, long playlistId);

    ArrayList<FilmEntity> listForYouMovies(int limit, long userId, long playlistId);

    FilmEntity findByIdAndPlaylist(int filmId, long playlistId, long groupId);

    ArrayList<FilmEntity> listByGroupAndUrl(long groupId, long playlistId, String url);

    void clearWatched(long playlistId, long userId);

    void markWatched(int id, long timestamp);

    void updateGroup(int id, long groupId);

    ArrayList<FilmEntity> listByPlaylistAndGroup(long playlistId, String groupName);

    ArrayList<FilmEntity> listByGenre(int playlistId, String genre, long limit);

    ArrayList<FilmEntity> listFavoritesByPlaylist(long playlistId);

    boolean existsByUrl(String streamId);

    ArrayList<FilmEntity> listByPlaylistAndName(long playlistId, String name);

    ArrayList<FilmEntity> listByTitleStart(String prefix);

    ArrayList<FilmEntity> listByTitle(String title);

    ArrayList<FilmEntity> listByTitleAndPlaylist(long userId, long playlistId, String title);

    ArrayList<FilmEntity> listByIdList(List<Long> ids, long userId, long playlistId);

    ArrayList<FilmEntity> listByIdsFiltered(long userId, long playlistId, ArrayList<String> keys);

    ArrayList<FilmEntity> listPageFiltered(long userId, long groupId, long playlistId, int limit, int offset);

    int countByGroupAndPlaylist(long playlistId, long userId, long groupId);

    ArrayList<FilmEntity> listByUserAndPlaylist(long userId, long playlistId);

    int getCount();

    // Processes the ids in chunks of 900 per query
    default int updateAllInChunks(long userId, long playlistId, ArrayList<Long> listDetails) {
        if (listDetails.isEmpty()) return 0;
        int updated = 0;
        final int CHUNK = 900;
        for (int i = 0; i < listDetails.size(); i += CHUNK) {
            // subList is a view of listDetails, so the list must not be changed while this loop
            // runs.
            List<Long> sub = listDetails.subList(i, Math.min(i + CHUNK, listDetails.size()));
            deleteByIds(sub,userId,playlistId);
            updated += sub.size();
             }
        return updated;
    }

    /** Pages of 50 films of a playlist, newest first; offset counts rows. */
    ArrayList<FilmEntity> getAllFilmsPage(int offset, long userId, long playlistId);

    /** Films of a custom group, last added first. */
    ArrayList<FilmEntity> getCustomGroupFilms(long userId, long groupId);

    /** Number of films per group of a playlist (groupId, count). */
    ArrayList<app.ui.ValueTimestamp> countPerGroup(long userId, long playlistId);

    /** Films of a playlist placed in a custom group. */
    int countInCustomGroup(long playlistId, long groupId);
    /** The films of one group of the user's playlist. */
    default ArrayList<FilmEntity> getFilmsByGroupId(long userId, long playlistId, long groupId) {
        return listByOrder(playlistId, userId, groupId);
    }

    default int countFilmsInGroup(long userId, long playlistId, long groupId) {
        return countByGroupAndPlaylist(playlistId, userId, groupId);
    }

    // Name the film player uses: the film with that id when it belongs to the user's playlist.
    default FilmEntity getFilmForPlaylist(int filmId, long userId, long playlistId) {
        FilmEntity film = findById(filmId);
        return film != null && film.userId == userId && film.playlistId == playlistId ? film : null;
    }

    /** Films of one category of the user's playlist (related films of the player). */
    ArrayList<FilmEntity> getFilmsByPlaylistAndCategory(long userId, long playlistId, String categoryId);

    /** Films of one category, whatever the playlist. */
    ArrayList<FilmEntity> getFilmsByCategoryId(String categoryId);

    /** The user's films of a playlist whose TMDB id is one of tmdbIds. */
    default ArrayList<FilmEntity> findByTmdbIds(List<String> tmdbIds, long playlistId, long userId) {
        return listByIdsFiltered(userId, playlistId, new ArrayList<>(tmdbIds));
    }

    /** Up to 80 films of the user's playlist whose name matches the LIKE pattern. */
    default ArrayList<FilmEntity> searchByName(long playlistId, long userId, String pattern) {
        return listByFilter(new SimpleSQLiteQuery(
                "SELECT * FROM films WHERE playlistId = ? AND userId = ? AND nom LIKE ? LIMIT 80",
                new Object[]{playlistId, userId, pattern}));
    }
    /** Watch progress of each film of a playlist: id, film_progress, film_duration, is_watched. */
    ArrayList<app.ui.PositionInfo> listWatchStates(long userId, long playlistId);

    // Names the films screen's list loader (FavoritesLoader) uses, user first.
    /** Films of the user's playlist, by name. */
    default ArrayList<FilmEntity> getAll(long userId, long playlistId) {
        return listByUserAndPlaylist(userId, playlistId);
    }

    /** Films of one group of the user's playlist. */
    default ArrayList<FilmEntity> getByGroup(long userId, long playlistId, long groupId) {
        return getFilmsByGroupId(userId, playlistId, groupId);
    }

    /** Films of a custom group, last added first. */
    default ArrayList<FilmEntity> getByCustomGroup(long userId, long groupId) {
        return getCustomGroupFilms(userId, groupId);
    }

    /** Films of the user's playlist that were started, furthest watched first. */
    default ArrayList<FilmEntity> getHistory(long userId, long playlistId) {
        return listLastWatched(playlistId, userId);
    }

    /** Films of the playlist whose name contains title (LIKE, ASCII case ignored), 200 at most. */
    default ArrayList<FilmEntity> searchByTitle(long playlistId, String title) {
        return listByFilter(new SimpleSQLiteQuery(
                "SELECT * FROM films WHERE playlistId = ? AND nom LIKE ? LIMIT 200",
                new Object[]{playlistId, "%" + title + "%"}));
    }

    /** Films of the playlist whose name matches the LIKE pattern, 200 at most. */
    default ArrayList<FilmEntity> searchByKeyword(long playlistId, String pattern) {
        return listByFilter(new SimpleSQLiteQuery(
                "SELECT * FROM films WHERE playlistId = ? AND nom LIKE ? LIMIT 200",
                new Object[]{playlistId, pattern}));
    }

    default ArrayList<FilmEntity> findAllByPlaylist(long playlistId) {
        return listByPlaylist(playlistId);
    }

    default FilmEntity findById(long filmId) {
        return findById((int) filmId);
    }
}
