package ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

// Clase de uso múltiple: kind 7 is the "subscribe" button of the onboarding's premium-required
// dialog, which opens the subscription screen.
public final class SubscribeClickListener implements DialogInterface.OnClickListener {
    public final AppIntroActivity activity;
    public final int kind;

    public SubscribeClickListener(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 7) {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, SubscriptionActivity.class));
        }
    }
}
