/*
 * Drives a profile's PIN unlock for ProfileSelectionActivity, tied to one user and a completion
 * Runnable. onSubmit passes the entered PIN and a copy of the adapter's profiles to the lock
 * manager along with a ProfilePinListener. onPinResult reacts to a verification outcome: it either
 * completes through onPinVerified or shows an error and re-enables the button. onUnlocked and
 * schedule both make the user active, refresh state, show a toast, close the dialog, clear
 * pinDialogShowing and run onDone.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import app.auth.PinResult;
import app.playlist.ui.ProfileListAdapter;
import app.ui2.PinRequestCallback;
import app.ui2.PinVerifier;
import app.ui2.UnlockCallback;
import app.util.AppUtils;

public final class ProfileUnlockCallback implements UnlockCallback, PinVerifier, PinRequestCallback,
        app.ui2.ConfirmPinCallback {
    public final ProfileSelectionActivity activity;

    /**
     * This runs at the end of both unlock paths here, and is also passed on to onPinVerified and
     * to ProfilePinListener.
     */
    public final Runnable onDone;
    public final UserEntity user;

    public ProfileUnlockCallback(ProfileSelectionActivity activity, UserEntity user, Runnable runnable) {
        this.activity = activity;
        this.user = user;
        this.onDone = runnable;
    }

    @Override // app.ui2.PinVerifier
    public final void onPinResult(PinResult pinResult, Runnable clickRunnable, Button button, EditText editText) {
        int i = ProfileSelectionActivity.DEFAULT_REQUEST_CODE;
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        // The branch follows the enum's position. 1 closes the dialog via clickRunnable before
        // onPinVerified. 2 and 3 show their own errors, and 3 also marks the field. Any other
        // value, 0 included, gets the generic error.
        int ordinal = pinResult.ordinal();
        if (ordinal == 1) {
            clickRunnable.run();
            profileSelectionActivity.onPinVerified(this.user, this.onDone);
        } else if (ordinal == 2) {
            AppUtils.makeToast(profileSelectionActivity, profileSelectionActivity.getString(R.string.error_pin_inactive), 1).show();
            // Each failure path re-enables the button so another attempt can be submitted.
            button.setEnabled(true);
        } else if (ordinal == 3) {
            editText.setError(profileSelectionActivity.getString(R.string.error_pin_incorrect));
            AppUtils.makeToast(profileSelectionActivity, profileSelectionActivity.getString(R.string.error_pin_incorrect), 0).show();
            button.setEnabled(true);
        } else {
            AppUtils.makeToast(profileSelectionActivity, profileSelectionActivity.getString(R.string.error_pin_generic), 1).show();
            button.setEnabled(true);
        }
    }

    @Override // app.ui2.PinRequestCallback
    public final void onSubmit(ClickRunnable clickRunnable, Button button, String str) {
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        ProfileListAdapter profileAdapter = profileSelectionActivity.profileAdapter;
        // The profile list is copied, or an empty list is used when the adapter is null, so the
        // verifier never receives the adapter's own list.
        profileSelectionActivity.profileLockManager.verifyPin(profileAdapter != null ? new ArrayList(profileAdapter.items) : new ArrayList(), str, new com.google.firebase.remoteconfig.internal.ProfilePinListener(profileSelectionActivity, button, this.user, clickRunnable, this.onDone));
    }

    @Override // app.ui2.UnlockCallback
    public final void onUnlocked(PlaylistOrderTask dialog, Button button) {
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        profileSelectionActivity.profileLockManager.setActiveUser(this.user.getUserId());
        profileSelectionActivity.refreshProfileState();
        AppUtils.makeToast(profileSelectionActivity, profileSelectionActivity.getString(R.string.toast_profile_unlocked_session), 0).show();
        dialog.run();
        // This is cleared after the dialog closes and before onDone, so onDone never sees a PIN
        // dialog still marked as showing.
        profileSelectionActivity.pinDialogShowing = false;
        this.onDone.run();
    }

    /** The PIN dialog's success (CommonUtils.showPinConfirmDialog): the profile is unlocked as in onUnlocked. */
    @Override // app.ui2.ConfirmPinCallback
    public final void schedule(Runnable close, Button button) {
        // Same steps as onUnlocked, except that the dialog is closed through the given Runnable
        // instead of a PlaylistOrderTask.
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        profileSelectionActivity.profileLockManager.setActiveUser(this.user.getUserId());
        profileSelectionActivity.refreshProfileState();
        AppUtils.makeToast(profileSelectionActivity, profileSelectionActivity.getString(R.string.toast_profile_unlocked_session), 0).show();
        close.run();
        profileSelectionActivity.pinDialogShowing = false;
        this.onDone.run();
    }
}
