/*
 * Captures one track of a Media3 Tracks.Group at construction: the group, its underlying
 * TrackGroup, the track's index within it, and that track's support level.
 */
package app.ui;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

// Classe pour stocker les informations sur les groupes de pistes
public final class TrackGroupInfo {
    public final Tracks.Group group;
    public final TrackGroup trackGroup;
    public final int index;
    /**
     * Support level that group.getTrackSupport reports for the track at index, read once when the
     * object is built.
     */
    public final int support;

    public TrackGroupInfo(Tracks.Group group, int index) {
        this.group = group;
        
        this.trackGroup = group.getMediaTrackGroup();
        
        this.index = index;
        this.support = group.getTrackSupport(index);
    }
}
