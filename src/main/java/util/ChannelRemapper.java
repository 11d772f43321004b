package util;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.util.AppUtils;

/**
 * Matches channels without a tvg id to guide channels by display name. A guide channel whose name
 * fits a playlist channel gets its programmes kept (remapsByKey) and gives that channel its id
 * (getRemaps); a name that fits channels claimed by two guide ids is left alone (conflictingKeys).
 */
public final class ChannelRemapper {
    public final HashMap<String, ArrayList<Integer>> channelsByName = new HashMap<>();
    public final HashMap<Integer, String> remapsByChannel = new HashMap<>();
    public final HashMap<String, String> remapsByKey = new HashMap<>();
    public final HashSet<String> conflictingKeys = new HashSet<>();

    public static ChannelRemapper create(AppDatabase db, long playlistId) {
        ChannelRemapper remapper = new ChannelRemapper();
        PlaylistEntity playlist = db.playlistDao().getById(playlistId);
        if (playlist == null) return remapper;
        for (ChaineTVEntity channel : db.channelDao().findByStartTime(playlist.getUserOwnerId(), playlistId)) {
            if (channel.tvgId != null && !channel.tvgId.isEmpty()) continue;
            String name = AppUtils.normalizeChannelKey(channel.name);
            if (name.isEmpty()) continue;
            ArrayList<Integer> ids = remapper.channelsByName.get(name);
            if (ids == null) remapper.channelsByName.put(name, ids = new ArrayList<>());
            ids.add(channel.id);
        }
        return remapper;
    }

    public void addDisplayName(String guideChannelId, String displayName) {
        String key = AppUtils.normalizeChannelKey(guideChannelId);
        ArrayList<Integer> ids = channelsByName.get(AppUtils.normalizeChannelKey(displayName));
        if (key.isEmpty() || ids == null) return;
        for (Integer id : ids) {
            String previous = remapsByChannel.put(id, key);
            if (previous != null && !previous.equals(key)) {
                conflictingKeys.add(previous);
                conflictingKeys.add(key);
            }
        }
        remapsByKey.put(key, key);
    }

    /** Channel id -> guide id, without the conflicting ones. */
    public Map<Integer, String> getRemaps() {
        HashMap<Integer, String> remaps = new HashMap<>();
        for (Map.Entry<Integer, String> entry : remapsByChannel.entrySet()) {
            if (!conflictingKeys.contains(entry.getValue())) remaps.put(entry.getKey(), entry.getValue());
        }
        return remaps;
    }
}
