package app.ui;

import android.view.View;

import androidx.leanback.app.l_2;

import app.auth.ErrorReporter;
import app.auth.PinResult;
import app.ui2.PinDialogState;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kind 5: focus the given view (the URL field of the EPG source dialog). Kind 9: a PIN check result
// (l_2: a = valid, b = PinResult) for the waiting PIN dialog. Kind 10: the exception of a PIN save.
// Kind 0: the channels of the live player's history banner (target the ChannelListHolder, value
// the channels), then their programmes on air.
public final class PlaylistOrderTask implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public PlaylistOrderTask(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((View) value).requestFocus();
                break;
            case 9: {
                PinDialogState state = (PinDialogState) target;
                if (state != null) {
                    l_2 result = (l_2) value;
                    state.onPinChecked(result.a, (PinResult) result.b);
                }
                break;
            }
            case 10:
                if (target != null) {
                    ((ErrorReporter) target).onError((Exception) value);
                }
                break;
            case 0: {
                // The channel history banner of the live player shows the channels that have a
                // guide id; with none the banner closes again.
                ChannelListHolder holder = (ChannelListHolder) target;
                com.albevo.wave_iptv.VideoPlayerActivity_TV activity = holder.playerActivity;
                java.util.ArrayList<ChannelProgress> rows = new java.util.ArrayList<>();
                for (Object channel : (java.util.List<?>) value) {
                    rows.add(new ChannelProgress((com.albevo.wave_iptv.ChaineTVEntity) channel));
                }
                if (rows.isEmpty()) {
                    if (activity.bannerView != null) {
                        activity.bannerView.setVisibility(View.GONE);
                    }
                    activity.bannerShown = false;
                } else if (activity.adapterOne != null) {
                    activity.adapterOne.submitChannels(rows);
                    // Their programmes on air follow (TvActivityTask 9); the first card takes the focus.
                    activity.runInBackground(new TvActivityTask(activity, 9));
                    activity.adapterOne.recyclerView.requestFocus();
                }
                break;
            }
            case 6: {
                // Closes an accepted unlock-PIN dialog (PinClickListener): the keyboard goes, and
                // only a showing dialog is dismissed, so running it twice is safe.
                app.support.CommonUtils.hideKeyboard((View) target);
                app.dialog.AppDialog dialog = (app.dialog.AppDialog) value;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
            default:
                break;
        }
    }
}
