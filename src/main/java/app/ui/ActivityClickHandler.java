package app.ui;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.apollogroup.tvplayer.R;

/** Click on a dialog button of the playlist-loading screen; kind 1 = retry after an authentication error. */
public final class ActivityClickHandler implements View.OnClickListener {
    public final M3ULoadingActivity activity;
    public final Dialog dialog;
    public final int kind;

    public ActivityClickHandler(M3ULoadingActivity activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1:
            default:
                // Retry: the dialog closes and the load starts again from the current tab's input.
                dialog.dismiss();
                if (activity.isFinishing() || activity.isDestroyed()) return;
                View load = activity.findViewById(R.id.btnLoad);
                if (load != null) {
                    load.setEnabled(true);
                    load.performClick();
                }
                return;
        }
    }
}
