/*
 * Shows a long toast with the live, film and series counts given at construction, on whatever
 * thread it is posted to. The kind value is stored but not read by run().
 */
package app.ui;

import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

import app.util.AppUtils;

/**
 * UI-thread report of the content found after an import (kind 2): how many channels, films and
 * series the database now holds.
 */
public final class ContentCountRunnable implements Runnable {
    public final M3ULoadingActivity activity;
    public final int liveCount;
    public final int filmCount;
    public final int serieCount;
    public final int kind;

    public ContentCountRunnable(M3ULoadingActivity activity, int liveCount, int filmCount, int serieCount, int kind) {
        this.activity = activity;
        this.liveCount = liveCount;
        this.filmCount = filmCount;
        this.serieCount = serieCount;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The import may end after the screen has been closed; a finishing or destroyed activity
        // gets no toast.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The three counts fill the m3u_content_detected format in the order live, films, series.
        AppUtils.makeToast(activity, activity.getString(R.string.m3u_content_detected, liveCount, filmCount, serieCount),
                Toast.LENGTH_LONG).show();
    }
}
