/*
 * Turns each received broadcast into a trace marker, posted to the shared main-looper handler in
 * TraceMarkers.
 */
package app.perf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tasks.TaskRunnable;

/** Receives com.albevo.wave_iptv.PERF_MARK and leaves a marker named by its "label" extra. */
public final class PerfMarkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String label = intent != null ? intent.getStringExtra("label") : null;
        // A null intent, a missing label or a whitespace-only label all fall back to
        // "MANUAL_ACTION"; otherwise the label is trimmed, so "  zap  " becomes "zap".
        if (label == null || label.trim().isEmpty()) {
            label = "MANUAL_ACTION";
        }
        TraceMarkers.handler.post(new TaskRunnable(label.trim(), 16));
    }
}
