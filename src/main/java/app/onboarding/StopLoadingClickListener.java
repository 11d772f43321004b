package app.onboarding;

import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;

// Clase de uso múltiple: 2 = keep loading (close the question); 3 = stop the import and go back to the slide.
public final class StopLoadingClickListener implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final AppDialog dialog;
    public final int kind;

    public StopLoadingClickListener(AppIntroActivity activity, AppDialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (kind == 3) {
            activity.dismissLoadingDialog();
            activity.resetQrCodeState();
        }
    }
}
