/*
 * Success callback for the activation acknowledgement: on completion it writes one debug log line
 * with the success flag given at construction and ignores the task's result.
 */
package app.onboarding;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/** Logs that the activation backend took the import's acknowledgement. */
public final class AckSuccessListener implements OnSuccessListener<Object> {
    public final boolean success;

    public AckSuccessListener(boolean success) {
        this.success = success;
    }

    @Override
    public void onSuccess(Object result) {
        Log.d("AppIntroActivity", "Remote activation ack sent (success=" + success + ")");
    }
}
