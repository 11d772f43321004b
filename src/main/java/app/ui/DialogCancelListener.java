/*
 * Reacts to a dialog being cancelled, with the action chosen by mode. Mode 0 clears the profile
 * selection screen's profile and playlist data. Any other mode runs the target as an intro task.
 */
package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import app.onboarding.AppIntroTask;

import java.util.regex.Pattern;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Mode fixes the runtime type target must have: a ProfileSelectionActivity for 0 and an
     * AppIntroTask otherwise; a mismatch throws ClassCastException only when the dialog is
     * cancelled.
     */
    public final int mode;
    public final Object target;

    public DialogCancelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                ProfileSelectionActivity profileSelectionActivity = (ProfileSelectionActivity) this.target;
                ProfileSelectionViewModel profileSelectionViewModel = profileSelectionActivity.viewModel;
                // postValue hands the change to the main thread, so this works from any thread;
                // observers get null for both lists, not empty lists.
                profileSelectionViewModel.profiles.postValue(null);
                profileSelectionViewModel.playlists.postValue(null);
                return;
            default:
                final Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                ((AppIntroTask) this.target).run();
                return;
        }
    }
}
