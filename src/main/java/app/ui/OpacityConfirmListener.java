/*
 * Applies the clock opacity when OK is pressed in the dialog. The value is stored through
 * MultiHelper, and the preference's label then shows it, formatted by the fragment.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.MultiHelper;

/** Kind 0: OK of the clock opacity dialog; the seek bar's value (else the initial one) is stored and shown. */
public final class OpacityConfirmListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final SeekBar seekBar;
    public final int initialOpacity;
    public final MultiHelper settings;
    public final TextView valueView;
    public final int kind;

    public OpacityConfirmListener(PreferencesFragment fragment, SeekBar seekBar, int initialOpacity, MultiHelper settings, TextView valueView, int kind) {
        this.fragment = fragment;
        this.seekBar = seekBar;
        this.initialOpacity = initialOpacity;
        this.settings = settings;
        this.valueView = valueView;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a seek bar, the opacity the dialog opened with is stored, so OK always writes a
        // value.
        int opacity = seekBar != null ? seekBar.getProgress() : initialOpacity;
        settings.setPlayerClockOverlayAlpha(opacity);
        valueView.setText(fragment.formatClockOpacity(opacity));
        // The dialog is closed only after the value is stored and the label updated.
        dialog.dismiss();
    }
}
