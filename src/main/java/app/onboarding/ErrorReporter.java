package app.onboarding;

import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.concurrent.CompletionException;

// Clase de uso múltiple: an M3U URL failed in the background, shown on the UI thread.
// 0 = the short link could not be resolved; 1 = the playlist URL could not be reached.
public final class ErrorReporter implements Runnable {
    public final AppIntroActivity activity;
    public final Throwable error;
    public final int kind;

    public ErrorReporter(AppIntroActivity activity, Throwable error, int kind) {
        this.activity = activity;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        Log.e("AppIntroActivity", kind == 0 ? "[PROCESS URL] Short URL resolution failed" : "[PROCESS URL] URL check failed", cause);
        activity.dismissLoadingDialog();
        String message = cause instanceof ValidationException
                ? cause.getMessage()
                : String.format(activity.getString(R.string.error_traitement_url), cause.getMessage());
        activity.analyticsTracker.trackError("url", kind == 0 ? "resolve_error" : "reachability_error", message);
        activity.validationErrorDialog(message, true);
    }
}
