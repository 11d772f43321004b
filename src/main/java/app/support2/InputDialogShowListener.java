/*
 * Wires the positive button of an already shown AppDialog to an InputDialogClickListener, handing
 * it the same index, text field, fragment, dialog and callback given to the constructor, then
 * moves focus to that button.
 */
package app.support2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.ui.InputDialogClickListener;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import app.dialog.AppDialog;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {
    public final MyWaveSettingsFragment fragment;
    public final AppDialog dialog;
    public final EditText input;
    public final int index;
    public final VisibilityCallback callback;

    public InputDialogShowListener(int i, EditText editText, MyWaveSettingsFragment fragment, AppDialog appDialog, VisibilityCallback callback) {
        this.fragment = fragment;
        this.dialog = appDialog;
        this.input = editText;
        this.index = i;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MyWaveSettingsFragment fragment = this.fragment;
        // Throws NullPointerException here if fragment is null, before the dialog is touched.
        fragment.getClass();

        AppDialog dlg = this.dialog;
        View posBtn = dlg.getButton(
                DialogInterface.BUTTON_POSITIVE
        );

        // With no button there is no listener and no focus change; the dialog stays as shown.
        if (posBtn != null) {
            posBtn.setOnClickListener(
                    new InputDialogClickListener(index, input, fragment, dlg, callback)
            );

            posBtn.requestFocus();
        }
    }
}
