/*
 * Key handler for views on the remote control mapping screen. kind 0 treats center or Enter on key
 * down as confirming a category. Any other kind treats them as confirming return, and on D-pad up
 * moves focus back into the screen: to the last visible device button, else the last visible key
 * mapping view, else a default view. Returning false leaves the key to the normal focus and key
 * handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.keymap.TabType;

public final class RemoteKeyListener implements View.OnKeyListener {

    public final int kind;
    public final RemoteControlMappingFragment fragment;

    public RemoteKeyListener(RemoteControlMappingFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: {
                RemoteControlMappingFragment rcmf = this.fragment;
                // Only ACTION_DOWN events are handled; the matching ACTION_UP returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        rcmf.onCategoryConfirmed();
                        return true;
                    }
                }
                // Other keys return false so the view's default handling still runs.
                return false;
            }
            default: {
                RemoteControlMappingFragment rcmf = this.fragment;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        rcmf.onReturnConfirmed();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        View deviceCtrlsCont = rcmf.deviceControlsContainer;
                        // Device controls are searched only while their container is visible;
                        // otherwise up goes straight to defaultFocusView.
                        if (deviceCtrlsCont != null && deviceCtrlsCont.getVisibility() == View.VISIBLE) {
                            // Focus sur le dernier bouton visible, en partant de la fin
                            TabType[] values = TabType.values();
                            // Scans TabType in reverse declaration order: with values A, B, C
                            // where C's button is hidden and B's is visible, B gets focus.
                            for (int i = values.length - 1; i >= 0; i--) {
                                TabType cat = values[i];
                                ViewSlotHolder deviceBtn = rcmf.deviceButtons.get(cat);
                                if (deviceBtn != null) {
                                    View deviceBtnView = deviceBtn.label;
                                    if (deviceBtnView.getVisibility() == View.VISIBLE) {
                                        deviceBtnView.requestFocus();
                                        return true;
                                    }
                                }
                            }
                            // Reached only when no device button is visible; key mapping views are
                            // scanned the same way.
                            TabType[] mapValues = TabType.values();
                            for (int i = mapValues.length - 1; i >= 0; i--) {
                                TabType cat = mapValues[i];
                                RemoteKeyMapping defaultCat = rcmf.keyMappings.get(cat);
                                if (defaultCat != null) {
                                    View defaultCatView = defaultCat.view;
                                    if (defaultCatView.getVisibility() == View.VISIBLE) {
                                        defaultCatView.requestFocus();
                                        return true;
                                    }
                                }
                            }
                        }
                        // Fallback when nothing in the scans took focus; if this is null too, the
                        // event is left unhandled.
                        View defaultCatViewBase = rcmf.defaultFocusView;
                        if (defaultCatViewBase != null) {
                            defaultCatViewBase.requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }
}
