package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SimpleSQLiteQuery;

/**
 * DAO for ChaineTVEntity rows.
 */
public interface ChaineTVDao {
    ChaineTVEntity findByKey(long id, long sourceId, String playlistId);

    int countByPlaylist(long playlistId, long sourceId, long seriesId);

    /**
     * Deletes the ids in batches of 900 and returns the number of ids submitted, not the rows
     * actually deleted. For example, 2000 ids give calls of 900, 900 and 200 and return 2000. An
     * empty list makes no call.
     */
    default int deleteListChunked(long sourceId, long rangeStart, ArrayList<Integer> ids) {
        if (ids.isEmpty()) return 0;
        int total = 0;
        final int SAFE = 900; // taille des lots de suppression
        for (int i = 0; i < ids.size(); i += SAFE) {
            int end = Math.min(i + SAFE, ids.size());
            // subList is a view backed by ids, so ids must not be changed while the loop runs.
            List<Integer> chunk = ids.subList(i, end);

            // rangeStart is passed in the third parameter, which deleteByIds names seriesId.
            deleteByIds(chunk, sourceId, rangeStart);

            total += (end - i);
        }
        return total;
    }

    ChaineTVEntity findByIdRange(int offset, long sourceId, long playlistId);

    ArrayList findAllByPlaylist(long playlistId);

    ArrayList findByGroup(int typeValue, String groupName, long playlistId);

    ArrayList findBetween(long playlistId, long rangeStart, long rangeEnd);

    ArrayList findByTitle(List names, long sourceId, long playlistId);

    ChaineTVEntity findByIdInPlaylist(int id, long sourceId, long playlistId);

    ArrayList findByQuery(SimpleSQLiteQuery filter);

    void setHidden(long playlistId, int channelId, long sourceId, boolean hidden);

    ChaineTVEntity findByName(String name);

    ChaineTVEntity findById(int id);

    ArrayList findByStartTime(long cutoff, long sourceId, long seriesId);

    int countByTvgKey(String filter, long sourceId, int streamId, long seriesId);

    ArrayList findAll();

    ArrayList findHidden(long playlistId);

    int countChannels(long sourceId, long playlistId);

    void insertAll(List chaines);

    int countBySource(long sourceId, long playlistId);

    void deleteByIds(List<Integer> ids, long sourceId, long seriesId);

    ArrayList findActive(long playlistId, long sourceId);

    ArrayList findByPlaylistId(long playlistId, long sourceId);

    ArrayList findByNameGroup(List names, long sourceId, long playlistId);

    ChaineTVEntity findByKeyName(long id, long sourceId, String playlistId);

    int getCount();

    void insert(ChaineTVEntity chaine);

    void updatePosition(int channelId, int position, long playlistId, long sourceId);

    ArrayList findVisible(long sourceId);

    ArrayList findByRange(long from, long to, long playlistId);

    void updateFavorite(long channelId, long playlistId, long sourceId, boolean favorite);

    ArrayList findActiveClean(long playlistId, long sourceId);

    int updateGroup(String groupName, String oldGroupName, long playlistId, long sourceId);

    ChaineTVEntity findByKeyValue(long id, long sourceId, String value);

    void update(ChaineTVEntity chaine);

    ArrayList findChannels(long sourceId);

    void updateLogo(String logo, long playlistId, int id, long sourceId);

    void deleteById(long id, long playlistId, long sourceId);

    ArrayList findByGroupName(String groupName);

    ArrayList findByPlaylistRange(long sourceId, long playlistId);

    ArrayList findByGroupId(int groupId, String filter, long playlistId);

    void deleteByKey(long sourceId, long playlistId);

    ArrayList findByTvgKey(String filter, long sourceId, int streamId, long seriesId);

    ChaineTVEntity findByTvgId(String tvgId);

    void deleteByRange(long rangeStart, long rangeEnd, long playlistId);
}
