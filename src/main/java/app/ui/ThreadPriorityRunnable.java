/*
 * Wraps a Runnable and runs it on the current thread, differing by mode. Mode 1 catches any
 * Exception and logs it under the FilmsActivity tag. Mode 2 first lowers the thread to background
 * priority. Every other mode simply calls the task.
 */
package app.ui;

import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class ThreadPriorityRunnable implements Runnable {
    public final Runnable task;

    public final int mode;

    

    public ThreadPriorityRunnable(Runnable task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        Runnable r = this.task;
        switch (mode) {
            case 0:
                r.run();
                return;
            case 1:
                DecelerateInterpolator sInterpolator = FilmsActivity.decelerateInterpolator;
                try {
                    r.run();
                } catch (Exception e) {
                    Log.w("FilmsActivity", "runDatabaseTask: execution error", e);
                }
                break;
            case 2:
                try {
                    // A failed priority change is ignored, so the task still runs at the thread's
                    // existing priority.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Exception ignored) {}

                r.run();
                break;
            case 3:
                r.run();
                break;
            default:
                r.run();
        }
    }

}
