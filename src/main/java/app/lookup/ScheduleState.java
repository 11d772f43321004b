/*
 * Mutable holder of timing fields plus a playlist's EPG lookup index. Both state and index are
 * EpgLookupMaps, and reuseCounts maps string keys to integer counts.
 */
package app.lookup;

import app.epg.EpgLookupMaps;

import java.util.HashMap;

public final class ScheduleState {
    public long startedAt;
    public long pausedAt;
    public long lastUpdate;
    public HashMap extras;
    public EpgLookupMaps state;

    // EPG lookup index of a playlist (EpgMatchRepository.getLookupCache)
    public long userId;
    public long playlistId;
    public long createdAt;
    public HashMap<String, Integer> reuseCounts;
    public EpgLookupMaps index;
}
