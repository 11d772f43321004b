package ui;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

/**
 * Remote keys on a control of the EPG assignment list, selected by kind. Kind 8 (channel search
 * field): Down leaves the field for the channel list, Back closes the search and clears it.
 */
public final class KeyListener implements View.OnKeyListener {
    public final EpgChannelAssignmentListFragment fragment;
    public final int kind;

    public KeyListener(EpgChannelAssignmentListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (kind != 8 || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fragment.channelList != null && fragment.channelList.getChildCount() > 0) {
            fragment.channelList.getChildAt(0).requestFocus();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.setSearchVisible(false, true, false);
            return true;
        }
        return false;
    }
}
