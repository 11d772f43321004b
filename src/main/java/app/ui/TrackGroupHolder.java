/*
 * Holds one track of a Media3 tracks group: the group, its media track group, the track index, and
 * that track's support level read once when built.
 */
package app.ui;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

public final class TrackGroupHolder {

    public final Tracks.Group group;
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final int support;

    public TrackGroupHolder(Tracks.Group group, int trackIndex) {
        this.group = group;
        this.trackGroup = group.getMediaTrackGroup();
        this.trackIndex = trackIndex;
        this.support = group.getTrackSupport(trackIndex); // Store support here
    }
}
