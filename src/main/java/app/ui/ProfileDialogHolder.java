/*
 * Pairs a ProfileSelectionActivity with an AlertDialog array in one object; the array reference is
 * stored as passed, so changes through either side are shared.
 */
package app.ui;

import android.app.AlertDialog;

import com.albevo.wave_iptv.ProfileSelectionActivity;

public final class ProfileDialogHolder {
    public final ProfileSelectionActivity activity;
    public final AlertDialog[] dialogs;

    public ProfileDialogHolder(ProfileSelectionActivity profileSelectionActivity, AlertDialog[] alertDialogs) {
        this.activity = profileSelectionActivity;
        this.dialogs = alertDialogs;
    }
}
