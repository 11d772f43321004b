package ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

/**
 * "Retry" of the update error dialog (kind 0): starts the update again with the same choices, as
 * the update button does.
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final PlaylistSettingsFragment fragment;
    public final int kind;

    public RetryClickListener(PlaylistSettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.isAdded() && fragment.updateButton != null) {
            fragment.updateButton.setEnabled(true);
            fragment.updateButton.performClick();
        }
    }
}
