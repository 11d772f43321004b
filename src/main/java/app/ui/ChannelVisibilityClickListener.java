/*
 * Handles a button press in a channel-visibility dialog, and the kind given at construction picks
 * the action.
 */
package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityClickListener(ChannelVisibilityListFragment channelVisibilityListFragment, int kind) {
        this.kind = kind;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
        // Kind 0 queues ChannelVisibilityTask2 kind 2 on the fragment's executor. Kind 1 and any
        // unknown kind move focus to the first button. Kind 2 calls cancelChanges(false) on this
        // thread before it queues task kind 0. The which argument is not used.
        switch (this.kind) {
            case 0:
                channelVisibilityListFragment.executor.execute(new ChannelVisibilityTask2(channelVisibilityListFragment, 2));
                return;
            case 1:
                channelVisibilityListFragment.focusFirstButton();
                return;
            case 2:
                channelVisibilityListFragment.cancelChanges(false);
                channelVisibilityListFragment.executor.execute(new ChannelVisibilityTask2(channelVisibilityListFragment, 0));
                return;
            default:
                channelVisibilityListFragment.focusFirstButton();
                return;
        }
    }
}
