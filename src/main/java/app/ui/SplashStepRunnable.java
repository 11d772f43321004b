package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.SplashActivity;

/**
 * Splash steps. Kind 3 (posted by onCreate): starts remote activation in parallel, then restores
 * the session or starts its recovery. Kind 4 (2 s after a fast-path route): stops waiting for
 * remote activation. Kind 2 (cold boot, valid session): routes to the start screen. Kind 0 (3 s after onDestroy): shuts the splash executors down.
 */
public final class SplashStepRunnable implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public SplashStepRunnable(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.activity;
        switch (this.kind) {
            case 3: {
                if (splashActivity.isFinishing() || splashActivity.isDestroyed()) {
                    return;
                }
                // Remote activation may fail quietly (offline, no MAC); routing does not wait.
                splashActivity.startRemoteActivation("splash_start", null, false);
                if (splashActivity.getSessionState().isActive()) {
                    splashActivity.refreshSession();
                    splashActivity.setStartupMode(2);
                    splashActivity.warmUpPlaylist();
                    splashActivity.checkStartupUpdate();
                    splashActivity.routeToStartScreen(true);
                } else {
                    splashActivity.attemptSessionRecovery("startup");
                }
                return;
            }
            case 2:
                // Cold boot with a valid session (handed to remote activation, run once): route to
                // the start screen on the fast path.
                if (splashActivity.isFinishing() || splashActivity.isDestroyed()) {
                    return;
                }
                splashActivity.routeToStartScreen(true);
                return;
            case 4:
                // Routing is under way: a late activation answer must not open another screen.
                splashActivity.bootstrapAborted.set(true);
                return;
            default:
                if (splashActivity.executor != null) {
                    splashActivity.executor.shutdownNow();
                }
                if (splashActivity.scheduler != null) {
                    splashActivity.scheduler.shutdownNow();
                }
                Log.d("SplashActivity", "Splash executors released");
        }
    }
}
