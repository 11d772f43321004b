/*
 * A single dialog click listener whose behaviour depends on kind. Kind 0 serves a settings menu:
 * it sets isAudioOffsetShown and, for the clicked row, opens a text-size dialog (rows 0–2), a
 * single-choice picker for text, panel or focus style, or a seek-bar dialog for panel
 * transparency. Any other row clears that flag. Kind 1 applies and stores the chosen HDR mode.
 * Kinds 2–4 and any others call resetAudioOffset. The pickers built under kind 0 create new
 * instances with kinds 2, 3 and 4 as their cancel buttons, so their Cancel button goes through
 * resetAudioOffset.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.dialog.DialogBuilder;
import app.text.FileNameBuilder;
import app.util.AppUtils;
import app.util.FocusStyle;
import app.util.MultiHelper;
import app.util.PanelStyle;

public final class SettingsDialogClickListener2 implements DialogInterface.OnClickListener {

    /**
     * Fixed at construction; selects the branch taken in onClick.
     */
    public final int kind;
    public final VideoPlayerActivity_TV activity;

    public SettingsDialogClickListener2(VideoPlayerActivity_TV activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        VideoPlayerActivity_TV activity;
        // Used only by the text-style loop, to hold the string resource for each style value.
        int textStyle;
        switch (this.kind) {
            case 0:
                // Set before any sub-dialog opens. The default row below sets it back to false.
                this.activity.isAudioOffsetShown = true;
                // This one runnable, with code 16, is handed to every sub-dialog opened from this
                // click.
                DismissRunnable dismissRunnable = new DismissRunnable(this.activity, 16);
                switch (which) {
                    case 0:
                        // Rows 0–2 pass the row index straight through as the first argument.
                        this.activity.showTextSizeDialog(0, dismissRunnable);
                        break;
                    case 1:
                        this.activity.showTextSizeDialog(1, dismissRunnable);
                        break;
                    case 2:
                        this.activity.showTextSizeDialog(2, dismissRunnable);
                        break;
                    case 3:
                        // The switch below accepts only style values 1 to 10, so the returned
                        // array must contain nothing else.
                        int[] styles = FileNameBuilder.ordinals(10);
                        String[] styleLabels = new String[styles.length];
                        int navigatorTextStyle = AppUtils.getNavigatorTextStyle(this.activity);
                        int selectedStyleIndex = 0;
                        for (int index = 0; index < styles.length; index++) {
                            switch (styles[index]) {
                                case 1:
                                    textStyle = R.string.navigator_live_text_style_default;
                                    break;
                                case 2:
                                    textStyle = R.string.navigator_live_text_style_modern_sans;
                                    break;
                                case 3:
                                    textStyle = R.string.navigator_live_text_style_modern_medium;
                                    break;
                                case 4:
                                    textStyle = R.string.navigator_live_text_style_condensed;
                                    break;
                                case 5:
                                    textStyle = R.string.navigator_live_text_style_premium_black;
                                    break;
                                case 6:
                                    textStyle = R.string.navigator_live_text_style_clean_light;
                                    break;
                                case 7:
                                    textStyle = R.string.navigator_live_text_style_elegant_serif;
                                    break;
                                case 8:
                                    textStyle = R.string.navigator_live_text_style_tech_mono;
                                    break;
                                case 9:
                                    textStyle = R.string.navigator_live_text_style_small_caps;
                                    break;
                                case 10:
                                    textStyle = R.string.navigator_live_text_style_rounded_casual;
                                    break;
                                default:
                                    // throw null raises a NullPointerException, so any style value
                                    // outside 1 to 10 aborts building the dialog.
                                    throw null;
                            }
                            styleLabels[index] = this.activity.getString(textStyle);
                            // The stored style is preselected. If no value matches, index 0 stays
                            // selected.
                            if (styles[index] == navigatorTextStyle) {
                                selectedStyleIndex = index;
                            }
                        }
                        DialogBuilder dialogBuilder = new DialogBuilder(this.activity, R.style.AlertDialogTheme);
                        dialogBuilder.setTitle(R.string.navigator_live_settings_text_style_title);
                        // The styles array goes to the listener so the clicked index can be mapped
                        // back to a style value. The listener runs with code 7.
                        dialogBuilder.setSingleChoiceItems(styleLabels, selectedStyleIndex, new SettingsDialogClickListener(this.activity, styles, dismissRunnable, 7));
                        // Only the Cancel button gets kind 3 (resetAudioOffset). A back-press
                        // cancel goes to TvCancelListener instead.
                        dialogBuilder.setNegativeButton(android.R.string.cancel, new SettingsDialogClickListener2(this.activity, 3));
                        dialogBuilder.setOnCancelListener(new TvCancelListener(this.activity, 1));
                        Dialog dialog = dialogBuilder.create();
                        this.activity.styleDialog(dialog, null);
                        dialog.show();
                        break;
                    case 4:
                        // Enum declaration order sets the row order, and each row's label comes
                        // from the constant's titleRes.
                        PanelStyle[] panelStyles = PanelStyle.values();
                        String[] panelLabels = new String[panelStyles.length];
                        PanelStyle panelStyle = AppUtils.getPanelStyle(this.activity);
                        int selectedPanelIndex = 0;
                        for (int index = 0; index < panelStyles.length; index++) {
                            panelLabels[index] = this.activity.getString(panelStyles[index].titleRes);
                            if (panelStyles[index] == panelStyle) {
                                selectedPanelIndex = index;
                            }
                        }
                        DialogBuilder dialogBuilder2 = new DialogBuilder(this.activity, R.style.AlertDialogTheme);
                        dialogBuilder2.setTitle(R.string.navigator_live_settings_panel_style_title);
                        // Panel-style picks go through code 6, the Cancel button through kind 2,
                        // and a back-press through TvCancelListener code 0.
                        dialogBuilder2.setSingleChoiceItems(panelLabels, selectedPanelIndex, new SettingsDialogClickListener(this.activity, panelStyles, dismissRunnable, 6));
                        dialogBuilder2.setNegativeButton(android.R.string.cancel, new SettingsDialogClickListener2(this.activity, 2));
                        dialogBuilder2.setOnCancelListener(new TvCancelListener(this.activity, 0));
                        Dialog dialog2 = dialogBuilder2.create();
                        this.activity.styleDialog(dialog2, null);
                        dialog2.show();
                        break;
                    case 5:
                        // Two one-element boxes shared with the listeners below. pendingAlpha
                        // follows the seek bar, and appliedAlpha tracks the last applied value.
                        // Both start at the stored alpha.
                        int[] appliedAlpha = new int[1];
                        int[] pendingAlpha = new int[1];
                        int initialAlpha = AppUtils.getPanelBgAlpha(this.activity);
                        pendingAlpha[0] = initialAlpha;
                        View content = LayoutInflater.from(this.activity).inflate(R.layout.dialog_clock_opacity, null, false);
                        TextView titleView = (TextView) content.findViewById(R.id.textClockOpacityTitle);
                        TextView valueView = (TextView) content.findViewById(R.id.textClockOpacityValue);
                        SeekBar seekBar = (SeekBar) content.findViewById(R.id.seekClockOpacity);
                        // The handler and applyRunnable are shared with the seek, OK, cancel and
                        // dismiss listeners, so every one of them can schedule or cancel the same
                        // pending apply on the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        appliedAlpha[0] = initialAlpha;
                        ClickRunnable applyRunnable = new ClickRunnable(this.activity, pendingAlpha, appliedAlpha, 8);
                        // Each view found in the layout is null-checked, so a layout missing any
                        // of them still opens without crashing.
                        if (titleView != null) {
                            AppUtils.applyFontFamily(titleView);
                            titleView.setText(this.activity.getString(R.string.navigator_live_settings_panel_transparency_title));
                            titleView.setTextColor(this.activity.getAccentColor());
                        }
                        if (valueView != null) {
                            valueView.setText(this.activity.getString(R.string.navigator_live_settings_panel_transparency_value, Integer.valueOf(initialAlpha)));
                        }
                        if (seekBar != null) {
                            // The range is 0 to 100, so the stored alpha is on that scale. A
                            // stored value of 80 puts the thumb at 80 of 100 and shows 80 in the
                            // value label.
                            seekBar.setMax(100);
                            seekBar.setProgress(initialAlpha);
                            seekBar.setSplitTrack(false);
                            seekBar.setMinHeight(this.activity.dpToPx(22));
                            seekBar.setPadding(seekBar.getPaddingLeft(), this.activity.dpToPx(2), seekBar.getPaddingRight(), this.activity.dpToPx(2));
                            // mutate gives this seek bar its own drawable state, so later changes
                            // do not reach other users of the same drawable.
                            seekBar.setProgressDrawable(AppUtils.createProgressDrawable(this.activity).mutate());
                            int focusColor = AppUtils.getNavigatorFocusStyle(this.activity).getColor();
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            // Shape 1 is GradientDrawable.OVAL, which makes the thumb round.
                            gradientDrawable.setShape(1);
                            gradientDrawable.setColor(Color.argb(240, 255, 255, 255));
                            // The stroke is at least 1 px wide and uses the focus colour's RGB at
                            // alpha 210.
                            gradientDrawable.setStroke(Math.max(1, this.activity.dpToPx(1)), Color.argb(210, Color.red(focusColor), Color.green(focusColor), Color.blue(focusColor)));
                            // The thumb is 10 dp square, never smaller than 1 px.
                            int max = Math.max(this.activity.dpToPx(10), 1);
                            gradientDrawable.setSize(max, max);
                            seekBar.setThumb(gradientDrawable);
                            seekBar.setOnSeekBarChangeListener(new TransparencySeekListener(this.activity, valueView, pendingAlpha, handler, applyRunnable));
                        }
                        // The OK button gets the handler, runnable and dismissRunnable (code 5).
                        // The Cancel button also gets initialAlpha, so it has the value held
                        // before editing began.
                        Dialog dialog3 = new DialogBuilder(this.activity, R.style.TransparentDialogTheme).setView(content).setPositiveButton(android.R.string.ok, new SettingsDialogClickListener(handler, applyRunnable, dismissRunnable, 5)).setNegativeButton(android.R.string.cancel, new TransparencyCancelListener(this.activity, handler, applyRunnable, initialAlpha)).create();
                        // A back-press or outside-touch cancel is handled separately, with the
                        // same initialAlpha.
                        dialog3.setOnCancelListener(new PlaybackCancelListener(this.activity, handler, applyRunnable, initialAlpha));
                        // The dismiss listener runs on every close path (OK, Cancel or cancel),
                        // with the shared handler and runnable.
                        dialog3.setOnDismissListener(new TransparencyDismissListener(handler, applyRunnable, 4));
                        this.activity.styleDialog(dialog3, null);
                        dialog3.show();
                        break;
                    case 6:
                        FocusStyle[] focusStyles = FocusStyle.values();
                        String[] focusLabels = new String[focusStyles.length];
                        FocusStyle navigatorFocusStyle = AppUtils.getNavigatorFocusStyle(this.activity);
                        int selectedFocusIndex = 0;
                        for (int index = 0; index < focusStyles.length; index++) {
                            focusLabels[index] = this.activity.getString(focusStyles[index].titleRes);
                            if (focusStyles[index] == navigatorFocusStyle) {
                                selectedFocusIndex = index;
                            }
                        }
                        DialogBuilder dialogBuilder3 = new DialogBuilder(this.activity, R.style.AlertDialogTheme);
                        dialogBuilder3.setTitle(R.string.navigator_live_settings_focus_style_title);
                        // Focus-style picks go through code 8, the Cancel button through kind 4,
                        // and a back-press through TvCancelListener code 2.
                        dialogBuilder3.setSingleChoiceItems(focusLabels, selectedFocusIndex, new SettingsDialogClickListener(this.activity, focusStyles, dismissRunnable, 8));
                        dialogBuilder3.setNegativeButton(android.R.string.cancel, new SettingsDialogClickListener2(this.activity, 4));
                        dialogBuilder3.setOnCancelListener(new TvCancelListener(this.activity, 2));
                        Dialog dialog4 = dialogBuilder3.create();
                        this.activity.styleDialog(dialog4, null);
                        dialog4.show();
                        break;
                    default:
                        // Reached for any row other than 0–6.
                        this.activity.isAudioOffsetShown = false;
                        break;
                }
                // This return keeps kind 0 from running the kind 1 code below.
                return;
            case 1:
                activity = this.activity;
                // The clicked index is used directly as the HDR mode. For example, the third row
                // stores 2, both in memory and under the "hdr_mode_tv" preference.
                activity.hdrMode = which;
                ((SharedPreferences) MultiHelper.getInstance(activity).primary).edit().putInt("hdr_mode_tv", which).apply();
                Player player = activity.player;
                // When no player exists, null is passed instead of the current tracks.
                activity.applyHdrMode(player != null ? player.getCurrentTracks() : null, true);
                // The dialog is dismissed explicitly, because clicking a single-choice item does
                // not close an AlertDialog on its own.
                dialogInterface.dismiss();
                return;
            // Kinds 2, 3, 4 and every other value act the same way, calling resetAudioOffset.
            case 2:
                activity = this.activity;
                activity.resetAudioOffset();
                return;
            case 3:
                activity = this.activity;
                activity.resetAudioOffset();
                return;
            case 4:
                activity = this.activity;
                activity.resetAudioOffset();
                return;
            default:
                activity = this.activity;
                activity.resetAudioOffset();
                return;
        }
    }
}
