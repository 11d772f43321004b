/*
 * Startup routing steps for the splash screen, run as a Runnable whose kind is fixed by the
 * constructor. Kind 0 chooses the first screen, builds its intent or intents, records the startup
 * mode on the activity and hands the launch to the UI thread. Kind 1 runs after a recovery check
 * and either schedules another recovery attempt 900 ms later or opens the intro. The booleans and
 * payload change meaning by kind: payload is an Intent for kind 0 and a reason string for kind 1.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.activity.MultiActionRunnable;

import app.util.AppUtils;

import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.SplashActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class SplashRoutingTask
implements Runnable {
    public final SplashActivity activity;
    public final boolean fastPath;
    public final Object payload;
    public final boolean networkFlag;
    public final int kind;

    /**
     * Kind 1: the branches below read networkFlag as a failed local playlist check and fastPath as
     * local playlists being present.
     */
    public SplashRoutingTask(SplashActivity splashActivity, boolean z, String string, boolean z2) {
        this.kind = 1;
        this.activity = splashActivity;
        this.networkFlag = z;
        this.payload = string;
        this.fastPath = z2;
    }

    /**
     * Kind 0: payload is the intent used when networkFlag is false.
     */
    public SplashRoutingTask(SplashActivity splashActivity, boolean z, boolean z2, Intent intent) {
        this.kind = 0;
        this.activity = splashActivity;
        this.networkFlag = z;
        this.fastPath = z2;
        this.payload = intent;
    }

    @Override
    public final void run() {
        boolean bl = this.fastPath;
        Object object = this.payload;
        boolean bl2 = this.networkFlag;
        SplashActivity splashActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Runnable routeTask;
                int n = SplashActivity.INITIAL_STATE;
                // Routing stops if the activity is already finishing or destroyed, so no screen is
                // launched from a closing splash.
                if (splashActivity.isFinishing() || splashActivity.isDestroyed()) break;
                if (bl2) {
                    Log.w("SplashActivity", "Startup routing -> Live player unavailable, fallback to EPG.");
                    Intent intent2 = new Intent(splashActivity, MainActivity2.class);
                    intent2.putExtra("navigateTo", "epg");
                    intent2.putExtra("fromSplash", true);
                    intent2.putExtra("networkConnected", splashActivity.isNetworkConnected());
                    intent2.putExtra("fastPath", bl);
                    // Startup mode is 2 on the fast path and 1 otherwise; the same number is
                    // passed to MultiActionRunnable below.
                    splashActivity.setStartupMode(bl ? 2 : 1);
                    routeTask = new SplashLaunchTask(splashActivity, intent2, 3);
                } else {
                    Intent intent3 = (Intent)object;
                    // An EPG intent is derived from the given intent. Both get 65536
                    // (FLAG_ACTIVITY_NO_ANIMATION), and TaskRunnable2 receives both.
                    Intent intent4 = AppUtils.createEpgIntent(splashActivity, intent3);
                    intent4.addFlags(65536);
                    intent3.addFlags(65536);
                    intent3.putExtra("networkConnected", splashActivity.isNetworkConnected());
                    intent3.putExtra("fastPath", bl);
                    splashActivity.setStartupMode(bl ? 2 : 1);
                    routeTask = new TaskRunnable2(splashActivity, intent4, intent3, 22);
                }
                // The route task is wrapped twice: first in UiActionRunnable, then in
                // MultiActionRunnable with the mode. Only the outer wrapper is sent to the UI
                // thread.
                UiActionRunnable uiActionRunnable = new UiActionRunnable(splashActivity, routeTask, 10);
                int n2 = bl ? 2 : 1;
                splashActivity.runOnUiThread(new MultiActionRunnable(splashActivity, n2, uiActionRunnable, 21));
                break;
            }
            case 1: {
                int n = SplashActivity.INITIAL_STATE;
                Handler handler = splashActivity.mainHandler;
                AtomicInteger atomicInteger = splashActivity.recoveryAttempts;
                String string = (String)object;
                if (bl2) {
                    Log.w("SplashActivity", "Local playlist check failed, retrying recovery (" + string + ")");
                    String string2 = string + "_playlist_check_failed";
                    // The recovery attempt counter is reset to zero before the retry is scheduled
                    // 900 ms later. The reason gains a suffix; for example, "boot" becomes
                    // "boot_playlist_check_failed".
                    atomicInteger.set(0);
                    handler.postDelayed(new RecoveryRetryTask(splashActivity, string2, 3), 900L);
                    break;
                }
                // Checked only when the playlist check did not fail. It schedules the same retry,
                // this time with the suffix "_playlists_present".
                if (bl) {
                    Log.w("SplashActivity", "Playlists locales d\u00e9tect\u00e9es, nouvelle tentative de r\u00e9cup\u00e9ration (" + string + ")");
                    String string3 = string + "_playlists_present";
                    atomicInteger.set(0);
                    handler.postDelayed(new RecoveryRetryTask(splashActivity, string3, 3), 900L);
                    break;
                }
                // With neither flag set, no retry is scheduled and the intro opens with false.
                splashActivity.openIntro(false);
            }
        }
    }
}
