/*
 * Logs each failed background guide import attempt, then either schedules the next attempt on the
 * activity's main handler or, after the third, sets the activity's epgFailed flag.
 */
package api;

import android.util.Log;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Function;

/** A failed onboarding guide import is tried again after a pause, three attempts in all. */
public final class EpgFailureHandler implements Function<Throwable, Void> {
    public final AppIntroActivity activity;
    public final int attempt;

    public EpgFailureHandler(AppIntroActivity activity, int attempt) {
        this.activity = activity;
        this.attempt = attempt;
    }

    @Override
    public Void apply(Throwable error) {
        Log.e("AppIntroActivity", "EPG Background - échec de la tentative " + attempt + "/3", error);
        if (attempt < 3) {
            // The delay grows with the attempt: attempt 1 waits 5000 ms and attempt 2 waits 10000
            // ms before attempts 2 and 3 start.
            activity.mainHandler.postDelayed(() -> activity.startEPGProcessingInBackground(attempt + 1), 5000L * attempt);
        } else {
            activity.epgFailed = true;
        }
        return null;
    }
}
