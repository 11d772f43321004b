package app.tasks;

/**
 * Double-tap detection for a view: TouchHandler (kind 1) disarms the tracker when the previous
 * tap is too old, calls notifyTap, then arms it again with the tap time. A tap while armed is the
 * second of a double tap and runs the action.
 */
public final class TapTracker {
    public final Runnable onDoubleTap;
    public boolean armed;
    public long lastTapTime;

    public TapTracker(Runnable onDoubleTap) {
        this.onDoubleTap = onDoubleTap;
    }

    public void notifyTap() {
        if (armed && onDoubleTap != null) {
            // The pair is used up: a third quick tap starts a new pair.
            armed = false;
            lastTapTime = 0L;
            onDoubleTap.run();
        }
    }
}
