/*
 * Serves the profile selection screen as both a PIN dialog listener and an activity result
 * callback. Closing the PIN dialog clears the activity's pinDialogShowing flag. A returned result
 * queues view-model work and passes success on to the caller.
 */
package app.ui;

import app.tasks.TaskRunnable;
import app.ui2.PinDialogListener;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

public final class ProfileSelectionCallback implements androidx.activity.result.ActivityResultCallback, PinDialogListener {
    public final int kind;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionCallback(ProfileSelectionActivity profileSelectionActivity, int kind) {
        this.kind = kind;
        this.activity = profileSelectionActivity;
    }

    @Override
    public void onPinDialogClosed() {
        // Both branches clear the same flag, so kind makes no difference here.
        switch (this.kind) {
            case 1:
                this.activity.pinDialogShowing = false;
                return;
            default:
                this.activity.pinDialogShowing = false;
                return;
        }
    }

    @Override
    public void onActivityResult(Object result) {
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        ProfileSelectionViewModel profileSelectionViewModel = profileSelectionActivity.viewModel;
        profileSelectionViewModel.getClass();
        // Task 13 is queued whatever the result code is, so it runs after a cancel too.
        profileSelectionViewModel.executor.execute(new TaskRunnable(profileSelectionViewModel, 13));
        // -1 is Activity.RESULT_OK, and only then does this activity also report OK to its own
        // caller.
        if (activityResult.getResultCode() == -1) {
            profileSelectionActivity.setResult(-1);
        }
    }
}
