package ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.PreferencesFragment;

/** Confirm button of the language dialog (kind 0): applies the chosen language if it changed. */
public final class LanguageConfirmListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final int[] selected;
    public final String[] codes;
    public final CharSequence[] labels;
    public final String current;
    public final int kind;

    public LanguageConfirmListener(PreferencesFragment fragment, int[] selected, String[] codes, CharSequence[] labels, String current, int kind) {
        this.fragment = fragment;
        this.selected = selected;
        this.codes = codes;
        this.labels = labels;
        this.current = current;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int index = selected[0];
        dialog.dismiss();
        if (index < 0 || index >= codes.length) {
            return;
        }
        String code = codes[index];
        if (!code.equals(current)) {
            fragment.applyLanguage(code, labels[index].toString());
        }
    }
}
