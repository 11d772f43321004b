/*
 * Confirms a settings dialog whose selection is read from one-element arrays at click time, with
 * mode choosing the setting. Mode 0 handles a language choice for PreferencesFragment: an
 * unchanged language is ignored, a language marked as postponed is applied at once, and otherwise
 * a second dialog offers to restart now or later. Other modes save four subtitle style values for
 * VideoPlayerActivity and reapply the style.
 */
package app.ui;

import android.content.DialogInterface;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.io.Serializable;

import app.dialog.AlertDialogBuilder;

public final class SettingsChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;

    /**
     * Its meaning depends on mode: the starting language code for mode 0, and a one-element int
     * array holding the font for other modes.
     */
    public final Serializable initial;
    public final Object labels;
    public final Object owner;
    /**
     * Element 0 holds the current selection and is read when the button is clicked, not when the
     * listener is built.
     */
    public final int[] selectedIndices;
    public final Object values;

    public SettingsChoiceListener(Object owner, int[] selectedIndices, Object values, Object labels, Serializable initial, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.selectedIndices = selectedIndices;
        this.values = values;
        this.labels = labels;
        this.initial = initial;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Serializable serializable = this.initial;
        Object obj = this.labels;
        Object obj2 = this.values;
        int[] iArr = this.selectedIndices;
        Object obj3 = this.owner;
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = (PreferencesFragment) obj3;
                preferencesFragment.getClass();
                // One index picks both the code and its label; for example, index 1 with codes
                // {en, fr} gives the code fr and the label at position 1.
                int i = iArr[0];
                String str = ((String[]) obj2)[i];
                String string = ((CharSequence[]) obj)[i].toString();
                if (!str.equals((String) serializable)) {
                    // The flag key is postponed_language_ plus the code, such as
                    // postponed_language_fr, read from the wave_iptv_prefs file with false as
                    // default.
                    if (preferencesFragment.requireContext().getSharedPreferences("wave_iptv_prefs", 0).getBoolean("postponed_language_".concat(str), false)) {
                        preferencesFragment.applyLanguage(str, string);
                        return;
                    }
                    AlertDialogBuilder alertDialogBuilderCreateDialogBuilder = preferencesFragment.createDialogBuilder();
                    alertDialogBuilderCreateDialogBuilder.setTitle(R.string.dialog_changement_langue_titre);
                    alertDialogBuilderCreateDialogBuilder.setMessage(R.string.dialog_changement_langue_message);
                    // The later and restart buttons each get a handler carrying the chosen code,
                    // and the restart one also gets the label, so the change now waits on this
                    // second dialog.
                    PreferencesFragment.showDialog(alertDialogBuilderCreateDialogBuilder.setNegativeButton(R.string.dialog_plus_tard, new androidx.media3.ui.o_2(preferencesFragment, str, 8)).setPositiveButton(R.string.dialog_redemarrer, new SettingsDialogClickListener(preferencesFragment, str, string, 1)), null);
                    return;
                }
                return;
            default:
                String[] strArr = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) obj3;
                videoPlayerActivity.getClass();
                int i2 = iArr[0];
                // Each value is element 0 of its array: size from selectedIndices, background from
                // values, text color from labels and font from initial.
                int i3 = ((int[]) obj2)[0];
                int i4 = ((int[]) obj)[0];
                int i5 = ((int[]) serializable)[0];
                // All four keys go into PlayerPreferences through one editor and one apply, and
                // only then does applySubtitleStyle run.
                videoPlayerActivity.getSharedPreferences("PlayerPreferences", 0).edit().putInt("pref_subtitle_size", i2).putInt("pref_subtitle_background", i3).putInt("pref_subtitle_text_color", i4).putInt("pref_subtitle_font", i5).apply();
                videoPlayerActivity.applySubtitleStyle();
                return;
        }
    }
}
