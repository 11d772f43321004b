package app.data;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

/**
 * One row of the playlist management list: the playlist, its owner profile, its position, its
 * channel count and the status line (expiry date of an Xtream account) with whether it is shown.
 * Entries are immutable; a change publishes a new entry.
 */
public final class PlaylistCacheEntry {
    public final PlaylistEntity playlist;
    public final UserEntity user;
    /** Whether the status line is shown for this row. */
    public final boolean visible;
    /** Status line (expiry date, or the playlist name while nothing else is known). */
    public final String groupKey;
    /** Position in the user's order, from 0. */
    public final int rank;
    /** Number of live channels of the playlist. */
    public final int count;
    /** Same as visible; read by the expiry loader. */
    public final boolean enabled;
    /** Label used when no status is known: the playlist name. */
    public final String name;

    public PlaylistCacheEntry(PlaylistEntity playlist, UserEntity user, boolean visible, String groupKey, int rank, int count) {
        this.playlist = playlist;
        this.user = user;
        this.visible = visible;
        this.groupKey = groupKey;
        this.rank = rank;
        this.count = count;
        this.enabled = visible;
        this.name = playlist != null ? playlist.getName() : null;
    }

    public PlaylistCacheEntry withStatus(String label, boolean shown) {
        return new PlaylistCacheEntry(playlist, user, shown, label, rank, count);
    }

    public PlaylistCacheEntry withRank(int newRank) {
        return new PlaylistCacheEntry(playlist, user, visible, groupKey, newRank, count);
    }
}
