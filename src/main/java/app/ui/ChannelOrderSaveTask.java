/*
 * Persists a fragment's channel order and then reports the outcome on the UI thread, with one
 * class serving both steps through mode. Mode 0 saves the order and notifies that metadata
 * changed, then, while the fragment is still added, queues a mode-1 copy with the same flag and
 * callback on the UI thread. Mode 1 shows the saved toast when flag is set, runs the callback and
 * resets the fragment's help state.
 */
package app.ui;

import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

import app.util.AppUtils;

public final class ChannelOrderSaveTask implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;
    public final boolean flag;
    public final ChannelVisibilityTask2 callback;

    public ChannelOrderSaveTask(ChannelVisibilityListFragment fragment, boolean flag, ChannelVisibilityTask2 callback, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                boolean z2 = this.flag;
                ChannelVisibilityTask2 callback = this.callback;
                ChannelVisibilityListFragment fragment = this.fragment;
                fragment.getClass();
                try {
                    fragment.saveOrder();
                    fragment.notifyMetadataChanged();
                    if (fragment.isAdded()) {
                        // Success reaches mode 1 only through this post, so if the fragment was
                        // detached after saving, neither the toast nor the callback runs.
                        fragment.requireActivity().runOnUiThread(new ChannelOrderSaveTask(fragment, z2, callback, 1));
                    }
                } catch (Exception e_2) {
                    Log.e("ContentValues", "persistCurrentOrderAsync: unable to persist order for group=" + fragment.groupId, e_2);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(fragment, 8));
                    }
                    // On failure the callback still runs on the UI thread while the fragment is
                    // attached, so the caller hears back either way.
                    if (callback != null && fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(callback);
                    }
                } finally {
                    // This runs after both success and failure: a detached fragment has its
                    // selection reset to -1.
                    if (!fragment.isAdded()) {
                        fragment.selectedPosition = -1;
                    }
                }
                return;
            default:
                boolean z3 = this.flag;
                ChannelVisibilityListFragment fragment2 = this.fragment;
                if (z3) {
                    AppUtils.makeToastFromResource(fragment2.requireContext(), R.string.toast_channel_order_saved, 0).show();
                }
                ChannelVisibilityTask2 callback2 = this.callback;
                if (callback2 != null) {
                    fragment2.getClass();
                    callback2.run();
                }
                fragment2.resetHelp();
                return;
        }
    }
}
