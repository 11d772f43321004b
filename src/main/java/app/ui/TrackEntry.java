/*
 * Record that keeps a Media3 Tracks.Group, a TrackHolder and a Format together; all three are
 * final fields set once in the constructor.
 */
package app.ui;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import app.media.TrackHolder;

/**
 * Holds a track group, its holder and its format.
 */
public final class TrackEntry {
    public final Tracks.Group trackGroup;
    public final TrackHolder trackHolder;
    public final Format format;

    public TrackEntry(Tracks.Group group, TrackHolder trackHolder, Format format) {
        this.trackGroup = group;
        this.trackHolder = trackHolder;
        this.format = format;
    }
}
