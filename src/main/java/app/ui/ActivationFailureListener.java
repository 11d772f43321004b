package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.SplashActivity;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Remote activation request failed (no backend, no network): logged quietly; a later call may try
 * again, and the follow-up step, if any, still runs.
 */
public final class ActivationFailureListener implements OnFailureListener {
    public final SplashActivity activity;
    public final SplashStepRunnable onValidated;
    public final String trigger;

    public ActivationFailureListener(SplashActivity activity, SplashStepRunnable onValidated, String trigger) {
        this.activity = activity;
        this.onValidated = onValidated;
        this.trigger = trigger;
    }

    @Override
    public final void onFailure(Exception e) {
        Log.w("SplashActivity", "Remote activation bootstrap failed (" + trigger + "): " + e.getMessage());
        if (onValidated != null) {
            activity.runOnUiThread(onValidated);
        }
    }
}
