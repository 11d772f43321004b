package app.ui2;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.apollogroup.tvplayer.R;

import app.auth.EpisodeDaoImpl;
import app.dialog.AppDialog;
import app.ui.PlaylistOrderTask;
import app.ui.ProfileUpdateTask;

/**
 * Confirm button of an unlock-PIN dialog (DialogShowListener3 kind 1): checks the typed PIN against
 * the parental code of pinOwnerId on the lock worker (ProfileUpdateTask kind 8). An accepted PIN
 * sets flags[0] and tells onUnlock, with the step that closes the dialog (PlaylistOrderTask kind
 * 6); a refused one goes to the verifier.
 */
public final class PinClickListener implements View.OnClickListener {
    public final EditText pinField;
    public final FragmentActivity activity;
    public final Button button;
    public final long pinOwnerId;
    public final boolean[] flags;
    public final UnlockCallback onUnlock;
    public final AppDialog dialog;
    public final PinVerifier verifier;

    public PinClickListener(EditText pinField, FragmentActivity activity, Button button, long pinOwnerId, boolean[] flags,
                            UnlockCallback onUnlock, AppDialog dialog, PinVerifier verifier) {
        this.pinField = pinField;
        this.activity = activity;
        this.button = button;
        this.pinOwnerId = pinOwnerId;
        this.flags = flags;
        this.onUnlock = onUnlock;
        this.dialog = dialog;
        this.verifier = verifier;
    }

    @Override
    public void onClick(View view) {
        String pin = pinField.getText() != null ? pinField.getText().toString().trim() : "";
        if (TextUtils.isEmpty(pin)) {
            pinField.setError(activity.getString(R.string.error_pin_incorrect));
            return;
        }
        // Disabled until the check answers, so one PIN is checked once.
        button.setEnabled(false);
        EpisodeDaoImpl dao = EpisodeDaoImpl.getInstance(activity);
        ConfirmPinCallback accepted = (close, confirmButton) ->
                onUnlock.onUnlocked(new PlaylistOrderTask(pinField, dialog, 6), confirmButton);
        PinDialogState state = new PinDialogState(activity, flags, pinField, dialog, button, accepted, verifier);
        dao.executor.execute(new ProfileUpdateTask(dao, state, pinOwnerId, pin, 8));
    }
}
