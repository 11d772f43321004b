/*
 * Describes one track option and ranks two options against each other.
 */
package app.ui;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

public final class TrackCandidate {
    public final Tracks.Group group;
    public final int trackIndex;
    public final Format format;
    public final boolean selected;
    public final int selectionRank;
    
    public TrackCandidate(Tracks.Group group, int trackIndex, Format format, 
                          int selectionRank, boolean selected) {
        this.group = group;
        this.trackIndex = trackIndex;
        this.format = format;
        this.selectionRank = selectionRank;
        this.selected = selected;
    }
    
    /**
     * A lower rank wins first. Then, if preferSelectedState is set, the selected track wins. Then
     * more channels win, then a higher sample rate, then a higher bitrate. Sample rate and bitrate
     * count only when both sides are known. A full tie returns false, so neither candidate beats
     * an equal one. For example, with equal ranks, 6 channels beat 2 regardless of bitrate.
     */
    public final boolean isBetterThan(TrackCandidate other, boolean preferSelectedState) {
        if (this.selectionRank != other.selectionRank) {
            return this.selectionRank < other.selectionRank;
        }

        if (preferSelectedState) {
            if (this.selected != other.selected) {
                return this.selected;
            }
        }

        if (this.format.channelCount != other.format.channelCount) {
            return this.format.channelCount > other.format.channelCount;
        }

        if (this.format.sampleRate != Format.NO_VALUE && other.format.sampleRate != Format.NO_VALUE
            && this.format.sampleRate != other.format.sampleRate) {
            return this.format.sampleRate > other.format.sampleRate;
        }

        if (this.format.bitrate != Format.NO_VALUE && other.format.bitrate != Format.NO_VALUE
            && this.format.bitrate != other.format.bitrate) {
            return this.format.bitrate > other.format.bitrate;
        }

        return false;
    }
}
