package history;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs the films screen's history work on its own thread (handler) and hands results back on the
 * main thread (uiHandler) to callback, while one is set. stop() drops the queued work; release()
 * ends the thread. The owner clears callback when its screen goes away.
 */
public final class HistoryController {
    public final HandlerThread thread;
    public final Handler handler;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public volatile Object callback;
    public volatile boolean stopped;

    public HistoryController(Object callback) {
        this.callback = callback;
        this.thread = new HandlerThread("HistoryController");
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /** No more work is run; queued work is dropped. */
    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Ends the work thread once what it is running finishes. */
    public void release() {
        stopped = true;
        thread.quitSafely();
    }
}
