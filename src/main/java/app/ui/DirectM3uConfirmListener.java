/*
 * When the user confirms the dialog, this listener closes it and checks the stored URL through the
 * activity. If the check passes, it shows a warning toast and starts loading the URL as an M3U
 * playlist. If the check throws M3uParseException, the exception's reason is shown as an error and
 * nothing is loaded.
 */
package app.ui;

import android.content.DialogInterface;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

import app.util.AppUtils;

/**
 * Confirms using the entered URL directly as an M3U playlist.
 */
public final class DirectM3uConfirmListener implements DialogInterface.OnClickListener {

    /**
     * The activity, URL, name and playlist id are fixed at construction and read only when the
     * button is pressed.
     */
    public final M3ULoadingActivity activity;

    public final String url;
    public final String name;

    public final long playlistId;

    public DirectM3uConfirmListener(M3ULoadingActivity activity, String url, String name, long playlistId) {
        this.activity = activity;
        this.url = url;
        this.name = name;
        this.playlistId = playlistId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = this.url;
        String name = this.name;
        long playlistId = this.playlistId;
        M3ULoadingActivity activity = this.activity;
        dialog.dismiss();
        try {
            // validateM3uUrl runs before the toast and startLoading, so a rejected URL never
            // reaches the loader and no warning is shown for it.
            activity.validateM3uUrl(url);
            AppUtils.makeToast(activity, activity.getString(R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl), 1).show();
            // The type label passed to startLoading comes from the text_m3u_type resource, and the
            // stored playlist id is passed through unchanged.
            activity.startLoading(url, name, activity.getString(R.string.text_m3u_type), null, null, null, playlistId);
        } catch (M3uParseException e) {
            activity.showError(e.reason);
        }
    }
}
