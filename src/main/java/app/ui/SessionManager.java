package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide counts of the films screen's side menu: films per group (primary) and series per
 * group (secondary), custom groups included. A cache is stale once the content changed and is
 * loaded again on the next request.
 */
public final class SessionManager {

    public static final ConcurrentHashMap<Long, Integer> primaryCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Long, Integer> secondaryCache = new ConcurrentHashMap<>();

    public static volatile boolean primaryLoaded;
    public static volatile boolean primaryStale;
    public static volatile boolean secondaryLoaded;
    public static volatile boolean secondaryStale;

    /** True once the film (VOD) counts can be shown. */
    public static volatile boolean vodCountsReady;
    /** True once the series counts can be shown. */
    public static volatile boolean serieCountsReady;

    private SessionManager() {
    }

    /** Loads the films per group of a playlist into the primary cache; returns a copy of it. */
    public static synchronized ConcurrentHashMap<Long, Integer> loadPrimary(long userId, long playlistId, AppDatabase db) {
        ConcurrentHashMap<Long, Integer> counts = new ConcurrentHashMap<>();
        try {
            for (ValueTimestamp row : db.getFilmDao().countPerGroup(userId, playlistId)) {
                if (row.groupId != null) counts.put(row.groupId, row.count);
            }
            putCustomGroupCounts(counts, db, userId, playlistId, "VOD");
            // The synthetic "All" group (id -1000) holds every film of the playlist.
            counts.put(-1000L, db.getFilmDao().countByPlaylist(playlistId, userId));
        } catch (Exception e) {
            Log.e("SessionManager", "loadPrimary: erreur pour playlist=" + playlistId, e);
        }
        primaryCache.clear();
        primaryCache.putAll(counts);
        primaryLoaded = true;
        primaryStale = false;
        vodCountsReady = true;
        return new ConcurrentHashMap<>(counts);
    }

    /** Loads the series per group of a playlist into the secondary cache; returns a copy of it. */
    public static synchronized ConcurrentHashMap<Long, Integer> loadSecondary(long userId, long playlistId, AppDatabase db) {
        ConcurrentHashMap<Long, Integer> counts = new ConcurrentHashMap<>();
        try {
            for (Object item : db.getSerieDao().findUnfinished(userId, playlistId)) {
                ValueTimestamp row = (ValueTimestamp) item;
                if (row.groupId != null) counts.put(row.groupId, row.count);
            }
            putCustomGroupCounts(counts, db, userId, playlistId, "SERIE");
            counts.put(-1000L, db.getSerieDao().countSeries(userId, playlistId));
        } catch (Exception e) {
            Log.e("SessionManager", "loadSecondary: erreur pour playlist=" + playlistId, e);
        }
        secondaryCache.clear();
        secondaryCache.putAll(counts);
        secondaryLoaded = true;
        secondaryStale = false;
        serieCountsReady = true;
        return new ConcurrentHashMap<>(counts);
    }

    private static void putCustomGroupCounts(ConcurrentHashMap<Long, Integer> counts, AppDatabase db,
                                             long userId, long playlistId, String type) {
        ArrayList<GroupEntity> customGroups = db.getGroupDao().getCustomGroups(userId, playlistId, type);
        if (customGroups == null) return;
        for (GroupEntity group : customGroups) {
            counts.put(group.getId(), db.getCustomGroupEntryDao().countEntries(group.getId()));
        }
    }

    /** Films in a group; 0 when unknown. */
    public static int getVodCount(long groupId) {
        Integer count = primaryCache.get(groupId);
        return count != null ? count : 0;
    }

    /** Series in a group; 0 when unknown. */
    public static int getSerieCount(long groupId) {
        Integer count = secondaryCache.get(groupId);
        return count != null ? count : 0;
    }
}
