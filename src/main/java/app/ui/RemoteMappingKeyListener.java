/*
 * Handles remote keys on a row of the key-mapping screen. mode chooses the row type and what a
 * confirm press assigns: mode 0 assigns a RemoteKey via assignKey, mode 1 a RemoteKey via
 * assignAction, and other modes a ViewKind via assignViewKey. Every mode follows the same key
 * steps and acts only on key-down events.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import remote.RemoteKey;
import app.keymap.ViewKind;

public final class RemoteMappingKeyListener implements View.OnKeyListener {
    public final int mode;

    public final RemoteControlMappingFragment fragment;
    public final Object holder;
    /**
     * This is cast to RemoteKey or ViewKind by mode, so it must match the mode passed in.
     */
    public final Enum target;
    public final boolean wrapFocus;

    public RemoteMappingKeyListener(RemoteControlMappingFragment fragment, Object holder, Enum target, boolean wrapFocus, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.holder = holder;
        this.target = target;
        this.wrapFocus = wrapFocus;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean z = false;
        switch (this.mode) {
            case 0:
                this.fragment.getClass();
                // 0 is KeyEvent.ACTION_DOWN; up events skip all handling and return false.
                if (event.getAction() == 0) {
                    // 23 and 66 are DPAD_CENTER and ENTER, which assign the target to the row's
                    // item.
                    if (keyCode != 23 && keyCode != 66) {
                        View view2 = ((KeyMappingEntry) this.holder).anchorView;
                        // 19 is DPAD_UP. With wrapFocus it sends focus to the anchor view. Without
                        // wrapFocus the key reaches the BACK check and, not being 4, returns false
                        // unhandled.
                        if (keyCode != 19 || !this.wrapFocus) {
                            if (keyCode != 4) {
                                return false;
                            }
                            view2.requestFocus();
                            // BACK (4) focuses the anchor at once and queues a FocusRestorer 80 ms
                            // later, and the key is consumed.
                            view2.postDelayed(new FocusRestorer(this.fragment, (KeyMappingEntry) this.holder, 0), 80L);
                        } else {
                            view2.requestFocus();
                        }
                    } else {
                        this.fragment.assignKey(((KeyMappingEntry) this.holder).item, (RemoteKey) this.target);
                    }
                    // This is reached by the assign, the wrapped up and the back cases, and all
                    // three are consumed.
                    z = true;
                }
                return z;
            case 1:
                this.fragment.getClass();
                if (event.getAction() == 0) {
                    if (keyCode != 23 && keyCode != 66) {
                        View view3 = ((RemoteMappingRow) this.holder).anchorView;
                        // Same key rules as mode 0, but with a RemoteMappingRow and a
                        // RemoteMappingFocusTask for back.
                        if (keyCode != 19 || !this.wrapFocus) {
                            if (keyCode != 4) {
                                return false;
                            }
                            view3.requestFocus();
                            view3.postDelayed(new RemoteMappingFocusTask(this.fragment, (RemoteMappingRow) this.holder, 1), 80L);
                        } else {
                            view3.requestFocus();
                        }
                    } else {
                        this.fragment.assignAction(((RemoteMappingRow) this.holder).item, (RemoteKey) this.target);
                    }
                    z = true;
                }
                return z;
            default:
                this.fragment.getClass();
                if (event.getAction() == 0) {
                    if (keyCode != 23 && keyCode != 66) {
                        View view4 = ((KeyTargetHolder) this.holder).anchorView;
                        // Same rules again for KeyTargetHolder rows, with a ViewKind as the target
                        // and a FocusRestoreRunnable for back.
                        if (keyCode != 19 || !this.wrapFocus) {
                            if (keyCode != 4) {
                                return false;
                            }
                            view4.requestFocus();
                            view4.postDelayed(new FocusRestoreRunnable(this.fragment, (KeyTargetHolder) this.holder, 0), 80L);
                        } else {
                            view4.requestFocus();
                        }
                    } else {
                        this.fragment.assignViewKey(((KeyTargetHolder) this.holder).item, (ViewKind) this.target);
                    }
                    z = true;
                }
                return z;
        }
    }
}
