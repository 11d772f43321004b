/*
 * Switches on kind to build a single-choice dialog for one preference, with the stored value
 * preselected. On a pick, it writes the new value with apply, updates valueView and dismisses.
 * Integer counts share chooseInt, while other kinds build their own arrays so the lambda can index
 * them by which. Kind 3 opens no dialog: it makes a backup on the fragment's background executor
 * and brings the result back on the UI thread. Any kind above 6 gets the buffer preset picker.
 */
package ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import com.albevo.wave_iptv.PreferencesFragment;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

/**
 * Rows of the settings screen that open a single-choice dialog on one preference. Kinds: 0 maximum
 * favourites, 1 maximum history, 2 history threshold, 3 backup now, 4 EPG action buttons, 5 reminder
 * lead time, 6 stream format, 7 live buffer preset.
 */
public final class SettingsRowClickListener implements View.OnClickListener {
    public final PreferencesFragment fragment;
    public final SharedPreferences prefs;
    public final TextView valueView;
    public final int kind;

    public SettingsRowClickListener(PreferencesFragment fragment, SharedPreferences prefs, TextView valueView, int kind) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.valueView = valueView;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Every branch needs strings, a context or the activity, so a detached fragment does
        // nothing.
        if (!fragment.isAdded()) {
            return;
        }
        switch (kind) {
            case 0:
                // The fallback of 50 is in the list, so without a stored value row 3 is checked.
                chooseInt(R.string.prefs_max_favorites_title, "favorites_max_count", 50, new int[]{10, 20, 30, 50, 100, 200});
                break;
            case 1:
                chooseInt(R.string.prefs_max_history_title, "history_max_count", 10, new int[]{5, 10, 20, 30, 50, 100});
                break;
            case 2: {
                // Index 0 disables the history; the others are watch thresholds in ms.
                long[] thresholds = {-1L, 0L, 30000L, 60000L, 120000L, 300000L};
                CharSequence[] labels = new CharSequence[thresholds.length];
                boolean disabled = prefs.getBoolean("history_disabled", false);
                long current = prefs.getLong("history_watch_threshold_ms", 60000L);
                // When disabled, row 0 is checked. Otherwise the loop looks for the stored
                // threshold: the default 60000 gives row 3, while a stored 45000 matches nothing
                // and leaves -1.
                int checked = disabled ? 0 : -1;
                for (int i = 0; i < thresholds.length; i++) {
                    labels[i] = fragment.formatHistoryThreshold(thresholds[i], i == 0);
                    // i > 0 skips the -1 entry, so a stored threshold of 0 matches row 1.
                    if (!disabled && i > 0 && thresholds[i] == current) checked = i;
                }
                fragment.showSingleChoiceDialog(R.string.prefs_history_threshold_title, labels, checked, (dialog, which) -> {
                    // Row 0 only sets the disabled flag and leaves the last threshold stored; rows
                    // 1 to 5 clear the flag and store their threshold.
                    SharedPreferences.Editor editor = prefs.edit().putBoolean("history_disabled", which == 0);
                    if (which > 0) editor.putLong("history_watch_threshold_ms", thresholds[which]);
                    editor.apply();
                    // apply updates the in-memory prefs at once, so this read sees the new
                    // threshold. After row 0 it is the kept one, formatted as disabled.
                    valueView.setText(fragment.formatHistoryThreshold(prefs.getLong("history_watch_threshold_ms", 60000L), which == 0));
                    dialog.dismiss();
                });
                break;
            }
            case 3:
                // The backup runs on the background executor, and each view update is sent back
                // through runOnUiThread.
                fragment.backgroundExecutor.execute(() -> {
                    try {
                        // The second value of the returned pair is the backup file; only its name
                        // is used, in the toast.
                        File backup = AppUtils.createBackup(fragment.requireContext()).getSecond();
                        // The timestamp is written before the attach check, so it is recorded even
                        // if the screen has closed.
                        prefs.edit().putLong("backup_last_at", System.currentTimeMillis()).apply();
                        // requireActivity throws when detached, so the UI update runs only while
                        // the fragment is attached.
                        if (fragment.isAdded()) {
                            fragment.requireActivity().runOnUiThread(() -> {
                                fragment.bindBackupStatus(valueView, prefs);
                                AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.prefs_backup_success, backup.getName()), 1).show();
                            });
                        }
                    } catch (Exception e) {
                        if (fragment.isAdded()) {
                            // Any exception in the block lands here, including one from
                            // requireContext. In that case the status goes to
                            // PreferencesBackupRunnable kind 1 instead of bindBackupStatus.
                            fragment.requireActivity().runOnUiThread(new app.ui.PreferencesBackupRunnable(fragment, valueView, 1));
                        }
                    }
                });
                break;
            case 4: {
                // Without premium, a notice is shown instead of the dialog and nothing is stored.
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_epg_action_buttons_title));
                    return;
                }
                String[] modes = {"always", "focus", "hidden"};
                CharSequence[] labels = {fragment.getString(R.string.prefs_epg_action_buttons_mode_always),
                        fragment.getString(R.string.prefs_epg_action_buttons_mode_focus),
                        fragment.getString(R.string.prefs_epg_action_buttons_mode_hidden)};
                // An unset value counts as "always", row 0.
                int checked = PreferencesFragment.indexOfIgnoreCase(prefs.getString("epg_action_buttons_visibility", "always"), modes);
                fragment.showSingleChoiceDialog(R.string.prefs_epg_action_buttons_title, labels, checked, (dialog, which) -> {
                    prefs.edit().putString("epg_action_buttons_visibility", modes[which]).apply();
                    PreferencesFragment.bindEpgActionButtonsMode(valueView, modes[which]);
                    dialog.dismiss();
                });
                break;
            }
            case 5: {
                int[] minutes = {1, 2, 5, 10, 15, 30};
                CharSequence[] labels = new CharSequence[minutes.length];
                // The default of 5 minutes is row 2 of the list. A stored value not in the list
                // leaves checked at -1.
                int current = prefs.getInt("reminder_lead_time_minutes", 5);
                int checked = -1;
                for (int i = 0; i < minutes.length; i++) {
                    // getQuantityString picks the plural form from the count, so 1 and 5 can get
                    // different wording.
                    labels[i] = fragment.getResources().getQuantityString(R.plurals.minutes, minutes[i], minutes[i]);
                    if (minutes[i] == current) checked = i;
                }
                fragment.showSingleChoiceDialog(R.string.prefs_reminder_lead_time_title, labels, checked, (dialog, which) -> {
                    prefs.edit().putInt("reminder_lead_time_minutes", minutes[which]).apply();
                    // The label shown is the same text the dialog listed for that row.
                    valueView.setText(labels[which]);
                    dialog.dismiss();
                });
                break;
            }
            case 6: {
                String[] formats = {"ts", "hls"};
                CharSequence[] labels = {fragment.getString(R.string.prefs_stream_format_ts_label),
                        fragment.getString(R.string.prefs_stream_format_hls_label)};
                // An unset format counts as "ts", row 0.
                int checked = PreferencesFragment.indexOfIgnoreCase(prefs.getString("stream_delivery_format", "ts"), formats);
                fragment.showSingleChoiceDialog(R.string.prefs_stream_format_title, labels, checked, (dialog, which) -> {
                    prefs.edit().putString("stream_delivery_format", formats[which]).apply();
                    valueView.setText(labels[which]);
                    dialog.dismiss();
                });
                break;
            }
            default: {
                String[] presets = {"auto", "balanced", "fast", "custom_0", "custom_1", "custom_2", "custom_3", "custom_4", "conservative"};
                CharSequence[] labels = new CharSequence[presets.length];
                // This TextView is never attached. It only collects the text bindBufferPresetLabel
                // writes, so each preset's label matches what valueView would show.
                TextView probe = new TextView(fragment.requireContext());
                for (int i = 0; i < presets.length; i++) {
                    fragment.bindBufferPresetLabel(probe, presets[i]);
                    labels[i] = probe.getText();
                }
                int checked = PreferencesFragment.indexOfIgnoreCase(
                        PreferencesFragment.normalizeBufferPreset(prefs.getString("buffer_preset", "auto")), presets);
                fragment.showSingleChoiceDialog(R.string.prefs_buffer_settings_title, labels, checked, (dialog, which) -> {
                    // applyBufferPreset does the writing to prefs, unlike the other branches,
                    // which edit prefs here.
                    PreferencesFragment.applyBufferPreset(prefs, presets[which]);
                    fragment.bindBufferPresetLabel(valueView, presets[which]);
                    dialog.dismiss();
                });
                break;
            }
        }
    }

    /**
     * Labels are the plain decimal values. For example, a stored history of 20 checks row 2, and a
     * stored value not in the list leaves checked at -1.
     */
    private void chooseInt(int titleRes, String key, int fallback, int[] values) {
        CharSequence[] labels = new CharSequence[values.length];
        int current = prefs.getInt(key, fallback);
        int checked = -1;
        for (int i = 0; i < values.length; i++) {
            labels[i] = String.valueOf(values[i]);
            if (values[i] == current) checked = i;
        }
        fragment.showSingleChoiceDialog(titleRes, labels, checked, (DialogInterface dialog, int which) -> {
            prefs.edit().putInt(key, values[which]).apply();
            valueView.setText(labels[which]);
            dialog.dismiss();
        });
    }
}
