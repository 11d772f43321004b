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
}
