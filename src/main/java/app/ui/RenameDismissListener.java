package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.GroupListFragment;

/**
 * Dismiss of a rename dialog: the keyboard is hidden and focus goes back to the list. Kind 0: a
 * channel rename of ChannelVisibilityListFragment; kind 2: a group rename of GroupListFragment.
 */
public final class RenameDismissListener implements DialogInterface.OnDismissListener {
    private final Object fragment;
    private final EditText editText;
    private final int kind;

    public RenameDismissListener(Object fragment, EditText editText, int kind) {
        this.fragment = fragment;
        this.editText = editText;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                ChannelVisibilityListFragment f = (ChannelVisibilityListFragment) fragment;
                if (!f.isAdded()) return;
                f.hideKeyboard(editText);
                f.restoreFocus();
                break;
            }
            case 2:
            default: {
                GroupListFragment f = (GroupListFragment) fragment;
                if (!f.isAdded()) return;
                f.hideKeyboard(editText);
                f.requestListFocus();
                break;
            }
        }
    }
}
