/*
 * Mutable holder combining sync timing and status fields with one channel's EPG candidate context.
 * That context covers the user, playlist and channel ids, the names and tvg id, a set of manual
 * keys, per-key reuse counts and a lookup index.
 */
package app.lookup;

import app.epg.EpgLookupMaps;

import java.util.HashMap;
import java.util.HashSet;

public final class SyncState {
    public long startTime;
    public long endTime;
    public HashSet selectedIds;
    public HashMap options;
    public int repeatCount;
    public String title;
    public EpgLookupMaps schedule;
    public long updatedAt;
    public String status;
    public String ownerUid;

    // Candidate context of one channel (EpgMatchRepository.findCandidates)
    public long userId;
    public long playlistId;
    public int channelId;
    public long createdAt;
    public String playlistName;
    public String channelName;
    public String tvgId;
    public HashSet<String> manualKeys;
    public HashMap<String, Integer> reuseCounts;
    public EpgLookupMaps index;
}
