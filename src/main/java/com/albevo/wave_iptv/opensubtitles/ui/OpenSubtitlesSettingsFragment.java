/*
 * Settings screen for subtitles. It loads its layout, then binds three views to keys in the
 * IPTVPrefs preferences file. The switch and the language field write every change straight back.
 * The status text is read-only and is refreshed in onResume because another screen may change the
 * connected flag. The account view model is created only when getViewModel is first called.
 */
package com.albevo.wave_iptv.opensubtitles.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.apollogroup.tvplayer.R;

/**
 * OpenSubtitles settings screen of the settings activity: the on/off switch read by the player
 * ("open_subtitles_enabled"), the preferred subtitle language ("open_subtitles_pref_lang") and the
 * account status ("open_subtitles_connected"), all in IPTVPrefs.
 */
public class OpenSubtitlesSettingsFragment extends Fragment {
    /**
     * All four fields stay null until onViewCreated runs.
     */
    public SharedPreferences prefs;
    public SwitchCompat enabledSwitch;
    public EditText languageInput;
    public TextView statusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_open_subtitles_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        enabledSwitch = view.findViewById(R.id.switchOpenSubtitlesEnabled);
        languageInput = view.findViewById(R.id.editTextOpenSubtitlesLanguage);
        statusView = view.findViewById(R.id.tvOpenSubtitlesStatus);

        // The saved state is applied before the listener is attached, so restoring the switch does
        // not write the same value back.
        enabledSwitch.setChecked(prefs.getBoolean("open_subtitles_enabled", false));
        enabledSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("open_subtitles_enabled", checked).apply());
        // The row toggles the switch, so the remote can reach it from the row.
        View row = (View) enabledSwitch.getParent();
        // Toggling fires the checked-change listener above, so a click on the row is saved in the
        // same way as a click on the switch.
        row.setOnClickListener(v -> enabledSwitch.toggle());

        // The text is restored before the watcher is added, so loading the saved language does not
        // trigger a save.
        languageInput.setText(prefs.getString("open_subtitles_pref_lang", ""));
        languageInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Saves on every edit, trimmed, so " en " is stored as "en" and clearing the field
                // stores an empty string.
                prefs.edit().putString("open_subtitles_pref_lang", s.toString().trim()).apply();
            }
        });
        bindStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the connected flag in case it changed while this screen was hidden, for example
        // after a login elsewhere.
        bindStatus();
    }

    public void bindStatus() {
        // Returns quietly if called before onViewCreated has set the view and preferences.
        if (statusView == null || prefs == null) return;
        statusView.setText(prefs.getBoolean("open_subtitles_connected", false)
                ? R.string.opensubtitles_status_connected : R.string.opensubtitles_status_disconnected);
    }

    /** Account state of this screen (API key, login, errors), made on first use. */
    private OpenSubtitlesViewModel viewModel;

    /**
     * ViewModelProvider(this) scopes the instance to this fragment, so repeated calls and
     * configuration changes get the same view model.
     */
    public OpenSubtitlesViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new androidx.lifecycle.ViewModelProvider(this).get(OpenSubtitlesViewModel.class);
        }
        return viewModel;
    }
}
