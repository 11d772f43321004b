/*
 * Mutable holder for a playback position, duration, index and paused flag, with no behavior of its
 * own.
 */
package app.ui;

public final class PositionInfo {
    public long position;
    public long duration;
    public int index;
    public boolean paused;
}
