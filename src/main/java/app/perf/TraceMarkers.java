package app.perf;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Debug performance markers: remote keys and PERF_MARK broadcasts leave named trace markers.
 * Off unless a debug build switches it on.
 */
public final class TraceMarkers {
    public static volatile boolean enabled = false;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Set<Integer> watchedKeys = Collections.unmodifiableSet(new HashSet<>(java.util.Arrays.asList(
            KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_YELLOW,
            KeyEvent.KEYCODE_PROG_BLUE, KeyEvent.KEYCODE_MEDIA_RECORD)));
    public static final Object lock = new Object();
    /** The trace section now open, if any. */
    public static Runnable current;

    private TraceMarkers() {
    }
}
