package k4;

import com.albevo.wave_iptv.GroupListFragment;

import app.util.MultiScreenCallback;
import bridge.ManualOrderBackupManager;

/**
 * Answer of the premium gate opened by the group list's sort buttons (kind 19). It answers as
 * the group ordering screen's own gate does: granted access marks the groups to be read again,
 * a refusal puts the focus back on the group list.
 */
public final class c_2 implements MultiScreenCallback {
    public final GroupListFragment fragment;
    public final int kind;
    private final ManualOrderBackupManager gate;

    public c_2(GroupListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
        this.gate = new ManualOrderBackupManager(fragment, kind);
    }

    @Override
    public void onAccessGranted() {
        gate.onAccessGranted();
    }

    @Override
    public void onAccessDenied() {
        gate.onAccessDenied();
    }
}
