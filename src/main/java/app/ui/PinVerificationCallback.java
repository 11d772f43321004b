/*
 * Handles the parental PIN step and then resumes the film list. onPinResolved does nothing more
 * than clear isEmptyState if the activity is finishing. It shows a message when no PIN id exists,
 * and otherwise opens a confirm dialog that carries a new instance of this class. When the PIN is
 * verified, onVerified runs the given task, clears isEmptyState and then runs the resume callback.
 * On the dialog path the flag stays set until one of the dialog callbacks runs.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

import app.auth.PlaylistLoadCallback;
import app.support.CommonUtils;
import app.ui2.PinLookupCallback;

public final class PinVerificationCallback implements PlaylistLoadCallback, PinLookupCallback {

    public final FilmsActivity activity;

    public final ResumeCallback callback;

    public PinVerificationCallback(FilmsActivity filmsActivity, ResumeCallback resumeCallback) {
        this.activity = filmsActivity;
        this.callback = resumeCallback;
    }

    @Override
    public void onVerified(DispatchRunnable2 task, Button button) {
        DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
        FilmsActivity filmsActivity = this.activity;
        // The task runs before the resume callback, so whatever the task changes is already in
        // place when the callback runs.
        task.run();
        filmsActivity.isEmptyState = false;
        this.callback.run();
    }

    @Override
    public void onPinResolved(long pinId) {
        DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
        FilmsActivity filmsActivity = this.activity;
        // A finishing activity gets neither a dialog nor a message; only the flag is reset.
        if (filmsActivity.isFinishing()) {
            filmsActivity.isEmptyState = false;
        } else if (pinId <= 0L) {
            androidx.media3.exoplayer.audio.m_2.q(filmsActivity, R.string.error_pin_not_configured, filmsActivity, 1);
            filmsActivity.isEmptyState = false;
        } else {
            String title = filmsActivity.getString(R.string.dialog_parental_verify_title);
            String message = filmsActivity.getString(R.string.dialog_profile_pin_settings_message);

            String buttonText = filmsActivity.getString(R.string.dialog_parental_verify_button);
            // The new instance shares this activity and resume callback, so its onVerified
            // completes the flow. FilmsCallback actions 13 and 14 are the dialog's other two
            // callbacks.
            CommonUtils.showPinConfirmDialog(filmsActivity, pinId, title, message, buttonText, new PinVerificationCallback(filmsActivity, this.callback), new FilmsCallback(filmsActivity, 13), new FilmsCallback(filmsActivity, 14));
        }
    }
}
