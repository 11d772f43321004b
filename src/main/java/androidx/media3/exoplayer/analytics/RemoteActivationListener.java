/*
 * Reacts to a successful remote-activation lookup started by the splash screen, and shares the
 * bootstrapAborted and bootstrapDone flags with SplashActivity. A job is ignored when the splash
 * has already aborted its bootstrap or is finishing. Otherwise bootstrapDone is set, and only then
 * is the intro screen launch posted to the UI thread.
 */
package androidx.media3.exoplayer.analytics;

import android.content.Intent;
import android.util.Log;

import app.sync.ImportResult;
import app.sync.PlaylistSource;
import app.ui.SplashLaunchTask;
import app.ui.SplashStepRunnable;
import app.util.MultiHelper;

import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Answer of the remote-activation backend. A queued job opens AppIntroActivity with the
 * remote_activation_* extras; no job lets the normal start continue.
 */
public final class RemoteActivationListener implements OnSuccessListener<Object> {
    public final SplashActivity activity;
    public final SplashStepRunnable onValidated;
    public final String trigger;
    public final String macAddress;
    public final boolean persistResult;

    public RemoteActivationListener(SplashActivity activity, SplashStepRunnable onValidated, String trigger, String macAddress, boolean persistResult) {
        this.activity = activity;
        this.onValidated = onValidated;
        this.trigger = trigger;
        this.macAddress = macAddress;
        this.persistResult = persistResult;
    }

    @Override
    public final void onSuccess(Object value) {
        ImportResult result = (ImportResult) value;
        MultiHelper job = result != null ? result.helper : null;
        // An aborted bootstrap or a finishing activity takes this branch too, so the log line
        // reads "no queued job" even when the backend did return one.
        if (job == null || activity.bootstrapAborted.get() || activity.isFinishing()) {
            Log.d("SplashActivity", "Remote activation (" + trigger + "): no queued job");
            // With a null onValidated this answer ends here and runs no further step.
            if (onValidated != null) {
                activity.runOnUiThread(onValidated);
            }
            return;
        }
        activity.bootstrapDone.set(true);
        // The job's second slot holds the playlist source and its primary slot the job id, given
        // by the casts here and below.
        PlaylistSource source = (PlaylistSource) job.second;
        Intent intent = new Intent(activity, AppIntroActivity.class);
        intent.putExtra("networkConnected", true);
        intent.putExtra("skip_welcome_slide", true);
        intent.putExtra("remote_activation_job_id", (String) job.primary);
        intent.putExtra("remote_activation_mac_address", macAddress);
        intent.putExtra("remote_activation_source_type", source.sourceType);
        intent.putExtra("remote_activation_playlist_name", source.name);
        intent.putExtra("remote_activation_m3u_url", source.m3uUrl);
        intent.putExtra("remote_activation_server_url", source.serverUrl);
        intent.putExtra("remote_activation_username", source.username);
        intent.putExtra("remote_activation_password", source.password);
        intent.putExtra("remote_activation_epg_url", source.epgUrl);
        // Nothing is shown from this background callback itself; the launch is handed to the UI
        // thread.
        activity.runOnUiThread(new SplashLaunchTask(activity, intent, 2));
    }
}
