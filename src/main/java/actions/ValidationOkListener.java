package actions;

import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;

/** OK of the validation-error dialog: closes it (the dismiss listener does the rest). */
public final class ValidationOkListener implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final AppDialog dialog;
    public final boolean fromQRCode;

    public ValidationOkListener(AppIntroActivity activity, AppDialog dialog, boolean fromQRCode) {
        this.activity = activity;
        this.dialog = dialog;
        this.fromQRCode = fromQRCode;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
