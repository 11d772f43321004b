package androidx.media3.transformer;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.Collections;

import app.auth.ActiveUserResolver;
import app.auth.PinResult;
import app.dialog.DialogBuilder;
import app.util.AppUtils;

/**
 * Access check of a PIN-protected profile before a protected screen opens: asks for the
 * profile's PIN (the dialog names the profile) and runs the action once the PIN matches; the
 * profile then stays unlocked for the session. Kind 5 (playlist management) closes the screen
 * when the PIN is refused or the dialog is cancelled; kind 3 (films) only skips the action.
 */
public final class ProfilePinCheck implements Runnable {
    public final Activity activity;
    public final String displayName;
    public final long userId;
    public final Runnable action;
    public final int kind;

    public ProfilePinCheck(Activity activity, String displayName, long userId, Runnable action, int kind) {
        this.activity = activity;
        this.displayName = displayName;
        this.userId = userId;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new DialogBuilder(activity, R.style.AlertDialogTheme)
                .setTitle(displayName)
                .setMessage(activity.getString(R.string.dialog_profile_pin_settings_message))
                .setView(input)
                .setCancelable(true)
                .setOnCancelListener(d -> refused())
                .setNegativeButton(activity.getString(R.string.btn_annuler), (d, w) -> refused())
                .setPositiveButton(activity.getString(R.string.btn_ok), (d, w) -> check(input.getText().toString()))
                .show();
    }

    private void check(String pin) {
        UserEntity profile = new UserEntity();
        profile.userId = userId;
        ActiveUserResolver resolver = ActiveUserResolver.getInstance(activity);
        resolver.verifyPin(Collections.singletonList(profile), pin, (result, matched) -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (result == PinResult.NONE && matched.contains(userId)) {
                resolver.setUnlocked(userId, true);
                action.run();
                return;
            }
            int message = result == PinResult.INCORRECT ? R.string.error_pin_incorrect
                    : result == PinResult.INACTIVE ? R.string.error_pin_inactive
                    : result == PinResult.NOT_CONFIGURED ? R.string.error_pin_not_configured
                    : R.string.error_pin_generic;
            AppUtils.makeToast(activity, activity.getString(message), Toast.LENGTH_SHORT).show();
            refused();
        });
    }

    private void refused() {
        if (kind == 5) {
            activity.finish();
        }
    }
}
