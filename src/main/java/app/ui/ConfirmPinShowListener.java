package app.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.apollogroup.tvplayer.R;

import app.auth.EpisodeDaoImpl;
import app.dialog.AppDialog;
import app.ui2.ConfirmPinCallback;
import app.ui2.PinDialogState;
import app.ui2.PinVerifier;

/**
 * Confirm-PIN dialog (CommonUtils.showPinConfirmDialog): once shown, its confirm button checks the
 * typed PIN against the parental code of pinOwnerId on the lock worker (ProfileUpdateTask kind 8).
 * The result comes back through DispatchRunnable2 kind 9: onSuccess gets the closing step, a
 * failure goes to the verifier (or a toast).
 */
public final class ConfirmPinShowListener implements DialogInterface.OnShowListener {
    public final EditText pinField;
    public final FragmentActivity activity;
    public final long pinOwnerId;
    public final boolean[] flags;
    public final ConfirmPinCallback onSuccess;
    public final PinVerifier verifier;

    public ConfirmPinShowListener(EditText pinField, FragmentActivity activity, long pinOwnerId, boolean[] flags,
                                  ConfirmPinCallback onSuccess, PinVerifier verifier) {
        this.pinField = pinField;
        this.activity = activity;
        this.pinOwnerId = pinOwnerId;
        this.flags = flags;
        this.onSuccess = onSuccess;
        this.verifier = verifier;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AppDialog dialog = (AppDialog) dialogInterface;
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            String pin = pinField.getText() != null ? pinField.getText().toString().trim() : "";
            if (TextUtils.isEmpty(pin)) {
                pinField.setError(activity.getString(R.string.error_pin_incorrect));
                return;
            }
            // Disabled until the check answers, so one PIN is checked once.
            button.setEnabled(false);
            EpisodeDaoImpl dao = EpisodeDaoImpl.getInstance(activity);
            PinDialogState state = new PinDialogState(activity, flags, pinField, dialog, button, onSuccess, verifier);
            dao.executor.execute(new ProfileUpdateTask(dao, state, pinOwnerId, pin, 8));
        });
    }
}
