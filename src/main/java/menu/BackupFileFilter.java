package menu;

import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.onboarding.AppIntroTask;

// Clase de uso múltiple: the onboarding slide's buttons, one kind each.
// 0 cloud code validate, 1 Google sign-in (wait for the cloud-sync sign-in flow), 2-4 the method cards,
// 5 cloud import (premium), 6 restore a backup, 7 load an M3U URL, 8 log in to an Xtream server.
public final class BackupFileFilter implements View.OnClickListener {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public BackupFileFilter(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    private static String text(android.widget.EditText input) {
        return input == null || input.getText() == null ? "" : input.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        ConnectionMenuSlideFragment f = fragment;
        AppIntroActivity activity = f.onboardingActivity;
        switch (kind) {
            case 2:
                f.showQrCodeSection();
                return;
            case 3:
                f.showXtreamInputSection();
                return;
            case 4:
                f.showUrlInputSection();
                return;
            case 5:
                if (activity != null) activity.requirePremium(new AppIntroTask(activity, 2));
                return;
            case 6:
                if (activity != null) new AppIntroTask(activity, 3).run();
                return;
            case 7:
                ConnectionMenuSlideFragment.hideKeyboard(v);
                if (activity != null) activity.processUrlConnection(text(f.urlInput), text(f.urlEpgInput));
                return;
            case 8:
                ConnectionMenuSlideFragment.hideKeyboard(v);
                if (activity != null) {
                    activity.processXtreamConnection(text(f.serverInput), text(f.usernameInput), text(f.passwordInput),
                            text(f.xtreamEpgInput), false);
                }
                return;
            default:
        }
    }
}
