package app.ui;

import android.os.Trace;
import android.view.animation.DecelerateInterpolator;

import app.perf.TraceMarkers;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Deferred task: kinds 0 and 1 only read static fields; any other kind ends the current trace
 * section and clears the traced state under its lock.
 */
public final class CleanupTask implements Runnable {
    
    public final int kind;

    public CleanupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                DecelerateInterpolator interp = FilmsActivity.decelerateInterpolator;
                break;
            case 1:
                int unused = AlarmManagerSchedulerBroadcastReceiver.a;
                break;
            default:
                // Trace.endSection must be called on the same thread as the matching beginSection.
                Trace.endSection();
                // current is cleared under TraceMarkers.lock, so threads that read it under the
                // same lock never see a half-finished update.
                synchronized (TraceMarkers.lock) {
                    TraceMarkers.current = null;
                    return;
                }
        }
    }
}
