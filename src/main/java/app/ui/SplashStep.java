package app.ui;

import com.albevo.wave_iptv.SplashActivity;

/**
 * Splash navigation step, one job per kind. Kind 2 (cold boot with a valid session): the fast path
 * routes to the start screen, on the UI thread, with the playlist counted as loaded.
 */
public final class SplashStep implements Runnable {
    public final SplashActivity activity;
    public final int kind;

    public SplashStep(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                if (activity.isFinishing() || activity.isDestroyed()) return;
                activity.runOnUiThread(() -> activity.routeToStartScreen(true));
                break;
            default:
                break;
        }
    }
}
