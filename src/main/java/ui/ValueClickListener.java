/*
 * Opens a settings row's value dialog by kind, preselects the stored choice and passes the picked
 * option on to be stored and shown in valueView. Kind 0 saves in place. Kinds 1 and 2 first need
 * premium; without it they show the premium-required message with the row's title and open no
 * dialog.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.apollogroup.tvplayer.R;

import app.ui.PreferenceChoiceListener;
import labels.LabelUtils;

/** Settings rows with a value dialog: kind 0 VOD buffer, 1 watched threshold, 2 EPG list card size. */
public final class ValueClickListener implements View.OnClickListener {
    public final PreferencesFragment fragment;
    public final TextView valueView;
    public final int kind;

    public ValueClickListener(PreferencesFragment fragment, TextView valueView, int kind) {
        this.fragment = fragment;
        this.valueView = valueView;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // A click that arrives after the fragment is detached does nothing, so requireContext
        // below cannot throw.
        if (!fragment.isAdded()) {
            return;
        }
        Context context = fragment.requireContext();
        switch (kind) {
            case 0: {
                SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                // modes and labels share indexes, so the picked position indexes modes directly;
                // for example, the second label saves "large".
                String[] modes = {"auto", "large", "very_large"};
                CharSequence[] labels = {fragment.getString(R.string.prefs_buffer_auto),
                        fragment.getString(R.string.prefs_buffer_large), fragment.getString(R.string.prefs_buffer_very_large)};
                // The stored preset is normalised, then matched against modes without regard to
                // case to find the row to check.
                String current = app.util.AppUtils.normalizeQualityMode(app.util.AppUtils.getBufferPreset(prefs, "vod"));
                fragment.showSingleChoiceDialog(R.string.prefs_buffer_settings_vod_title, labels,
                        PreferencesFragment.indexOfIgnoreCase(current, modes), (dialog, which) -> {
                            app.util.AppUtils.saveBufferPreset(prefs, "vod", modes[which]);
                            PreferencesFragment.bindVodBufferLabel(valueView, modes[which]);
                            dialog.dismiss();
                        });
                break;
            }
            case 1: {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_watched_threshold_title));
                    return;
                }
                int[] values = {80, 85, 90, 95, 98};
                CharSequence[] labels = new CharSequence[values.length];
                int current = app.util.AppUtils.getWatchedMoviesThreshold(context);
                // This stays -1 when the stored threshold is not one of the five offered values,
                // for example 75, and the dialog then gets -1 as its checked index.
                int checked = -1;
                for (int i = 0; i < values.length; i++) {
                    labels[i] = PreferencesFragment.formatPercent(values[i]);
                    if (values[i] == current) checked = i;
                }
                fragment.showSingleChoiceDialog(R.string.prefs_watched_threshold_title, labels, checked,
                        new PreferenceChoiceListener(fragment, values, valueView, 0));
                break;
            }
            default: {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_epg_list_card_size_title));
                    return;
                }
                int[] values = {1, 2, 3};
                CharSequence[] labels = new CharSequence[values.length];
                for (int i = 0; i < values.length; i++) {
                    labels[i] = fragment.getString(LabelUtils.cardSizeLabelRes(values[i]));
                }
                // Card sizes 1 to 3 sit at indexes 0 to 2, so the stored size minus one is the row
                // to check; size 2 checks the second row.
                fragment.showSingleChoiceDialog(R.string.prefs_epg_list_card_size_title, labels,
                        app.util.AppUtils.getEpgListCardSize(context) - 1, new PreferenceChoiceListener(fragment, values, valueView, 1));
                break;
            }
        }
    }
}
