package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.apollogroup.tvplayer.R;

/**
 * Buttons of the film player's advanced dialogs. Kind 10: OK of the passthrough dialog applies
 * the switch (restarting the player when it changed). Kind 11: the buffer profile row opens the
 * preset chooser; the chosen preset is stored, shown and applied by a player restart.
 */
public final class PlayerDialogClickListener implements View.OnClickListener {
    /** Buffer presets of the film player, in the order of the chooser. */
    public static final String[] BUFFER_PRESETS = {"auto", "large", "very_large"};

    public final VideoPlayerActivity activity;
    public final View view;
    public final Object extra;
    public final int kind;

    public PlayerDialogClickListener(VideoPlayerActivity activity, View view, Object extra, int kind) {
        this.activity = activity;
        this.view = view;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void onClick(View clicked) {
        VideoPlayerActivity activity = this.activity;
        switch (kind) {
            case 10: {
                boolean enabled = ((CompoundButton) view).isChecked();
                ((Dialog) extra).dismiss();
                boolean changed = enabled != (activity.audioEnabled && !activity.offloadDisabled);
                activity.audioEnabled = enabled;
                activity.offloadDisabled = !enabled;
                activity.frameRateSwitchPending = enabled && activity.audioEncodingSupported;
                activity.getSharedPreferences("IPTVPrefs", VideoPlayerActivity.MODE_PRIVATE).edit()
                        .putBoolean("audio_passthrough_enabled", enabled).apply();
                if (changed) {
                    activity.restartPlayer("audio-passthrough-toggle");
                }
                activity.scheduleControlsHide();
                return;
            }
            default: {
                final String[] holder = (String[]) extra;
                final TextView label = (TextView) view;
                String[] names = {activity.getString(R.string.prefs_buffer_auto), activity.getString(R.string.prefs_buffer_large),
                        activity.getString(R.string.prefs_buffer_very_large)};
                int checked = 0;
                for (int i = 0; i < BUFFER_PRESETS.length; i++) {
                    if (BUFFER_PRESETS[i].equals(holder[0])) {
                        checked = i;
                    }
                }
                new AlertDialog.Builder(activity, R.style.TransparentDialogTheme)
                        .setTitle(R.string.prefs_buffer_settings_vod_title)
                        .setSingleChoiceItems(names, checked, (dialog, which) -> {
                            String preset = BUFFER_PRESETS[which];
                            dialog.dismiss();
                            if (preset.equals(holder[0])) {
                                return;
                            }
                            holder[0] = preset;
                            SharedPreferences prefs = activity.getSharedPreferences("IPTVPrefs", VideoPlayerActivity.MODE_PRIVATE);
                            prefs.edit().putString("buffer_preset_vod", preset).apply();
                            activity.updateBufferLabel(label, preset);
                            activity.restartPlayer("buffer-preset");
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                activity.scheduleControlsHide();
            }
        }
    }
}
