/*
 * Dispatches the onboarding connection slide's button clicks by kind: cloud pairing by code,
 * switching input sections, premium-gated cloud import, backup restore, and connecting by M3U
 * address or server login. Each kind reads the fragment's input fields and hands off to the intro
 * activity.
 */
package menu;

import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.auth.SessionManager;
import app.lookup.CloudSyncContinuation;
import app.lookup.PairingConfirmResult;
import app.onboarding.AppIntroTask;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import java.util.HashMap;
import setup.IntroTaskListener;
import viewstate.GenerateStatus;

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
        // A missing field or text reads as an empty string and the rest is trimmed, so callers
        // need no null checks.
        return input == null || input.getText() == null ? "" : input.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        ConnectionMenuSlideFragment f = fragment;
        AppIntroActivity activity = f.onboardingActivity;
        switch (kind) {
            case 0: {
                // The code of the other device: its pairing session is confirmed for this device,
                // then the session's playlists are synced into the intro's user (or the current one).
                String code = text(f.cloudCodeInput).toUpperCase(java.util.Locale.US);
                CloudSyncViewModel vm = f.cloudSyncViewModel;
                // Without an activity, a view model or a typed code, the click is ignored and no
                // status changes.
                if (activity == null || vm == null || code.isEmpty()) return;
                // Status 2 marks the request as running, which the slide's code-generation
                // observer shows as progress.
                vm.generateStatus.setValue(new GenerateStatus(2, null, null));
                HashMap<String, Object> data = new HashMap<>();
                data.put("code", code);
                // The device id and info are sent only when the fragment has its cloud repository.
                if (f.cloudRepository != null) {
                    data.put("deviceId", f.cloudRepository.source);
                    data.put("deviceInfo", f.cloudRepository.target);
                }
                // -1 means the intro has no user yet, so the session's current user receives the
                // playlists.
                long userId = activity.userId != -1L ? activity.userId : SessionManager.getInstance(activity).getCurrentUserId();
                // The callable's answer goes through the continuation, whose PairingConfirmResult
                // supplies the session id for startSync; success and failure of the whole chain go
                // to the activity's listener, kinds 1 and 2.
                vm.cloudRepository.functions.getHttpsCallable("confirmSyncPairingCode").call(data)
                        .continueWith(new CloudSyncContinuation(vm.cloudRepository, 1))
                        .onSuccessTask(confirmed -> activity.leanbackHelper.startSync(userId, ((PairingConfirmResult) confirmed).sessionId, "syncWithPairingCode"))
                        .addOnSuccessListener(new IntroTaskListener(activity, 1)).addOnFailureListener(new IntroTaskListener(activity, 2));
                return;
            }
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
                // The import task is handed to requirePremium rather than run directly.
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
