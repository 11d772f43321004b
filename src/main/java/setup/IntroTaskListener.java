package setup;

import androidx.annotation.NonNull;

import app.ui.DispatchRunnable2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Listener of the onboarding cloud playlist import. Kind 1 is the success listener (the imported
 * playlist id), kind 2 the failure listener; both hand the outcome to the UI thread.
 */
public final class IntroTaskListener implements OnSuccessListener<Object>, OnFailureListener {
    public final AppIntroActivity activity;
    public final int kind;

    public IntroTaskListener(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        if (kind == 1) {
            activity.runOnUiThread(new DispatchRunnable2(activity, result, 19));
        }
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        if (kind == 2) {
            activity.runOnUiThread(new DispatchRunnable2(activity, e, 18));
        }
    }
}
