/*
 * A Function used as an error handler. It casts its argument to Throwable, posts an ErrorReporter
 * to the activity's UI thread and returns null. Mode 0 passes 0 to ErrorReporter and any other
 * mode passes 1, so callers are told apart only through the reporter's mode.
 */
package app.onboarding;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Function;
import java.util.regex.Pattern;

public final class ErrorCallback implements Function {
    public final AppIntroActivity activity;
    public final int mode;

    public ErrorCallback(AppIntroActivity appIntroActivity, int i) {
        this.mode = i;
        this.activity = appIntroActivity;
    }

    @Override // java.util.function.Function
    public final Object apply(Object exception) {
        AppIntroActivity activity = this.activity;
        int i = this.mode;
        // The cast expects a Throwable; any other argument throws ClassCastException before
        // anything is posted.
        Throwable throwable = (Throwable) exception;
        switch (i) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.getClass();
                activity.runOnUiThread(new ErrorReporter(activity, throwable, 0));
                return null;
            default:
                Pattern pattern2 = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.getClass();
                activity.runOnUiThread(new ErrorReporter(activity, throwable, 1));
                return null;
        }
    }
}
