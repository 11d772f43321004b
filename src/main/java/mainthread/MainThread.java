/*
 * Builds one scheduler bound to the main looper on first use; synchronized so that concurrent
 * first calls share a single instance.
 */
package mainthread;

import android.os.Handler;
import android.os.Looper;

/** The main thread's scheduler. */
public final class MainThread {
    private static LooperScheduler scheduler;

    private MainThread() {
    }

    public static synchronized LooperScheduler scheduler() {
        if (scheduler == null) scheduler = new LooperScheduler(new Handler(Looper.getMainLooper()));
        return scheduler;
    }
}
