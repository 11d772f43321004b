/*
 * Restores or refreshes focus on a remote-key mapping target in RemoteControlMappingFragment. Mode
 * 0 calls updateTarget with false. Any other mode works only on an active holder. It takes the
 * view registered for the fragment's preferred ViewKind for the holder's key, or fallbackView when
 * no kind is preferred, then defaultView() if that gives null. Focus is then requested on the
 * first non-null view.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.keymap.ViewKind;

public final class FocusRestoreRunnable implements Runnable {
    public final int                          mode;
    public final RemoteControlMappingFragment fragment;
    public final KeyTargetHolder              item;

    public FocusRestoreRunnable(RemoteControlMappingFragment a, KeyTargetHolder b, int d) {
        mode     = d;
        fragment = a;
        item     =    b;
    }
    @Override
    public void run() {
        switch(mode){
            case 0:
                fragment.updateTarget(item,false);
                break;
            default:
                RemoteControlMappingFragment activity=fragment;
                activity.getClass();
                KeyTargetHolder holder=item;

                // An inactive holder is left untouched, so focus stays wherever it was.
                if(holder.active) {
                    ViewKind requiredKind = (ViewKind) activity.preferredKinds.get(holder.keyName);
                    View   targetView   = null;
                    if (requiredKind == null) {
                        targetView = holder.fallbackView;
                    } else {
                        targetView = (View) holder.viewsByKind.get(requiredKind);
                    }
                    // A preferred kind with no registered view also falls through to
                    // defaultView().
                    if (targetView == null) {
                        targetView = holder.defaultView();
                    }
                    if (targetView != null) {
                        targetView.requestFocus();
                    }
                }
                break;
        }
    }
}
