package app.lookup;

/**
 * language and cookies default to empty strings; the other strings start null.
 */
public final class ChannelSettings {
    public String language = "";
    public String cookies = "";
    public String referrer;
    public String userAgent;
    public String audioTrack;
    public String subtitleTrack;
    public int aspectMode;
    public int quality;
    public int retryCount;
    public int bufferSize;
    public long timeout;

    // EPG match result of a channel (EpgMatchRepository.matchChannel)
    public long id;
    public long userId;
    public int channelId;
    public String channelName;
    public String displayName;
    public String name;
    public String title;
    public String tvgId;
    public String channelKey;
    /** Guide key kept as the channel's match, null when the match is not sure enough. */
    public String matchedKey;
    public int score;
    /** 0..99. */
    public int certainty;
    public long sourceId;
    public String sourceLabel;
    public int sourceCount;
    public String channelEvidence;
    public String reason;
    public boolean enabled;
    public int priority;
    public int offset;
    public long createdAt;
    public long updatedAt;
}
