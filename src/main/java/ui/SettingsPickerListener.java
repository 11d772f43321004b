/*
 * Picks the stored keys, labels, title resource and mode by kind, then reads the preference with
 * current as the default. It shows a single-choice dialog whose checked row is the stored value's
 * index, matched ignoring case. PreferenceChoiceListener2 gets the same values array and prefs, so
 * a picked index maps back to the key shown at that index. Any kind other than 1 or 2 gets the
 * startup screen picker.
 */
package ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.apollogroup.tvplayer.R;

import app.ui.PreferenceChoiceListener2;

/**
 * Rows whose dialog lists named values: the startup screen (4-argument form), the time format
 * (kind 1) and the default search filter (kind 2). The choice is stored by PreferenceChoiceListener2.
 */
public final class SettingsPickerListener implements View.OnClickListener {
    public final PreferencesFragment fragment;
    public final SharedPreferences prefs;
    public final TextView valueView;
    public final String current;
    public final int kind;

    /**
     * The short form sets kind 0, which falls into the default branch. The startup screen comes
     * second here but fourth in the full form.
     */
    public SettingsPickerListener(PreferencesFragment fragment, String startupScreen, SharedPreferences prefs, TextView valueView) {
        this(fragment, prefs, valueView, startupScreen, 0);
    }

    public SettingsPickerListener(PreferencesFragment fragment, SharedPreferences prefs, TextView valueView, String current, int kind) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.valueView = valueView;
        this.current = current;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // The getString calls below need an attached fragment, so a detached one does nothing.
        if (!fragment.isAdded()) {
            return;
        }
        String[] values;
        CharSequence[] labels;
        int titleRes;
        int mode;
        String stored;
        switch (kind) {
            case 1:
                // These are the keys written to prefs. The labels come from resources in the same
                // order.
                values = new String[]{"system", "24h", "12h"};
                labels = new CharSequence[]{fragment.getString(R.string.time_format_system),
                        fragment.getString(R.string.time_format_24h), fragment.getString(R.string.time_format_12h)};
                titleRes = R.string.prefs_time_format_title;
                mode = 2;
                // current serves only as the fallback when the key was never stored.
                stored = prefs.getString("time_format_preference", current);
                break;
            case 2:
                values = new String[]{"all", "movies", "series", "channels", "programs"};
                labels = new CharSequence[values.length];
                // The labels are built from the same keys, so label i always belongs to values[i].
                for (int i = 0; i < values.length; i++) labels[i] = fragment.searchFilterLabel(values[i]);
                titleRes = R.string.pref_search_default_filter;
                mode = 0;
                stored = prefs.getString("default_search_filter", current);
                break;
            default:
                values = new String[]{"last", "films", "series", "epg", "live_player_epg", "mywave", "profiles"};
                labels = new CharSequence[values.length];
                // All seven startup keys are passed through startupScreenLabel in order.
                for (int i = 0; i < values.length; i++) labels[i] = fragment.startupScreenLabel(values[i]);
                titleRes = R.string.prefs_startup_screen_title;
                mode = 1;
                stored = prefs.getString("startup_screen", current);
                break;
        }
        // The stored key is looked up in values ignoring case, and that index becomes the dialog's
        // checked row.
        fragment.showSingleChoiceDialog(titleRes, labels, PreferencesFragment.indexOfIgnoreCase(stored, values),
                new PreferenceChoiceListener2(fragment, values, prefs, valueView, mode));
    }
}
