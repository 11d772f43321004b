package app.onboarding;

import android.content.DialogInterface;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

// Clase de uso múltiple: 1 = the first-user dialog closed (its reference is dropped);
// 2 = the stop-loading question closed while loading goes on (focus back to the stop button).
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final AppIntroActivity activity;
    public final int kind;

    public DialogDismissHandler(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 1:
                activity.firstUserSetupDialog = null;
                return;
            case 2: {
                View stop = activity.findViewById(R.id.btnStopLoading);
                if (stop != null && stop.isShown()) stop.requestFocus();
                return;
            }
            default:
        }
    }
}
