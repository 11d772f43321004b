/*
 * Handles parental PIN outcomes for the group-visibility list fragment. Granting access unlocks
 * the fragment, and each PIN check result either proceeds, starts PIN creation or reports an
 * error.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;

import app.auth.PinResult;
import app.support.CommonUtils;
import app.ui2.ParentalAccessListener;
import app.ui2.PinVerifier;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class GroupVisibilityPinHandler implements ParentalAccessListener, PinVerifier {
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityPinHandler(GroupVisibilityListFragment fragment) { this.fragment = fragment; }

    /**
     * Sets parentalUnlocked before it calls updateParentalButton, so the button shows the unlocked
     * state. It then shows a toast and runs onGranted last.
     */
    @Override public void grantAccess(Runnable onGranted, Button fab) {
        GroupVisibilityListFragment f = fragment; f.parentalUnlocked = true; f.updateParentalButton();
        AppUtils.makeToast(f.requireContext(), f.getString(R.string.toast_parental_access_granted), android.widget.Toast.LENGTH_SHORT).show();
        onGranted.run();
    }
    @Override public void onPinResult(PinResult result, Runnable onSuccess, Button fab, EditText pinInput) {
        GroupVisibilityListFragment f = fragment;
        // 1: no PIN created yet, 2: PIN inactive, 3: wrong PIN
        switch (result.ordinal()) {
            // When no PIN exists yet, onSuccess runs first and the create-PIN dialog follows. Its
            // callback is built from GroupVisibilityTask kind 7.
            case 1: onSuccess.run(); GroupVisibilityTask onCreated = new GroupVisibilityTask(f, 7);
                CommonUtils.showCreatePinDialog(f.requireActivity(), f.getString(R.string.dialog_create_pin_title), f.getString(R.string.dialog_parental_create_message), f.getString(R.string.dialog_create_pin_button), new androidx.media3.exoplayer.analytics.a_2(f, onCreated, 27), null); break;
            // Each error branch re-enables fab so the user can try again. The wrong-PIN case also
            // sets the error on the input field.
            case 2: AppUtils.makeToast(f.requireContext(), f.getString(R.string.error_pin_inactive), android.widget.Toast.LENGTH_LONG).show(); fab.setEnabled(true); break;
            case 3: pinInput.setError(f.getString(R.string.error_pin_incorrect)); AppUtils.makeToast(f.requireContext(), f.getString(R.string.error_pin_incorrect), android.widget.Toast.LENGTH_SHORT).show(); fab.setEnabled(true); break;
            // Ordinal 0 and any ordinal not handled above get the generic error.
            default: AppUtils.makeToast(f.requireContext(), f.getString(R.string.error_pin_generic), android.widget.Toast.LENGTH_LONG).show(); fab.setEnabled(true);
        }
    }
}
