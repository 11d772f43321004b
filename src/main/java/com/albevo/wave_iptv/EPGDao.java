/*
 * Declares the queries over stored programme guide rows: lookups by playlist, channel and time,
 * paged and text searches, counts and deletes. The default methods either adapt a list for
 * getProgramsForChannelIds or build SQL with bound arguments and run it through rawQuery. Times
 * appear both as strings and as millisecond longs, depending on the method.
 */
package com.albevo.wave_iptv;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SimpleSQLiteQuery;

public interface EPGDao {
    EPGEntity getCurrentProgram(long playlistId, String channelId, String currentTime);

    ArrayList getProgramsForChannelsInRange(long playlistId, ArrayList channelIds, String startTime, String endTime);

    ArrayList getProgramsForChannelIds(long playlistId, ArrayList channelIds, String now);

    EPGEntity getProgramAt(long playlistId, String channelId, String currentTime);

    LiveData getProgramRange(String channelId, String startTime, long t, long endTime);

    void deleteProgramsForChannel(long playlistId, String channelId);

    ArrayList getProgramsBetween(long startTime, long endTime);

    int countProgramsBetween(long startTime, long endTime);

    int countProgramsForPlaylist(long playlistId);

    /**
     * Runs a prepared statement with its bound arguments; the two SQL-building default methods
     * below send their queries through this one.
     */
    ArrayList rawQuery(SimpleSQLiteQuery query);
    /** Search-index rows of one playlist in id order after afterId, 2000 at most. */
    ArrayList<app.ui.EpgRow> getProgramsForIndex(long playlistId, long afterId);

    ArrayList getProgramsPage(
            long playlistId,
            long now,
            List channelIds,
            String normalizedQuery,
            int limit,
            int offset
    );

    ArrayList getProgramsPageForChannels(
            long playlistId,
            long nowMillis,
            List channelIds,
            String query,
            int limit,
            int offset
    );

    ArrayList getProgramsPageAlt(
            long playlistId,
            long nowMillis,
            List channelIds,
            String query,
            int limit,
            int offset
    );

    ArrayList getProgramsByTitle(long playlistId, String channelId, String now, String query);

    ArrayList getProgramsByDescription(long playlistId, String channelId, String now, String query);

    ArrayList getProgramsByName(long playlistId, String name);

    ArrayList getAllProgramsForPlaylist(long playlistId);

    void deleteProgramsForPlaylist(long playlistId);

    ArrayList getProgramWindowBefore(int limit, int offset, long timeMillis, String category);


    ArrayList getProgramWindowAfter(int limit, int offset, long timeMillis, String category);


    ArrayList getProgramWindow(int limit, int offset, long timeMillis, String category);

    ArrayList getProgramsForChannel(long channelId);

    EPGEntity findEpgEntity(long channelId, String channelName, String sourceTag);

    // Name ChannelHistoryManager uses for the batch query of the programmes on air.
    default List<EPGEntity> getCurrentPrograms(long playlistId, List<String> channelIds, String now) {
        // Copying turns any List into the ArrayList the abstract method takes, and leaves the
        // caller's list unchanged.
        return getProgramsForChannelIds(playlistId, new ArrayList(channelIds), now);
    }

    /** Programmes of the channels (epg channel ids) still on after startTime, whose title and channel name contain the filters. */
    default ArrayList getEPGForChannelBatch(long startTime, List<?> channelIds, String titleFilter, String groupFilter) {
        // One placeholder is added per channel id, so ids [5, 7] give "?, ?" and the arguments
        // [startTime, "5", "7", title, group], in the same order the placeholders appear in the
        // SQL.
        StringBuilder marks = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        args.add(startTime);
        for (Object id : channelIds) {
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(String.valueOf(id));
        }
        // An empty id list returns an empty result without touching the database.
        if (marks.length() == 0) return new ArrayList();
        // Null filters become the empty string, and LIKE '%' || '' || '%' matches any non-null
        // value, so a missing filter does not narrow the result; rows with a null title never
        // match, while a null displayName counts as empty.
        args.add(titleFilter == null ? "" : titleFilter);
        args.add(groupFilter == null ? "" : groupFilter);
        // Ids are bound as strings through String.valueOf, and rows come back ordered by channel
        // and then by start.
        return rawQuery(new SimpleSQLiteQuery("SELECT * FROM epg WHERE stop > ? AND channel IN (" + marks
                + ") AND title LIKE '%' || ? || '%' AND IFNULL(displayName, '') LIKE '%' || ? || '%' ORDER BY channel, start", args.toArray()));
    }

    /** Number of programmes of a group's channels in the playlist whose title and description contain query and filter. */
    default kotlinx.coroutines.flow.Flow<Integer> observeProgramCountForGroup(String query, String filter, long groupId, long playlistId) {
        // The query runs at call time on the caller's thread and the matched rows are counted in
        // memory; playlistId is bound twice, once for the programme rows and once for the channel
        // subquery.
        ArrayList rows = rawQuery(new SimpleSQLiteQuery("SELECT * FROM epg WHERE playlistId = ? AND title LIKE '%' || ? || '%'"
                + " AND IFNULL(`desc`, '') LIKE '%' || ? || '%'"
                + " AND channel IN (SELECT tvgId FROM chaines_tv WHERE playlistId = ? AND groupId = ?)",
                new Object[]{playlistId, query == null ? "" : query, filter == null ? "" : filter, playlistId, groupId}));
        // flowOf emits this single count and completes, so later changes to the table do not reach
        // this flow.
        return kotlinx.coroutines.flow.FlowKt.flowOf(rows.size());
    }
}
