/*
 * Forwards each dismissal of a dialog to the fragment's onDialogDismissed. The stored kind selects
 * a switch branch, but both branches make the same call, so any kind value behaves the same way.
 */
package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityDismissListener
implements DialogInterface.OnDismissListener {
    public final ChannelVisibilityListFragment fragment;
    public final int kind;

    public ChannelVisibilityDismissListener(ChannelVisibilityListFragment channelVisibilityListFragment, int n) {
        this.kind = n;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                this.fragment.onDialogDismissed();
                break;
            }
            default: {
                this.fragment.onDialogDismissed();
            }
        }
    }
}
