package app.onboarding;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/** The validation-error dialog closed: field errors go; a QR-sourced error re-arms the QR listener. */
public final class ValidationDismissListener implements DialogInterface.OnDismissListener {
    public final AppIntroActivity activity;
    public final boolean fromQRCode;

    public ValidationDismissListener(AppIntroActivity activity, boolean fromQRCode) {
        this.activity = activity;
        this.fromQRCode = fromQRCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.resetConnectionErrorStates();
        if (fromQRCode) activity.resetQrCodeState();
    }
}
