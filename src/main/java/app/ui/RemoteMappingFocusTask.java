/*
 * A Runnable for RemoteControlMappingFragment whose mode picks one of two uses. Mode 0 puts focus
 * back on a mapping row; any other mode redraws the row with updateRow(item, false). To find the
 * focus view, it looks up the key assigned to the row's action in the fragment's assignedKeys and
 * takes the row's view for that key. It falls back to the row's default view or to the row's own
 * focus target.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import remote.RemoteKey;

/**
 * Restores focus on a remote control mapping row (mode 0) or refreshes the row.
 */
public final class RemoteMappingFocusTask implements Runnable {
    public final int mode;
    public final RemoteControlMappingFragment fragment;
    public final RemoteActionMapping item;

    public RemoteMappingFocusTask(RemoteControlMappingFragment fragment, RemoteActionMapping item, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                remoteControlMappingFragment.getClass();
                RemoteActionMapping remoteActionMapping = this.item;
                // Nothing happens unless the row has asked for its focus to be restored.
                if (remoteActionMapping.shouldRestoreFocus) {
                    RemoteKey remoteKey = (RemoteKey) remoteControlMappingFragment.assignedKeys.get(remoteActionMapping.actionKey);
                    View view;
                    // With no assigned key the default view is used; with a key, the row's view
                    // for that key, which may be absent.
                    if (remoteKey == null) {
                        view = remoteActionMapping.defaultView;
                    } else {
                        view = (View) remoteActionMapping.keyViews.get(remoteKey);
                    }
                    // Either lookup can yield null, and findFocusTarget covers both cases; if it
                    // also returns null, no view gets focus.
                    if (view == null) {
                        view = remoteActionMapping.findFocusTarget();
                    }
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            default:
                this.fragment.updateRow(this.item, false);
                return;
        }
    }
}
