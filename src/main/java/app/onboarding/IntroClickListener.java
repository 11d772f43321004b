package app.onboarding;

import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.dialog.AppDialog;

/** Kind 4: OK of the content summary; the dialog closes and onboarding goes on to the app. */
public final class IntroClickListener implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final AppDialog dialog;
    public final int kind;

    public IntroClickListener(AppIntroActivity activity, AppDialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
            activity.finishEpgLoad();
        }
    }
}
