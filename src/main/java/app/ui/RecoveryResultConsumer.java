/*
 * Bridges a recovery callback to the splash screen: accept may receive the result on any thread,
 * and posts it with the recovery reason to the UI thread.
 */
package app.ui;

import app.auth.RecoveryResult;

import com.albevo.wave_iptv.SplashActivity;

import java.util.function.Consumer;

/** Kind 3: hands a recovery result to SplashActivity.handleRecoveryResult on the main thread. */
public final class RecoveryResultConsumer implements Consumer<Object> {
    public final SplashActivity activity;
    public final String reason;
    public final int kind;

    public RecoveryResultConsumer(SplashActivity activity, String reason, int kind) {
        this.activity = activity;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        // A non-null result that is not a RecoveryResult fails this cast; a null one passes
        // through unchanged.
        activity.runOnUiThread(new TaskRunnable2(activity, (RecoveryResult) result, reason, 21));
    }
}
