/*
 * Handles a pick in a list dialog on the preferences screen: the chosen index selects an entry of
 * values, which is saved to the IPTVPrefs shared preferences and shown in the label, and then the
 * dialog is dismissed. kind 0 saves an int percent threshold; any other kind saves a card-size
 * string built by JsonFieldUtils.toCardSize.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.AppUtils;
import json.JsonFieldUtils;

public final class PreferenceChoiceListener implements DialogInterface.OnClickListener {

    public final int kind; // 0 = watchedThreshold, 1 = epgCardSize
    public final PreferencesFragment fragment;
    public final int[] values;
    public final TextView label;

    public PreferenceChoiceListener(PreferencesFragment fragment, int[] values, TextView label, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.values = values;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0: { // watchedThreshold
                PreferencesFragment pf = this.fragment;
                // which must be a valid index into values, as from a list item click; a button
                // code such as -1 would throw ArrayIndexOutOfBoundsException.
                int selectedValue = this.values[which];

                // Stockage du seuil normalisé
                pf.requireContext().getApplicationContext()
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("watched_movies_threshold_percent", AppUtils.clampPercent(selectedValue))
                    .apply();

                // Mise à jour de l'affichage en pourcentage
                String formatted = PreferencesFragment.formatPercent(selectedValue);
                this.label.setText(formatted);
                dialogInterface.dismiss();
                break;
            }
            default: { // epgCardSize
                PreferencesFragment pf = this.fragment;
                // Same index rule as above; the int is stored as its card-size string, not as a
                // number.
                int selectedValue = this.values[which];

                // Stockage de la préférence dans les SharedPreferences
                pf.requireContext().getApplicationContext()
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("epg_list_card_size", JsonFieldUtils.toCardSize(selectedValue))
                    .apply();

                // Mise à jour de l'affichage
                PreferencesFragment.bindEpgListCardSize(this.label, selectedValue);
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
