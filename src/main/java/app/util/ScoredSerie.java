package app.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Process-wide activity counters: last user input time and started screens. */
public final class ScoredSerie {
    /** elapsedRealtime of the last key or touch press. */
    public static final AtomicLong lastInteraction = new AtomicLong(0L);
    /** Activities between onStart and onStop. */
    public static final AtomicInteger startedActivities = new AtomicInteger(0);

    private ScoredSerie() {
    }
}
