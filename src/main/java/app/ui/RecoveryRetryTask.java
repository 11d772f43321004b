package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SplashActivity;

/**
 * Recovery retries. Kinds 1 and 3 run on the main thread and try the recovery again. Kind 2 runs on
 * the executor once the attempts are used up: it checks for local playlists and hands the result
 * to SplashRoutingTask on the main thread.
 */
public final class RecoveryRetryTask implements Runnable {
    public final SplashActivity activity;
    public final String reason;
    public final int kind;

    public RecoveryRetryTask(SplashActivity activity, String reason, int kind) {
        this.activity = activity;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.activity;
        if (splashActivity.isFinishing() || splashActivity.isDestroyed()) {
            return;
        }
        if (this.kind != 2) {
            splashActivity.attemptSessionRecovery(this.reason);
            return;
        }
        boolean checkFailed = false;
        boolean hasPlaylists = false;
        try {
            AppDatabase database = AppDatabase.getInstance(splashActivity.getApplicationContext());
            hasPlaylists = database != null && database.getPlaylistDao().countPlaylists() > 0;
        } catch (Exception e) {
            Log.e("SplashActivity", "Local playlist check failed (" + this.reason + ")", e);
            checkFailed = true;
        }
        splashActivity.runOnUiThread(new SplashRoutingTask(splashActivity, checkFailed, this.reason, hasPlaylists));
    }
}
