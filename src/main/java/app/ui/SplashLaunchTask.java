/*
 * Leaves the splash screen: it starts the activity for the stored intent and then finishes the
 * splash activity.
 */
package app.ui;

import android.content.Intent;

import com.albevo.wave_iptv.SplashActivity;

public final class SplashLaunchTask implements Runnable {
    public final int kind;
    public final SplashActivity activity;
    public final Intent intent;

    public SplashLaunchTask(SplashActivity splashActivity, Intent intent, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Intent intent = this.intent;
        SplashActivity splashActivity = this.activity;
        // Every kind, including unknown ones, does the same thing, so kind has no effect here.
        // Because startActivity comes before finish, the next screen is already launched when the
        // splash closes.
        switch (this.kind) {
            case 0: {
                int initialState = SplashActivity.INITIAL_STATE;
                splashActivity.startActivity(intent);
                splashActivity.finish();
                return;
            }
            case 1: {
                int initialState = SplashActivity.INITIAL_STATE;
                splashActivity.startActivity(intent);
                splashActivity.finish();
                return;
            }
            case 2: {
                int initialState = SplashActivity.INITIAL_STATE;
                splashActivity.startActivity(intent);
                splashActivity.finish();
                return;
            }
            default: {
                int initialState = SplashActivity.INITIAL_STATE;
                splashActivity.startActivity(intent);
                splashActivity.finish();
                return;
            }
        }
    }
}
