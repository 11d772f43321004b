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
    default ChaineTVEntity findByKey(long id, long sourceId, String playlistId) {
        return findByTvgIdInPlaylist(id, sourceId, playlistId);
    }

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

    default ChaineTVEntity findByIdRange(int offset, long sourceId, long playlistId) {
        return findById(offset, sourceId, playlistId);
    }

    ArrayList findAllByPlaylist(long playlistId);

    ArrayList findByGroup(int typeValue, String groupName, long playlistId);

    ArrayList findBetween(long playlistId, long rangeStart, long rangeEnd);

    ChaineTVEntity findByTitle(long userId, long playlistId, String urlStream);

    default ChaineTVEntity findByIdInPlaylist(int id, long sourceId, long playlistId) {
        return findInPlaylist(id, sourceId, playlistId);
    }

    ArrayList findByQuery(SimpleSQLiteQuery filter);

    default void setHidden(long playlistId, int channelId, long sourceId, boolean hidden) {
        updateHiddenState(playlistId, channelId, sourceId, hidden);
    }

    ChaineTVEntity findByName(String name);

    default ChaineTVEntity findById(int id) {
        return findByPosition(id);
    }

    ChaineTVEntity findById(int id, long userId, long playlistId);

    ArrayList<ChaineTVEntity> findByStartTime(long userId, long playlistId);

    default int countByTvgKey(String filter, long sourceId, int streamId, long seriesId) {
        return findByTvgKey(filter, sourceId, streamId, seriesId).size();
    }

    ArrayList findAll();

    ArrayList findHidden(long playlistId);

    default int countChannels(long sourceId, long playlistId) {
        return countByPlaylist(sourceId, playlistId);
    }

    void insertAll(List<ChaineTVEntity> chaines);

    default int countBySource(long sourceId, long playlistId) {
        return countVisible(sourceId, playlistId);
    }

    default void deleteByIds(List<Integer> ids, long sourceId, long seriesId) {
        deleteByPlaylistId(ids, sourceId, seriesId);
    }

    default ArrayList findActive(long playlistId, long sourceId) {
        return findDisplayStates(playlistId, sourceId);
    }

    ArrayList<ChaineTVEntity> findByPlaylistId(String pattern, long userId, int limit, long playlistId);

    ArrayList<ChaineTVEntity> findByNameGroup(int limit, String pattern, long userId);

    default ChaineTVEntity findByKeyName(long id, long sourceId, String playlistId) {
        return findVisibleByName(id, sourceId, playlistId);
    }

    int getCount();

    void insert(ChaineTVEntity chaine);

    void updatePosition(int channelId, int position, long playlistId, long sourceId);

    ArrayList<ChaineTVEntity> findVisible(long userId, long playlistId, long groupId);

    default ArrayList findByRange(long from, long to, long playlistId) {
        return findByRangeKey(from, to, playlistId);
    }

    void updateFavorite(long channelId, long playlistId, long sourceId, boolean favorite);

    default ArrayList findActiveClean(long playlistId, long sourceId) {
        return findFirstVisible(playlistId, sourceId);
    }

    default int updateGroup(String groupName, String oldGroupName, long playlistId, long sourceId) {
        return updateGroupOrder(groupName, oldGroupName, playlistId, sourceId);
    }

    default ChaineTVEntity findByKeyValue(long id, long sourceId, String value) {
        return findByTitle(id, sourceId, value);
    }

    void update(ChaineTVEntity chaine);

    default ArrayList findChannels(long sourceId) {
        return findAllGroups(sourceId);
    }

    // Channel management's custom name of one channel (user, channel, playlist); null gives the name back.
    default void updateLogo(String logo, long playlistId, int id, long sourceId) {
        updateLogoUrl(logo, playlistId, id, sourceId);
    }

    void deleteById(long id, long playlistId, long sourceId);

    ArrayList findByGroupName(String groupName);

    default ArrayList findByPlaylistRange(long sourceId, long playlistId) {
        return findIds(sourceId, playlistId);
    }

    default ArrayList findByGroupId(int groupId, String filter, long playlistId) {
        return findByGroup(groupId, filter, playlistId);
    }

    void deleteByKey(long userId, long playlistId, long id);

    default ArrayList findByTvgKey(String filter, long sourceId, int streamId, long seriesId) {
        return findByPlaylistId(filter, sourceId, streamId, seriesId);
    }

    ChaineTVEntity findByTvgId(String tvgId);

    // Channel management's "reset order" of a group (user, playlist, group): displayOrder = originalOrder.
    default void deleteByRange(long rangeStart, long rangeEnd, long playlistId) {
        deleteByKey(rangeStart, rangeEnd, playlistId);
    }

    ChaineTVEntity findVisibleByName(long userId, long playlistId, String name);

    // Name the live guide's name lookup (ChannelLookupTask) uses.
    default ChaineTVEntity findChannel(long userId, long playlistId, String name) {
        return findVisibleByName(userId, playlistId, name);
    }

    int countByRange(long userId, long playlistId, long groupId);

    // Replaces the playlist's channels with the given list; the implementation runs it in one transaction.
    default int applyChannelChanges(long userId, long playlistId, ArrayList<ChaineTVEntity> channels) {
        deleteByPlaylist(userId, playlistId);
        insertAll(channels);
        return channels.size();
    }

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

    /** Channels of every playlist whose group has that name. */
    default List<ChaineTVEntity> getChannelsByGroupName(String groupName) {
        return findByGroupName(groupName);
    }

    // Names the live player's launch lookup (PlayerLaunchTask) uses: a channel of one user's
    // playlist by its id, or by its name.
    default ChaineTVEntity findByChannelId(int id, long userId, long playlistId) {
        return findById(id, userId, playlistId);
    }

    default ChaineTVEntity findByName(long userId, long playlistId, String name) {
        return findVisibleByName(userId, playlistId, name);
    }

    /** Channels of a playlist's group, only those of the category when one is given. */
    default ArrayList<ChaineTVEntity> findChannels(Integer categoryId, long playlistId, long groupId) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        // findAllByPlaylist gives name rows (ChannelNameItem): the group's full rows are read here.
        for (Object o : findByQuery(new SimpleSQLiteQuery("SELECT * FROM chaines_tv WHERE playlistId = ? AND groupId = ?",
                new Object[]{playlistId, groupId}))) {
            ChaineTVEntity channel = (ChaineTVEntity) o;
            boolean inGroup = channel.groupId != null && channel.groupId == groupId;
            boolean inCategory = categoryId == null || String.valueOf(categoryId).equals(channel.categoryId);
            if (inGroup && inCategory) result.add(channel);
        }
        return result;
    }

    /** Channels of a user's playlist. */
    default ArrayList<ChaineTVEntity> getChannels(long userId, long playlistId) {
        // findAllByPlaylist gives name rows (ChannelNameItem), not channels.
        return findByStartTime(userId, playlistId);
    }

    /** Channels of a user's playlist in one group. */
    default ArrayList<ChaineTVEntity> getChannelsInGroup(long userId, long playlistId, long groupId) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        for (ChaineTVEntity channel : getChannels(userId, playlistId)) {
            if (channel.groupId != null && channel.groupId == groupId) result.add(channel);
        }
        return result;
    }

    /** A channel of a user's playlist by id. */
    default ChaineTVEntity findChannel(int channelId, long userId, long playlistId) {
        return findInPlaylist(channelId, userId, playlistId);
    }

    /** Visible channels per group of a playlist (timestamp = group id, index = count). */
    ArrayList<app.ui.ValuePair> getLiveGroupCountsForPlaylist(long playlistId);
    /** Visible channels of the user across all playlists (first rows only). */
    default ArrayList<ChaineTVEntity> findByPlaylistId(long userId) {
        return findAllGroups(userId);
    }

    /** Visible channels of one group of the user's playlist. */
    default ArrayList<ChaineTVEntity> getChannelsByGroupId(long userId, long playlistId, long groupId) {
        return findVisible(userId, playlistId, groupId);
    }

    default int countChannelsInGroup(long userId, long playlistId, long groupId) {
        return countByRange(userId, playlistId, groupId);
    }

    /** The channel with this id in the user's playlist, or null. */
    default ChaineTVEntity findFirstBy(int id, long userId, long playlistId) {
        return findById(id, userId, playlistId);
    }

    /** The channel with this row id when it belongs to the playlist (any playlist when playlistId <= 0); the number is not needed to find it. */
    default ChaineTVEntity findBySourceAndChannel(Integer channelId, long playlistId, long channelNumber) {
        if (channelId == null) return null;
        ChaineTVEntity channel = findById(channelId);
        return channel != null && (playlistId <= 0 || channel.playlistId == playlistId) ? channel : null;
    }

    /** The channel whose tvg id is the guide's channel id. */
    default ChaineTVEntity findChannelByEpgId(String epgChannelId) {
        return findByTvgId(epgChannelId);
    }

    /** Every channel row, of every user and playlist. */
    default ArrayList<ChaineTVEntity> getAll() {
        return (ArrayList<ChaineTVEntity>) findByQuery(new SimpleSQLiteQuery("SELECT * FROM chaines_tv"));
    }

    /** Up to limit channels of the playlist sharing tvgId: one channel offered in several qualities. */
    default ArrayList<ChaineTVEntity> findByTvgId(int limit, String tvgId, long playlistId) {
        return (ArrayList<ChaineTVEntity>) findByQuery(new SimpleSQLiteQuery(
                "SELECT * FROM chaines_tv WHERE tvgId = ? AND playlistId = ? LIMIT ?",
                new Object[]{tvgId, playlistId, limit}));
    }

    /** Hides or shows every channel of a group (the channels listed by findBetween for the user, playlist and group). */
    default void setHidden(long userId, long playlistId, long groupId, boolean hidden) {
        for (Object row : findBetween(userId, playlistId, groupId)) {
            ChaineTVEntity channel = (ChaineTVEntity) row;
            updateHiddenState(userId, channel.id, playlistId, hidden);
        }
    }

    /**
     * Gives the channel with this row id in the playlist the tvg id the guide uses for it. Returns
     * the number of rows changed: 0 when the channel is unknown, in another playlist or already
     * has that tvg id. stamp is the update run's time; the row keeps no time of its own for it.
     */
    default int remapTvgId(String tvgId, long playlistId, int channelId, long stamp) {
        ChaineTVEntity channel = findById(channelId);
        if (channel == null || channel.playlistId != playlistId || tvgId == null || tvgId.equals(channel.tvgId)) {
            return 0;
        }
        channel.tvgId = tvgId;
        update(channel);
        return 1;
    }

    /**
     * The channel of a user's playlist a reminder names by content id: the channel id as text
     * (what reminders store), else its tvg id. Null when none matches.
     */
    default ChaineTVEntity findChannelByContentId(long userId, long playlistId, String contentId) {
        if (contentId == null || contentId.isEmpty()) return null;
        if (android.text.TextUtils.isDigitsOnly(contentId)) {
            try {
                ChaineTVEntity channel = findInPlaylist(Integer.parseInt(contentId), userId, playlistId);
                if (channel != null) return channel;
            } catch (NumberFormatException ignored) {
                // Too long for a channel id: looked up as a tvg id below.
            }
        }
        return findByTvgIdInPlaylist(userId, playlistId, contentId);
    }

    /** The stored channel a channel row comes from (its sourceId is that row's id); null when unknown. */
    default ChaineTVEntity findBySourceId(Long sourceId) {
        return sourceId == null || sourceId <= 0L ? null : findById(sourceId.intValue());
    }
}
