/*
 * Handles the result of a PIN check for one profile. On a match it closes the PIN dialog, shows a
 * toast and hands the profile and the onDone callback to the activity. On any other outcome it
 * shows a reason and enables the confirm button again.
 */
package com.google.firebase.remoteconfig.internal;

import android.widget.Button;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.Set;

import app.auth.ActiveUserResolver;
import app.auth.PinResult;
import app.util.AppUtils;

/**
 * Outcome of a profile PIN typed on the profile screen: the profile opens when the PIN matched
 * it, otherwise the confirm button is enabled again with the reason.
 */
public final class ProfilePinListener implements ActiveUserResolver.PinCheckListener {
    public final ProfileSelectionActivity activity;
    public final Button button;
    public final UserEntity user;
    public final Runnable closeDialog;
    public final Runnable onDone;

    public ProfilePinListener(ProfileSelectionActivity activity, Button button, UserEntity user, Runnable closeDialog, Runnable onDone) {
        this.activity = activity;
        this.button = button;
        this.user = user;
        this.closeDialog = closeDialog;
        this.onDone = onDone;
    }

    @Override
    public final void onPinChecked(PinResult result, Set<Long> matchedIds) {
        // Both conditions must hold. For example, a NONE result whose matched set holds only
        // another profile's id fails this test and falls through to the "incorrect" message below.
        if (result == PinResult.NONE && matchedIds.contains(user.getUserId())) {
            closeDialog.run();
            AppUtils.makeToast(activity, activity.getString(R.string.toast_profile_unlocked_session), 0).show();
            activity.onPinVerified(user, onDone);
            return;
        }
        // INACTIVE and ERROR have their own messages; every other case, including a NONE that did
        // not match this profile, is reported as an incorrect PIN.
        int message = result == PinResult.INACTIVE ? R.string.error_pin_inactive
                : result == PinResult.ERROR ? R.string.error_pin_generic : R.string.error_pin_incorrect;
        AppUtils.makeToast(activity, activity.getString(message), 0).show();
        // Enabled again so that another PIN can be submitted after the failure.
        button.setEnabled(true);
    }
}
