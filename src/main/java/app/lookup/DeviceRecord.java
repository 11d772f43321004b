package app.lookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder with no validation; the list fields are raw, untyped ArrayLists.
 */
public final class DeviceRecord {
    public String url;
    public String title;
    public String subtitle;
    public String logoUrl;
    public long lastModified;
    public ArrayList items;
    public ArrayList tags;
    public int index;
    public int position;
    public int count;
    public int total;

    // EPG match candidate (EpgMatchRepository.buildCandidates)
    /** Guide channel key (tvg id) of the candidate. */
    public String key;
    public String tvgId;
    public String name;
    public long sourceId;
    public String sourceLabel;
    public String sourceName;
    public ArrayList<Long> sourceIds;
    public ArrayList<String> sourceLabels;
    public List sourceNames;
    public int sourceCount;
    public int score;
    public int secondaryScore;
    public int reuseCount;
    public int channelHits;
    public int matchCount;
    public String matchType;
    public String channelEvidence;
    /** Why the candidate was proposed ("current | name match" ...). */
    public String reason;
}
