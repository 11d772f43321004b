package app.lookup;

/**
 * deadline and expiresAt are boxed and may be null; note defaults to empty.
 */
public final class ProfileRecord {
    public Long deadline;
    public Long expiresAt;
    public String token;
    public String note = "";
    public String region;
    public int level;
    public int version;
    public boolean active;

    // EPG state of a channel in the assignment list (EpgMatchRepository)
    public int channelId;
    public Long sourceId;
    public String channelName;
    public String tvgId;
    public int mappedSourceCount;
    public long preferredSourceId;
    public boolean strictMode;
    public boolean strict;
    public String preferredSourceLabel;
}
