package app.ui;

import app.auth.RecoveryResult;

import com.albevo.wave_iptv.SplashActivity;

/** Kind 0: a recovery that threw counts as a recovery error (retried by handleRecoveryResult). */
public final class SplashTask implements Runnable {
    public final SplashActivity activity;
    public final String reason;
    public final int kind;

    public SplashTask(SplashActivity activity, String reason, int kind) {
        this.activity = activity;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.handleRecoveryResult(new RecoveryResult(false, false, true), reason);
    }
}
