package app.media;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

/**
 * One track of a player track group: the group, the index of the track in it, its format and
 * whether the device can play it (1 passthrough-capable, 0 supported, -1 unsupported).
 */
public final class TrackHolder {
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final int support;

    public TrackHolder(TrackGroup trackGroup, int trackIndex, int support) {
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.support = support;
    }

    public Format getFormat() {
        return trackGroup.getFormat(trackIndex);
    }
}
