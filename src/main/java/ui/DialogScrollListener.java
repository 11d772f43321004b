package ui;

import android.content.DialogInterface;

import app.dialog.AppDialog;

import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Scrolls a settings choice dialog to its checked row once it is shown. Kind 0 is the plain
 * single-choice dialog, kind 1 the language dialog, which also takes the wide settings width.
 */
public final class DialogScrollListener implements DialogInterface.OnShowListener {
    public final PreferencesFragment fragment;
    public final int position;
    public final int kind;

    public DialogScrollListener(PreferencesFragment fragment, int position, int kind) {
        this.fragment = fragment;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AppDialog dialog = (AppDialog) dialogInterface;
        if (kind == 1) {
            fragment.applyDialogWidth(dialog);
        }
        PreferencesFragment.scrollDialogListToChecked(dialog, position);
    }
}
