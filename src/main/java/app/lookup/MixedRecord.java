package app.lookup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mutable holder; the fields are loosely typed as Object, Comparable and Serializable.
 */
public final class MixedRecord {
    public boolean enabled;
    public String name;
    public String label;
    public Object payload;
    public Comparable rank;
    public Serializable extra;

    // EPG sources of one channel (EpgMatchRepository.loadChannelSources)
    public String channelName;
    public String tvgId;
    public long preferredSourceId;
    public boolean strictMode;
    public ArrayList<ChannelMappingRow> sourceRows;
    public ArrayList<DeviceRecord> candidates;
    /** Channel name as the editor shows it. */
    public String title;
}
