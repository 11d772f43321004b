/*
 * Maps a list item to an int key, with kind choosing the item type and the field that is read. A
 * value of the wrong type for the kind throws ClassCastException. Kinds 7 and 8 read the same
 * field.
 */
package app.lookup;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.sync.PlaylistItemPayload;
import app.ui.ChannelRow;

import java.util.List;
import java.util.function.ToIntFunction;

/** Integer sort keys for the various list item types, selected by kind. */
public final class SortKeyExtractor implements ToIntFunction {
    public final int kind;

    public SortKeyExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object value) {
        switch (kind) {
            case 0: return ((DeviceRecord) value).total;
            case 1: return ((ChannelSettings) value).bufferSize;
            case 2: {
                // Non-positive values sort last.
                int ttl = ((PairingOptions) value).ttlSeconds;
                // A ttl of 0 or below maps to Integer.MAX_VALUE, so in ascending order it comes
                // after every positive ttl.
                return ttl <= 0 ? Integer.MAX_VALUE : ttl;
            }
            case 3: return ((DeviceRecord) value).index;
            case 4: return ((DeviceRecord) value).count;
            // Gives 1 when a subtitle track is set and 0 otherwise, so ascending order puts items
            // without one first.
            case 5: return ((ChannelSettings) value).subtitleTrack != null ? 1 : (0);
            case 6: return ((ChannelSettings) value).retryCount;
            case 7: return ((ChannelRow) value).sortOrder;
            case 8: return ((ChannelRow) value).sortOrder;
            case 9: return ((GroupEntity) value).getOrder();
            case 10: return ((EpisodeEntity) value).episodeNum;
            // The value is unboxed directly, so a null Integer throws NullPointerException.
            case 11: return (Integer) value;
            case 12: return ((List) value).size();
            default: {
                int position = ((PlaylistItemPayload) value).position;
                // As in kind 2, a position of 0 or below becomes Integer.MAX_VALUE (2147483647)
                // and sorts after every positive position.
                return position <= 0 ? Integer.MAX_VALUE : position;
            }
        }
    }
}
