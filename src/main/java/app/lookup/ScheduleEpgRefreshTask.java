/*
 * Runs one pass of automatic guide assignment for one user and playlist. run narrows the channel
 * list by query, can move channels with a tvg id to the front, and groups the stored manual
 * mappings by channel. Within limit and the time budget, it then asks
 * EpgMatchRepository.matchChannel for each channel's match against the repository's cached lookup
 * state. A usable match replaces the channel's stored mapping with a fresh unlocked row, and
 * locked channels are passed over.
 */
package app.lookup;

import android.text.TextUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

/**
 * Automatic EPG assignment of a playlist's channels, run in one database transaction: up to limit
 * channels (those whose tvg id or name contains query when one is given; channels with a tvg id
 * first when prioritizeTvgMatches) are matched against the guide index, and every sure match
 * (matchedKey) on an enabled source is saved as the channel's mapping, stamped refreshAt. The run
 * stops once maxSecs seconds have passed.
 */
public final class ScheduleEpgRefreshTask implements Runnable {
    private final EpgMatchRepository repository;
    private final long userId;
    private final long playlistId;
    private final int limit;
    private final String query;
    private final ArrayList<ChaineTVEntity> channelsSnapshot;
    private final HashMap<Long, PlaylistEpgSourceEntity> sourceById;
    private final long refreshAt;
    /**
     * Nullable; null or a value of zero or less means no time limit.
     */
    private final Long maxSecs;
    private final boolean prioritizeTvgMatches;

    public ScheduleEpgRefreshTask(EpgMatchRepository repository, long userId, long playlistId, int limit, String query,
            ArrayList<ChaineTVEntity> channelsSnapshot, HashMap<Long, PlaylistEpgSourceEntity> sourceById, long refreshAt,
            Long maxSecs, boolean prioritizeTvgMatches) {
        this.repository = repository;
        this.userId = userId;
        this.playlistId = playlistId;
        this.limit = limit;
        this.query = query;
        this.channelsSnapshot = channelsSnapshot;
        this.sourceById = sourceById;
        this.refreshAt = refreshAt;
        this.maxSecs = maxSecs;
        this.prioritizeTvgMatches = prioritizeTvgMatches;
    }

    @Override
    public void run() {
        // With no sources every match would fail the sourceById check below, so the pass returns
        // before touching the database.
        if (sourceById.isEmpty()) return;
        List<ChaineTVEntity> channels = channelsSnapshot != null ? channelsSnapshot
                : repository.db.getChaineTVDao().getChannels(userId, playlistId);
        ArrayList<ChaineTVEntity> targets = new ArrayList<>();
        // Lower-casing both sides with Locale.ROOT makes the substring test ignore case the same
        // way under every device locale; a null query keeps every channel.
        String lowered = query == null ? null : query.toLowerCase(Locale.ROOT);
        for (ChaineTVEntity channel : channels) {
            if (channel == null || channel.id <= 0) continue;
            if (lowered != null) {
                String tvg = channel.tvgId == null ? "" : channel.tvgId.toLowerCase(Locale.ROOT);
                String name = channel.name == null ? "" : channel.name.toLowerCase(Locale.ROOT);
                if (!tvg.contains(lowered) && !name.contains(lowered)) continue;
            }
            targets.add(channel);
        }
        if (prioritizeTvgMatches) {
            // List.sort is stable and false sorts before true, so [A(no id), B(id), C(id)] becomes
            // [B, C, A], each half keeping its order.
            targets.sort((a, b) -> Boolean.compare(TextUtils.isEmpty(a.tvgId), TextUtils.isEmpty(b.tvgId)));
        }

        // Built once before the loop and not updated by the saves below.
        HashMap<Integer, List<EpgManualChannelMapEntity>> manualByChannel = new HashMap<>();
        for (Object o : repository.epgManualChannelMapDao.getMappings(userId, playlistId)) {
            EpgManualChannelMapEntity row = (EpgManualChannelMapEntity) o;
            List<EpgManualChannelMapEntity> list = manualByChannel.get(row.localChannelId);
            if (list == null) {
                list = new ArrayList<>();
                manualByChannel.put(row.localChannelId, list);
            }
            list.add(row);
        }
        ScheduleState lookup = repository.getLookupCache(userId, playlistId);
        // Example: maxSecs 30 gives a deadline 30000 ms from now. The deadline is only checked
        // between channels, so one slow match can run past it.
        long deadline = maxSecs != null && maxSecs > 0 ? System.currentTimeMillis() + maxSecs * 1000L : Long.MAX_VALUE;
        int done = 0;
        for (ChaineTVEntity channel : targets) {
            // done counts channels visited, including those skipped as locked or unmatched, so
            // limit caps work, not saves; a limit of zero or less processes nothing.
            if (done >= limit || System.currentTimeMillis() > deadline) break;
            done++;
            List<EpgManualChannelMapEntity> manual = manualByChannel.get(channel.id);
            boolean locked = false;
            if (manual != null) {
                for (EpgManualChannelMapEntity row : manual) {
                    locked |= row.locked;
                }
            }
            // A mapping the user locked is never replaced.
            if (locked) continue;
            ChannelSettings match = EpgMatchRepository.matchChannel(channel, manualByChannel, lookup.reuseCounts, lookup.index, 1);
            if (match == null || match.matchedKey == null || !sourceById.containsKey(match.sourceId)) continue;
            // This skip applies only when the channel has no manual rows; with rows present, the
            // same key is still written so the stored mapping is replaced.
            if (AppUtils.normalizeTvgId(channel.tvgId) != null && match.matchedKey.equals(AppUtils.normalizeTvgId(channel.tvgId)) && manual == null) {
                // The channel's own tvg id already points at the guide channel: nothing to save.
                continue;
            }
            // The delete runs first so the insert below leaves the channel with the new unlocked
            // row, updatedAt set to refreshAt, in place of what deleteMapping removes.
            repository.epgManualChannelMapDao.deleteMapping(channel.id, userId, playlistId);
            EpgManualChannelMapEntity mapping = new EpgManualChannelMapEntity();
            mapping.userId = userId;
            mapping.playlistId = playlistId;
            mapping.sourceId = match.sourceId;
            mapping.sourceChannelId = match.matchedKey;
            mapping.localChannelId = channel.id;
            mapping.locked = false;
            mapping.updatedAt = refreshAt;
            repository.epgManualChannelMapDao.insertMapping(mapping);
        }
    }
}
