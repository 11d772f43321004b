package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

/**
 * Buttons of the channel visibility confirmation dialogs. Kind 0 confirms "reset names" and kind 2
 * "reset order" (the work runs on the fragment's executor through ChannelVisibilityTask2 modes 2
 * and 0); kinds 1 and 3 are the matching cancel buttons.
 */
public final class ChannelVisibilityDialogListener implements DialogInterface.OnClickListener {
    private final ChannelVisibilityListFragment fragment;
    private final int kind;

    public ChannelVisibilityDialogListener(ChannelVisibilityListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                fragment.executor.execute(new ChannelVisibilityTask2(fragment, 2));
                break;
            case 2:
                fragment.executor.execute(new ChannelVisibilityTask2(fragment, 0));
                break;
            case 1:
            case 3:
            default:
                break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
