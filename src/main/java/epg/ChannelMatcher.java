package epg;

import com.albevo.wave_iptv.AppDatabase;

import java.util.HashSet;

import app.util.AppUtils;

/** The tvg ids of a playlist's channels: a guide programme is kept only for one of them. */
public final class ChannelMatcher {
    public final HashSet<String> tvgIds = new HashSet<>();

    public static ChannelMatcher create(AppDatabase db, long playlistId) {
        ChannelMatcher matcher = new ChannelMatcher();
        for (String tvgId : db.channelDao().findByCategory(playlistId)) {
            matcher.tvgIds.add(AppUtils.normalizeChannelKey(tvgId));
        }
        // Guide channels a manual EPG assignment gives a channel of the playlist are kept too.
        com.albevo.wave_iptv.entity.PlaylistEntity playlist = db.playlistDao().getById(playlistId);
        if (playlist != null) {
            for (Object mapping : db.getEpgManualChannelMapDao().getMappings(playlist.getUserOwnerId(), playlistId)) {
                matcher.tvgIds.add(AppUtils.normalizeChannelKey(((com.albevo.wave_iptv.entity.EpgManualChannelMapEntity) mapping).sourceChannelId));
            }
        }
        return matcher;
    }

    /** The stored channel key of a programme's channel attribute, or null when no channel has it. */
    public String resolveChannelId(String channelAttribute) {
        if (channelAttribute == null) return null;
        String key = AppUtils.normalizeChannelKey(channelAttribute);
        return tvgIds.contains(key) ? key : null;
    }
}
