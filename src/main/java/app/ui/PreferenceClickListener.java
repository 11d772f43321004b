/*
 * Click handler for one preference row, where mode picks the dialog: 0 is the autoplay threshold
 * picker, 1 the clock overlay position, 2 the clock opacity slider, and any other value the clock
 * size. Every mode first checks premiumUnlocked and shows the premium-required notice instead of a
 * dialog when it is locked. Modes other than 0 also do nothing unless the fragment is added. Each
 * dialog passes settings and valueView on to its choice or confirm listener.
 */
package app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.MultiHelper;
import app.ui2.DialogUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;

import app.dialog.DialogBuilder;
import app.dialog.AlertDialogBuilder;

public final class PreferenceClickListener implements View.OnClickListener {

    public final PreferencesFragment fragment;
    public final MultiHelper settings;
    public final TextView valueView;
    /**
     * 0 threshold, 1 position, 2 opacity; any other value opens the size dialog.
     */
    public final int mode;

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                boolean unlocked = fragment.premiumUnlocked;
                if (!unlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_autoskip_threshold));
                } else if (!unlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_autoskip_threshold));
                } else {
                    // Fixed choices. A current value that is not listed, such as 97, leaves
                    // checkedIndex at 0, so 95% appears checked.
                    int[] thresholds = {95, 98, 99, 100};
                    String[] labels = new String[4];
                    int currentThreshold = settings.getAutoplayEpisodeThresholdPercent();
                    int checkedIndex = 0;
                    for (int index = 0; index < 4; index++) {
                        // Labels are built in the same order as thresholds, so a choice's index
                        // addresses both arrays.
                        labels[index] = PreferencesFragment.formatPercent(thresholds[index]);
                        if (thresholds[index] == currentThreshold) {
                            checkedIndex = index;
                        }
                    }
                    AlertDialogBuilder builder = fragment.createDialogBuilder();
                    builder.setTitle(R.string.prefs_autoskip_threshold_dialog);
                    // The listener receives this same thresholds array, so the dialog's indexes
                    // line up with it.
                    builder.setSingleChoiceItems(labels, checkedIndex,
                            new ThresholdChoiceListener(fragment, thresholds, settings, valueView));
                    // Cancel only dismisses the dialog.
                    PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                }
                break;
            }
            case 1: {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.player_clock_overlay_title));
                } else if (fragment.isAdded()) {
                    if (!fragment.premiumUnlocked) {
                        fragment.showPremiumRequired(fragment.getString(R.string.player_clock_overlay_title));
                    } else {
                        String[] positions = {fragment.getString(R.string.player_clock_overlay_position_top_left),
                                fragment.getString(R.string.player_clock_overlay_position_top_right),
                                fragment.getString(R.string.player_clock_overlay_position_bottom_left),
                                fragment.getString(R.string.player_clock_overlay_position_bottom_right)};
                        // Clamps the stored position to 0..3 so it indexes the four labels; for
                        // example, 7 becomes 3 and -2 becomes 0.
                        int checkedIndex = Math.max(0, Math.min(3, settings.getPlayerClockOverlayPosition()));
                        AlertDialogBuilder builder = fragment.createDialogBuilder();
                        builder.setTitle(R.string.player_clock_overlay_position_title);
                        builder.setSingleChoiceItems(positions, checkedIndex,
                                new ClockOptionChoiceListener(fragment, settings, valueView, 1));
                        PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                break;
            }
            case 2: {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.player_clock_overlay_title));
                } else if (fragment.isAdded()) {
                    if (!fragment.premiumUnlocked) {
                        fragment.showPremiumRequired(fragment.getString(R.string.player_clock_overlay_title));
                    } else {
                        // Inflated without a parent because the dialog builder attaches it through
                        // setView.
                        View dialogView = LayoutInflater.from(fragment.requireContext())
                                .inflate(R.layout.dialog_clock_opacity, null, false);
                        TextView opacityValue = (TextView) dialogView.findViewById(R.id.textClockOpacityValue);
                        SeekBar opacitySeek = (SeekBar) dialogView.findViewById(R.id.seekClockOpacity);
                        // Clamped to the slider's 0..100 range; for example, a stored 120 is shown
                        // as 100.
                        int opacity = Math.max(0, Math.min(100, settings.getPlayerClockOverlayAlpha()));
                        // Both views are null-checked, so a layout missing either still yields a
                        // dialog.
                        if (opacityValue != null) {
                            opacityValue.setText(fragment.formatClockOpacity(opacity));
                        }
                        if (opacitySeek != null) {
                            opacitySeek.setMax(100);
                            opacitySeek.setProgress(opacity);
                            opacitySeek.setOnSeekBarChangeListener(new OpacitySeekListener(fragment, opacityValue, 0));
                        }
                        DialogBuilder dialogBuilder = new DialogBuilder(fragment.requireContext(), R.style.TransparentDialogTheme);
                        dialogBuilder.setTitle(R.string.player_clock_overlay_opacity_title);
                        // OK hands the seek bar and the starting opacity to
                        // OpacityConfirmListener; Cancel only dismisses.
                        Dialog dialog = dialogBuilder.setView(dialogView)
                                .setPositiveButton(android.R.string.ok,
                                        new OpacityConfirmListener(fragment, opacitySeek, opacity, settings, valueView, 0))
                                .setNegativeButton(android.R.string.cancel, null).create();
                        // The window background is replaced before show, and only when the dialog
                        // has a window.
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                        }
                        DialogUtils.setupDialog(dialog, null);
                        dialog.show();
                    }
                }
                break;
            }
            default: {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.player_clock_overlay_title));
                } else if (fragment.isAdded()) {
                    if (!fragment.premiumUnlocked) {
                        fragment.showPremiumRequired(fragment.getString(R.string.player_clock_overlay_title));
                    } else {
                        String[] sizes = {fragment.getString(R.string.player_clock_overlay_size_small),
                                fragment.getString(R.string.player_clock_overlay_size_medium),
                                fragment.getString(R.string.player_clock_overlay_size_large)};
                        // Clamps the stored size to 0..2 for the three labels; for example, -1
                        // becomes 0.
                        int checkedIndex = Math.max(0, Math.min(2, settings.getPlayerClockOverlaySize()));
                        AlertDialogBuilder builder = fragment.createDialogBuilder();
                        builder.setTitle(R.string.player_clock_overlay_size_title);
                        builder.setSingleChoiceItems(sizes, checkedIndex,
                                new ClockOptionChoiceListener(fragment, settings, valueView, 0));
                        PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                break;
            }
        }
    }

    public PreferenceClickListener(PreferencesFragment fragment, MultiHelper settings, TextView valueView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.settings = settings;
        this.valueView = valueView;
    }
}
