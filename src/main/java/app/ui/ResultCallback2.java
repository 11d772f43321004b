/*
 * BiConsumer that receives a (result, error) pair and ends an async step on one of two activities.
 * Kinds 0 and 1 clear a loading flag on FilmDetailsActivity whether or not an error occurred.
 * Every other kind hands the Boolean result and the Throwable to SplashActivity on the UI thread.
 */
package app.ui;

import android.app.Activity;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;

import java.util.function.BiConsumer;

public final class ResultCallback2 implements BiConsumer {

    public final int kind;
    public final BaseActivity activity;
    public ResultCallback2(BaseActivity baseactivity, int i) {
        kind = i;
        activity = baseactivity;
    }

    @Override
    public final void accept(Object obj, Object obj1) {
        switch (kind) {
        default:
            Boolean boolean1 = (Boolean)obj;
            Throwable throwable2 = (Throwable)obj1;
            int i = SplashActivity.INITIAL_STATE;
            Activity activity2 = (SplashActivity)activity;
            // runOnUiThread queues the TaskRunnable2 on the main thread, or runs it at once if
            // this call is already on that thread.
            activity2.runOnUiThread(new TaskRunnable2(activity2, throwable2, boolean1, 23));
            return;

        case 0: // '\0'
            Void void2 = (Void)obj;
            Throwable throwable1 = (Throwable)obj1;
            ((FilmDetailsActivity)activity).metadataLoading = false;
            return;

        case 1: // '\001'
            Void void3 = (Void)obj;
            Throwable throwable3 = (Throwable)obj1;
            ((FilmDetailsActivity)activity).detailsLoading = false;
            return;
        }
    }
}
