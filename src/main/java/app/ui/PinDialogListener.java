/*
 * Callbacks for PreferencesFragment's PIN dialogs. A confirmed reset and a successful PIN check
 * both end by calling showPinSetupDialog with true, the category list, and the resume and cancel
 * actions given at construction.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;

import app.auth.PinResult;
import app.ui2.PinConfirmListener;
import app.ui2.PinVerifier;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;

import java.util.ArrayList;

/**
 * Re-opens the PIN setup after a confirmed reset or a successful PIN check;
 * otherwise reports the PIN error and re-enables the submit button.
 */
public final class PinDialogListener implements PinConfirmListener, PinVerifier {

    public final PreferencesFragment fragment;
    public final ArrayList catsAll;
    public final Runnable resumeAction;
    public final Runnable cancelAction;

    public PinDialogListener(PreferencesFragment fragment,
                             ArrayList catsAll,
                             Runnable resumeAction,
                             Runnable cancelAction) {
        this.fragment = fragment;
        this.catsAll = catsAll;
        this.resumeAction = resumeAction;
        this.cancelAction = cancelAction;
    }

    @Override
    public void onConfirm(DispatchRunnable2 resetAction, Button btnForceReset) {
        // The reset action completes before the setup dialog is reopened.
        resetAction.run();
        fragment.showPinSetupDialog(catsAll, true, resumeAction, cancelAction);
    }

    @Override
    public void onPinResult(PinResult result, Runnable onSuccess,
                            Button btnSubmit, EditText etPin) {
        // Branches on the PinResult ordinal, so reordering the enum constants changes which branch
        // runs. 1 is success, 2 is an inactive PIN, 3 is an incorrect PIN (error on the field plus
        // a short toast), and any other value, including 0, gives the generic error.
        int ordinal = result.ordinal();
        if (ordinal == 1) {
            onSuccess.run();
            fragment.showPinSetupDialog(catsAll, true, resumeAction, cancelAction);
        } else if (ordinal == 2) {
            AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.error_pin_inactive), 1).show();
            // Each failure branch re-enables the submit button so the user can try again; only the
            // success path leaves it as it was.
            btnSubmit.setEnabled(true);
        } else if (ordinal == 3) {
            etPin.setError(fragment.getString(R.string.error_pin_incorrect));
            AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.error_pin_incorrect), 0).show();
            btnSubmit.setEnabled(true);
        } else {
            AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.error_pin_generic), 1).show();
            btnSubmit.setEnabled(true);
        }
    }
}
