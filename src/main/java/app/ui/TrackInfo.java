/*
 * Pairs a track's index with its Format and the Tracks.Group it belongs to, in final fields set
 * once by the constructor.
 */
package app.ui;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

/**
 * Piste : index, format et groupe.
 */
public final class TrackInfo {
    public final int trackIndex;
    public final Format format;
    public final Tracks.Group group;

    public TrackInfo(int trackIndex, Format format, Tracks.Group group) {
        this.trackIndex = trackIndex;
        this.format = format;
        this.group = group;
    }
}
