/*
 * One history entry of a playlist payload; subtitle holds the episode key for series entries.
 */
package app.sync;

public final class HistoryPayload {
    public String contentId;
    public String contentType;
    public String subtitle;
    public long durationWatched;
    public long totalDuration;
    public long updatedAt;
    public long watchedAt;
    public boolean finished;
    public boolean deleted;
}
