package bridge;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GroupListFragment;

import app.util.MultiScreenCallback;

/**
 * Answer of a premium gate opened from a screen. Kind 19: the group ordering screen
 * (GroupListFragment.onItemClick); granted access marks the groups to be read again, a refusal
 * puts the focus back on the group list once the prompt is gone.
 */
public final class ManualOrderBackupManager implements MultiScreenCallback {
    public final Object target;
    public final int kind;

    public ManualOrderBackupManager(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAccessGranted() {
        switch (kind) {
            case 19:
            default:
                ((GroupListFragment) target).pendingRefresh = true;
                break;
        }
    }

    @Override
    public void onAccessDenied() {
        switch (kind) {
            case 19:
            default: {
                GroupListFragment fragment = (GroupListFragment) target;
                View view = fragment.getView();
                if (fragment.isAdded() && view != null) {
                    view.post(() -> {
                        RecyclerView list = fragment.groupRecyclerView;
                        if (list == null) {
                            return;
                        }
                        // The focused row first, then the first row, then the list itself.
                        View focused = list.getFocusedChild();
                        if (focused != null) {
                            focused.requestFocus();
                        } else if (list.getChildCount() > 0) {
                            list.getChildAt(0).requestFocus();
                        } else {
                            list.requestFocus();
                        }
                    });
                }
                break;
            }
        }
    }
}
