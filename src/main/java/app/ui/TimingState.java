/*
 * Mutable holder of timing and episode-progress fields; every field starts false or zero.
 */
package app.ui;

public final class TimingState {
    public boolean active;
    public long endTime;
    public int position;
    public long startTime;
    public int id;
    public long episodeProgress;
    public long episodeDuration;
    public boolean isWatched;
}
