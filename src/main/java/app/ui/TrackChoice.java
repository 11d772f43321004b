package app.ui;

import androidx.media3.common.Tracks;

/** One track of the player's current tracks: its group and its index in the group. */
public final class TrackChoice {
    public final Tracks.Group group;
    public final int trackIndex;

    public TrackChoice(Tracks.Group group, int trackIndex) {
        this.group = group;
        this.trackIndex = trackIndex;
    }
}
