package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SimpleSQLiteQuery;
import app.ui.ChannelDisplayState;
import app.ui.ChannelEpgItem;
import app.ui.ChannelNameItem;
import app.ui.HiddenCount;
import app.ui.TvgGroupItem;

/**
 * DAO for ChaineTVEntity rows.
 */
public interface ChaineTVDao {
    ChaineTVEntity findByKey(long id, long sourceId, String playlistId);

    int countByPlaylist(long userId, long playlistId);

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

    ChaineTVEntity findByTitle(long userId, long playlistId, String urlStream);

    ChaineTVEntity findByIdInPlaylist(int id, long sourceId, long playlistId);

    ArrayList findByQuery(SimpleSQLiteQuery filter);

    void setHidden(long playlistId, int channelId, long sourceId, boolean hidden);

    ChaineTVEntity findByName(String name);

    ChaineTVEntity findById(int id);

    ChaineTVEntity findById(int id, long userId, long playlistId);

    ArrayList<ChaineTVEntity> findByStartTime(long userId, long playlistId);

    int countByTvgKey(String filter, long sourceId, int streamId, long seriesId);

    ArrayList findAll();

    ArrayList findHidden(long playlistId);

    int countChannels(long sourceId, long playlistId);

    void insertAll(List<ChaineTVEntity> chaines);

    int countBySource(long sourceId, long playlistId);

    void deleteByIds(List<Integer> ids, long sourceId, long seriesId);

    ArrayList findActive(long playlistId, long sourceId);

    ArrayList<ChaineTVEntity> findByPlaylistId(String pattern, long userId, int limit, long playlistId);

    ArrayList<ChaineTVEntity> findByNameGroup(int limit, String pattern, long userId);

    ChaineTVEntity findByKeyName(long id, long sourceId, String playlistId);

    int getCount();

    void insert(ChaineTVEntity chaine);

    void updatePosition(int channelId, int position, long playlistId, long sourceId);

    ArrayList<ChaineTVEntity> findVisible(long userId, long playlistId, long groupId);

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

    void deleteByKey(long userId, long playlistId, long id);

    ArrayList findByTvgKey(String filter, long sourceId, int streamId, long seriesId);

    ChaineTVEntity findByTvgId(String tvgId);

    void deleteByRange(long rangeStart, long rangeEnd, long playlistId);

    ChaineTVEntity findVisibleByName(long userId, long playlistId, String name);

    int countByRange(long userId, long playlistId, long groupId);

    int applyChannelChanges(long userId, long playlistId, ArrayList<ChaineTVEntity> channels);

    ArrayList<ChaineTVEntity> findByIdsIn(List<Integer> ids, long userId, long playlistId);

    ChaineTVEntity findInPlaylist(int id, long userId, long playlistId);

    void updateHiddenState(long userId, int id, long playlistId, boolean hidden);

    ChaineTVEntity findByPosition(int id);

    int updateName(String name, long userId, int id, long playlistId);

    ArrayList<ChaineTVEntity> findAllGroups(long userId);

    int countVisible(long userId, long playlistId);

    void deleteByPlaylistId(List<Integer> ids, long userId, long playlistId);

    ArrayList<ChannelDisplayState> findDisplayStates(long userId, long playlistId);

    ArrayList<Integer> findIds(long userId, long playlistId);

    ArrayList<TvgGroupItem> findGroupIdsByTvgIds(List<String> tvgIds, long userId, long playlistId);

    ChaineTVEntity findByTvgIdInPlaylist(long userId, long playlistId, String tvgId);

    ArrayList<ChannelEpgItem> findByRangeKey(long userId, long playlistId, long afterId);

    ArrayList<ChaineTVEntity> findFirstVisible(long userId, long playlistId);

    int updateGroupOrder(String oldGroup, String newGroup, long userId, long playlistId);

    ArrayList<String> findByCategory(long playlistId);

    void updateLogoUrl(String value, long userId, int id, long playlistId);

    void deleteByPlaylist(long userId, long playlistId);
}
