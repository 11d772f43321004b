/*
 * Responds to clicks on the video player's control menu; the integer given at construction picks
 * one action in a single switch. Simple actions call the VideoPlayerActivity directly: restart,
 * autoplay toggle, audio and subtitle dialogs, speed cycling, episode navigation. Larger actions
 * build dialogs from layouts: advanced options, display format, audio passthrough, audio offset
 * and technical info. The advanced-options dialog wires three of its rows to new instances of this
 * same class with ids 10 to 12, so those clicks come back into onClick. The listener keeps only
 * its two final fields; all state it reads or changes lives on the activity or in preferences
 * reached through MultiHelper.
 */
package app.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import app.util.AppUtils;
import app.util.MultiHelper;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Locale;

// Handles the player menu entries; actionId selects which one.
public final class PlayerMenuClickListener implements View.OnClickListener {
    /**
     * Fixed when the listener is built; any value outside 0 to 13 reaches the default branch,
     * which plays the next episode.
     */
    public final int actionId;
    /**
     * Every branch acts through this activity: its player, its flag and offset fields, its helper
     * methods and its context for strings, layouts and preferences.
     */
    public final VideoPlayerActivity activity;

    /**
     * Takes the activity first, then the id; case 5 creates instances with ids 10, 11 and 12 this
     * way.
     */
    public PlayerMenuClickListener(VideoPlayerActivity videoPlayerActivity, int i) {
        actionId = i;
        activity = videoPlayerActivity;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerActivity videoPlayerActivity = activity;
        // Ids 10 to 12 are attached by case 5 to rows of the advanced-options dialog; the other
        // ids act directly from the control menu.
        switch (actionId) {
            // Restart: seeks to 0 and sets play-when-ready, so playback resumes even if it was
            // paused. Controls are hidden at once rather than on a timer. Without a player nothing
            // happens.
            case 0:
                ExoPlayer exoPlayer = videoPlayerActivity.player;
                if (exoPlayer != null) {
                    exoPlayer.seekTo(0);
                    videoPlayerActivity.player.setPlayWhenReady(true);
                    videoPlayerActivity.hideControls();
                    return;
                }
                return;
            // The in-memory flag is flipped first, so the saved value, the indicator and the toast
            // all reflect the new state.
            case 1:
                videoPlayerActivity.autoPlay = !videoPlayerActivity.autoPlay;
                MultiHelper preferences = MultiHelper.getInstance(videoPlayerActivity);
                boolean autoPlay = videoPlayerActivity.autoPlay;
                ((SharedPreferences) preferences.primary).edit().putBoolean("autoplay_enabled", autoPlay).apply();
                videoPlayerActivity.updateAutoplayIndicator();
                // Duration 0 is Toast.LENGTH_SHORT; the message is picked from the flag after it
                // has been flipped.
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.autoPlay ? videoPlayerActivity.getString(R.string.toast_lecture_automatique_activee) : videoPlayerActivity.getString(R.string.toast_lecture_automatique_desactivee), 0).show();
                return;
            // Audio track selection goes to a static method on the activity; this branch does not
            // restart the hide timer.
            case 2:
                VideoPlayerActivity.showAudioTrackDialog(videoPlayerActivity);
                return;
            case 3:
                // The hide timer is restarted before the subtitle dialog opens.
                videoPlayerActivity.scheduleControlsHide();
                videoPlayerActivity.showSubtitleDialog();
                return;
            case 4:
                // Steps the index forward with wraparound. For example, with four speeds and index
                // 3, (3 + 1) % 4 = 0 returns to the first speed. matrixValues must not be empty,
                // because % 0 throws ArithmeticException.
                videoPlayerActivity.retryCount = (videoPlayerActivity.retryCount + 1) % videoPlayerActivity.matrixValues.length;
                float[] fArr = videoPlayerActivity.matrixValues;
                // The chosen speed is stored on the activity even when there is no player yet.
                videoPlayerActivity.playbackSpeed = fArr[videoPlayerActivity.retryCount];
                ExoPlayer exoPlayer2 = videoPlayerActivity.player;
                if (exoPlayer2 != null) {
                    // The one-argument PlaybackParameters leaves pitch at 1, so only the speed
                    // changes.
                    exoPlayer2.setPlaybackParameters(new PlaybackParameters(videoPlayerActivity.playbackSpeed));
                }
                TextView textView = (TextView) videoPlayerActivity.audioLayout.findViewById(R.id.tvSpeedLabel);
                if (textView != null) {
                    // Formatted in the default locale: a speed of 1.5 shows "V1.50x", or "V1,50x"
                    // where a decimal comma is used. The label is updated only if the audio layout
                    // contains tvSpeedLabel.
                    textView.setText(String.format("V%.2fx", new Object[]{Float.valueOf(videoPlayerActivity.playbackSpeed)}));
                }
                videoPlayerActivity.scheduleControlsHide();
                return;
            case 5:
                // Advanced options: the dialog is built only while the activity is not finishing;
                // the hide timer below is restarted in either case.
                if (!videoPlayerActivity.isFinishing()) {
                    View inflate = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_playback_advanced_options, null);
                    MultiHelper companion = MultiHelper.getInstance(videoPlayerActivity);

                    // Each setting pairs a clickable container with a state label. Any of them may
                    // be missing from the layout, so every listener below is attached only after a
                    // null check.
                    View findViewById = inflate.findViewById(R.id.container_audio_passthrough);
                    TextView textView2 = (TextView) inflate.findViewById(R.id.text_audio_passthrough_state);
                    View findViewById2 = inflate.findViewById(R.id.container_audio_delay);
                    TextView textView3 = (TextView) inflate.findViewById(R.id.text_audio_delay_state);
                    View findViewById3 = inflate.findViewById(R.id.container_technical_info);
                    TextView textView4 = (TextView) inflate.findViewById(R.id.text_technical_info_state);
                    View findViewById4 = inflate.findViewById(R.id.container_auto_resolution);
                    TextView textView5 = (TextView) inflate.findViewById(R.id.text_auto_resolution_state);
                    View findViewById5 = inflate.findViewById(R.id.container_auto_framerate);
                    TextView textView6 = (TextView) inflate.findViewById(R.id.text_auto_framerate_state);

                    View findViewById6 = inflate.findViewById(R.id.container_buffer_profile_vod);
                    TextView textView7 = (TextView) inflate.findViewById(R.id.text_buffer_profile_vod_state);

                    View findViewById7 = inflate.findViewById(R.id.container_autoplay);
                    TextView textView8 = (TextView) inflate.findViewById(R.id.text_autoplay_state);

                    View findViewById8 = inflate.findViewById(R.id.container_audio_software);
                    TextView textView9 = (TextView) inflate.findViewById(R.id.text_audio_software_state);
                    View findViewById9 = inflate.findViewById(R.id.container_video_software);
                    TextView textView10 = (TextView) inflate.findViewById(R.id.text_video_software_state);

                    View findViewById10 = inflate.findViewById(R.id.container_clock_overlay);
                    TextView textView11 = (TextView) inflate.findViewById(R.id.text_clock_overlay_state);
                    View findViewById11 = inflate.findViewById(R.id.container_clock_position);
                    TextView textView12 = (TextView) inflate.findViewById(R.id.text_clock_position_state);

                    View findViewById12 = inflate.findViewById(R.id.container_clock_opacity);
                    TextView textView13 = (TextView) inflate.findViewById(R.id.text_clock_opacity_state);

                    View findViewById13 = inflate.findViewById(R.id.container_clock_size);
                    TextView textView14 = (TextView) inflate.findViewById(R.id.text_clock_size_state);

                    // Passthrough shows as on only when all three agree: audio enabled, encoding
                    // supported and offload not disabled.
                    videoPlayerActivity.setOptionState(textView2, videoPlayerActivity.audioEnabled && videoPlayerActivity.audioEncodingSupported && !videoPlayerActivity.offloadDisabled);
                    // The delay and technical-info rows are not toggles. Their label is a fixed
                    // "view" text, and a click opens a separate dialog through ids 11 and 12.
                    if (textView3 != null) {
                        textView3.setText(videoPlayerActivity.getString(R.string.advanced_option_state_view));
                    }
                    if (textView4 != null) {
                        textView4.setText(videoPlayerActivity.getString(R.string.advanced_option_state_view));
                    }
                    videoPlayerActivity.setOptionState(textView5, companion.isAutoResolutionEnabled());
                    // Any framerate mode other than 0 counts as on.
                    videoPlayerActivity.setOptionState(textView6, companion.getFramerateModeVod() != 0);
                    // The VOD buffer preset is read from "IPTVPrefs" and normalized. It is then
                    // wrapped in a one-element array that is handed to the buffer-profile listener
                    // below, so the dialog and that listener share one mutable slot.
                    final String[] strArr2 = {AppUtils.normalizeQualityMode(AppUtils.getBufferPreset(videoPlayerActivity.getSharedPreferences("IPTVPrefs", 0), "vod"))};
                    videoPlayerActivity.updateBufferLabel(textView7, strArr2[0]);
                    videoPlayerActivity.setOptionState(textView8, companion.isAutoplayEnabled());
                    // Both software-decoder flags are read straight from the underlying
                    // preferences and default to false when never set.
                    SharedPreferences sharedPreferences = (SharedPreferences) companion.primary;
                    videoPlayerActivity.setOptionState(textView9, sharedPreferences.getBoolean("prefer_software_audio_decoders_vod", false));
                    videoPlayerActivity.setOptionState(textView10, sharedPreferences.getBoolean("prefer_software_video_decoders_vod", false));
                    boolean isPlayerClockOverlayEnabled = companion.isPlayerClockOverlayEnabled();
                    videoPlayerActivity.setOptionState(textView11, isPlayerClockOverlayEnabled);
                    if (textView12 != null) {
                        textView12.setText(videoPlayerActivity.getClockPositionLabel(companion.getPlayerClockOverlayPosition()));
                    }
                    if (textView13 != null) {
                        textView13.setText(videoPlayerActivity.formatClockOpacity(companion.getPlayerClockOverlayAlpha()));
                    }
                    if (textView14 != null) {
                        int playerClockOverlaySize = companion.getPlayerClockOverlaySize();
                        // Size 0 shows small, 2 shows large, and any other value, such as 1, shows
                        // medium.
                        textView14.setText(playerClockOverlaySize != 0 ? playerClockOverlaySize != 2 ? videoPlayerActivity.getString(R.string.player_clock_overlay_size_medium) : videoPlayerActivity.getString(R.string.player_clock_overlay_size_large) : videoPlayerActivity.getString(R.string.player_clock_overlay_size_small));
                    }
                    // The current overlay flag and the three dependent clock rows (position,
                    // opacity, size) go to animateViews. The same three views are also passed to
                    // the overlay toggle listener below.
                    videoPlayerActivity.animateViews(isPlayerClockOverlayEnabled, false, new View[]{findViewById11, findViewById12, findViewById13});
                    if (findViewById != null) {
                        // Passthrough, delay and technical-info rows reuse this class with ids 10,
                        // 11 and 12.
                        findViewById.setOnClickListener(new PlayerMenuClickListener(videoPlayerActivity, 10));
                    }
                    if (findViewById2 != null) {
                        findViewById2.setOnClickListener(new PlayerMenuClickListener(videoPlayerActivity, 11));
                    }
                    if (findViewById3 != null) {
                        findViewById3.setOnClickListener(new PlayerMenuClickListener(videoPlayerActivity, 12));
                    }
                    if (findViewById4 != null) {
                        // VideoOptionClickListener takes the label before the helper for ids 0 and
                        // 1, and the helper before the label for ids 2 to 4; keep each call's
                        // argument order as written.
                        findViewById4.setOnClickListener(new VideoOptionClickListener(videoPlayerActivity, textView5, companion, 0));
                    }
                    if (findViewById5 != null) {
                        // Below API level 30 the auto-framerate row is hidden (8 is View.GONE) and
                        // gets no listener.
                        if (Build.VERSION.SDK_INT < 30) {
                            findViewById5.setVisibility(8);
                        } else {
                            findViewById5.setOnClickListener(new VideoOptionClickListener(videoPlayerActivity, textView6, companion, 1));
                        }
                    }
                    if (findViewById6 != null) {
                        // The buffer listener receives the state label and the shared one-element
                        // preset array, with id 11.
                        findViewById6.setOnClickListener(new PlayerDialogClickListener(videoPlayerActivity, textView7, strArr2, 11));
                    }
                    if (findViewById7 != null) {
                        findViewById7.setOnClickListener(new VideoOptionClickListener(videoPlayerActivity, companion, textView8, 2));
                    }
                    if (findViewById8 != null) {
                        findViewById8.setOnClickListener(new VideoOptionClickListener(videoPlayerActivity, companion, textView9, 3));
                    }
                    if (findViewById9 != null) {
                        findViewById9.setOnClickListener(new VideoOptionClickListener(videoPlayerActivity, companion, textView10, 4));
                    }
                    if (findViewById10 != null) {
                        // The overlay toggle gets the helper, its own label and all three clock
                        // rows, with id 1.
                        findViewById10.setOnClickListener(new ClockOverlayToggleListener(videoPlayerActivity, companion, textView11, findViewById11, findViewById12, findViewById13, 1));
                    }
                    if (findViewById11 != null) {
                        // Position, opacity and size rows share PlayerOptionClickListener with ids
                        // 3, 4 and 5, each with its own label.
                        findViewById11.setOnClickListener(new PlayerOptionClickListener(videoPlayerActivity, textView12, 3));
                    }
                    if (findViewById12 != null) {
                        findViewById12.setOnClickListener(new PlayerOptionClickListener(videoPlayerActivity, textView13, 4));
                    }
                    if (findViewById13 != null) {
                        findViewById13.setOnClickListener(new PlayerOptionClickListener(videoPlayerActivity, textView14, 5));
                    }
                    // Uses the transparent theme; the rounded background is applied only if the
                    // dialog has a window.
                    Dialog create = new DialogBuilder(videoPlayerActivity, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity.getString(R.string.dialog_playback_advanced_title)).setView(inflate).create();
                    if (create.getWindow() != null) {
                        create.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    }
                    // The dismiss listener, id 9, is set before show(), so it runs however the
                    // dialog is closed.
                    create.setOnDismissListener(new VideoPlayerDismissListener(videoPlayerActivity, 9));
                    create.show();
                }
                // Runs whether or not the dialog was shown, including while the activity is
                // finishing.
                videoPlayerActivity.scheduleControlsHide();
                return;
            case 6:
                // Only restarts the hide timer.
                videoPlayerActivity.scheduleControlsHide();
                return;
            case 7:
                // Next and previous episode restart the hide timer before switching; ids 13 and
                // default switch without touching it.
                videoPlayerActivity.scheduleControlsHide();
                videoPlayerActivity.playNextEpisode();
                return;
            case 8:
                videoPlayerActivity.scheduleControlsHide();
                videoPlayerActivity.playPreviousEpisode();
                return;
            case 9:
                videoPlayerActivity.scheduleControlsHide();
                // Display-format choices in menu order. The same array goes to the item listener,
                // so labels and positions are shared with it.
                String[] strArr3 = {videoPlayerActivity.getString(R.string.dialog_adapter_conserver_ratio), videoPlayerActivity.getString(R.string.dialog_zoom_intelligent), videoPlayerActivity.getString(R.string.dialog_remplir_ecran), videoPlayerActivity.getString(R.string.dialog_largeur_fixe), videoPlayerActivity.getString(R.string.dialog_hauteur_fixe)};
                DialogBuilder dialogBuilder = new DialogBuilder(videoPlayerActivity, R.style.TransparentDialogTheme);
                dialogBuilder.setTitle(videoPlayerActivity.getString(R.string.dialog_format_daffichage));
                dialogBuilder.setItems(strArr3, new androidx.media3.ui.o_2(videoPlayerActivity, strArr3, 12));
                AppDialog create2 = dialogBuilder.create();
                // The rounded background replaces the theme's window background before the dialog
                // is shown.
                create2.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                create2.show();
                return;
            case 10:
                // Audio passthrough: without encoding support, only a notice with the
                // not-supported string is raised and no dialog is built.
                if (!videoPlayerActivity.audioEncodingSupported) {
                    androidx.media3.exoplayer.audio.m_2.r(videoPlayerActivity, R.string.audio_passthrough_status_not_supported, videoPlayerActivity, 0);
                } else {
                    // Any exception while building or showing the dialog is logged under the
                    // "VideoPlayerActivity" tag and swallowed. The hide timer below still runs.
                    try {
                        DialogBuilder dialogBuilder2 = new DialogBuilder(videoPlayerActivity, R.style.CustomDialogTheme);
                        final View inflate2 = videoPlayerActivity.getLayoutInflater().inflate(R.layout.dialog_audio_passthrough, null);
                        Switch passthroughSwitch = (Switch) inflate2.findViewById(R.id.switch_audio_passthrough);
                        TextView textView15 = (TextView) inflate2.findViewById(R.id.text_passthrough_status);
                        TextView textView16 = (TextView) inflate2.findViewById(R.id.text_passthrough_warning);
                        // The switch starts checked when audio is enabled and offload is not
                        // disabled.
                        boolean z2 = videoPlayerActivity.audioEnabled && !videoPlayerActivity.offloadDisabled;
                        passthroughSwitch.setChecked(z2);
                        if (!videoPlayerActivity.audioEncodingSupported) {
                            textView15.setText(videoPlayerActivity.getString(R.string.audio_passthrough_status_not_supported));
                            passthroughSwitch.setEnabled(false);
                            textView16.setText(videoPlayerActivity.getString(R.string.audio_passthrough_toggle_error));
                        } else {
                            textView15.setText(z2 ? videoPlayerActivity.getString(R.string.audio_passthrough_status_enabled) : videoPlayerActivity.getString(R.string.audio_passthrough_status_disabled));
                            // Toggling the switch updates the status label through the listener
                            // with id 3; the OK listener receives the switch itself and reads its
                            // state when pressed.
                            passthroughSwitch.setOnCheckedChangeListener(new CheckedChangeListener(videoPlayerActivity, textView15, 3));
                        }
                        dialogBuilder2.setView(inflate2);
                        final AppDialog create3 = dialogBuilder2.create();
                        Button button = (Button) inflate2.findViewById(R.id.btn_cancel);
                        Button button2 = (Button) inflate2.findViewById(R.id.btn_ok);
                        if (button != null) {
                            // Cancel gets a dismiss listener for this dialog. Both buttons get
                            // focus listeners (ids 9 and 10), and either may be missing from the
                            // layout.
                            button.setOnClickListener(new DialogDismissListener(create3, 11));
                            button.setOnFocusChangeListener(new FocusChangeListener(9));
                        }
                        if (button2 != null) {
                            button2.setOnClickListener(new PlayerDialogClickListener(videoPlayerActivity, passthroughSwitch, create3, 10));
                            button2.setOnFocusChangeListener(new FocusChangeListener(10));
                        }
                        create3.show();
                        // Called after show(); the scheduleControlsHide call that follows restarts
                        // the timer.
                        videoPlayerActivity.enableControls();
                    } catch (Exception e) {
                        Log.e("VideoPlayerActivity", "Erreur lors de l'ouverture du dialogue passthrough", e);
                    }
                }
                videoPlayerActivity.scheduleControlsHide();
                return;
            case 11:
                // Audio offset editor: refused with a notice while frameRateSwitchPending is set,
                // so no dialog is built in that case.
                if (videoPlayerActivity.frameRateSwitchPending) {
                    androidx.media3.exoplayer.audio.m_2.r(videoPlayerActivity, R.string.audio_passthrough_offset_unavailable, videoPlayerActivity, 0);
                } else {
                    DialogBuilder dialogBuilder3 = new DialogBuilder(videoPlayerActivity, R.style.TransparentDialogTheme);
                    View inflate3 = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_audio_offset, null);
                    dialogBuilder3.setView(inflate3);
                    TextView textView17 = (TextView) inflate3.findViewById(R.id.textAudioOffsetValue);
                    Button button3 = (Button) inflate3.findViewById(R.id.btnDecrease);
                    Button button4 = (Button) inflate3.findViewById(R.id.btnReset);
                    Button button5 = (Button) inflate3.findViewById(R.id.btnIncrease);
                    Button button6 = (Button) inflate3.findViewById(R.id.btnApply);
                    final AppDialog create4 = dialogBuilder3.create();
                    // ColorDrawable(0) is fully transparent, so only the inflated layout draws a
                    // background.
                    create4.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    create4.show();
                    // The stored offset is clamped before it is shown, so the label and later
                    // steps start from a value inside the activity's range.
                    videoPlayerActivity.initialSeekPosition = VideoPlayerActivity.clampAudioOffset(videoPlayerActivity.initialSeekPosition);
                    VideoPlayerActivity.showAudioOffset(textView17, videoPlayerActivity.initialSeekPosition);
                    // Decrease, increase and reset use ids 0, 1 and 2 on
                    // PlayerOptionClickListener, each updating the same value label.
                    button3.setOnClickListener(new PlayerOptionClickListener(videoPlayerActivity, textView17, 0));
                    button5.setOnClickListener(new PlayerOptionClickListener(videoPlayerActivity, textView17, 1));
                    button4.setOnClickListener(new PlayerOptionClickListener(videoPlayerActivity, textView17, 2));
                    // Apply receives the activity and this dialog, with id 20.
                    button6.setOnClickListener(new DialogActionClickListener(videoPlayerActivity, create4, 20));
                    // Explicit left/right focus chain for D-pad navigation: Decrease, Reset,
                    // Increase, Apply, and back in the same order.
                    button3.setNextFocusRightId(R.id.btnReset);
                    button4.setNextFocusLeftId(R.id.btnDecrease);
                    button4.setNextFocusRightId(R.id.btnIncrease);
                    button5.setNextFocusLeftId(R.id.btnReset);
                    button5.setNextFocusRightId(R.id.btnApply);
                    button6.setNextFocusLeftId(R.id.btnIncrease);
                    // The key listener, id 1, is attached to the dialog after show().
                    create4.setOnKeyListener(new DialogKeyListener(create4, 1));
                }
                videoPlayerActivity.scheduleControlsHide();
                return;
            case 12:
                // Technical info: each value is taken from the live player formats first, then
                // from per-film cache preferences, then shows the N/A label.
                if (!videoPlayerActivity.isFinishing()) {
                    View inflate4 = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_film_technical_info, null);
                    TextView textView18 = (TextView) inflate4.findViewById(R.id.textFilmTitle);
                    TextView textView19 = (TextView) inflate4.findViewById(R.id.textVideoCodecValue);
                    TextView textView20 = (TextView) inflate4.findViewById(R.id.textVideoResolutionValue);
                    TextView textView21 = (TextView) inflate4.findViewById(R.id.textVideoBitrateValue);
                    TextView textView22 = (TextView) inflate4.findViewById(R.id.textAudioCodecValue);
                    TextView textView23 = (TextView) inflate4.findViewById(R.id.textAudioChannelsValue);
                    TextView textView24 = (TextView) inflate4.findViewById(R.id.textAudioSampleRateValue);
                    TextView textView25 = (TextView) inflate4.findViewById(R.id.textAudioBitrateValue);
                    TextView textView26 = (TextView) inflate4.findViewById(R.id.textAudioOffsetValue);
                    TextView textView27 = (TextView) inflate4.findViewById(R.id.textPassthroughValue);
                    TextView textView28 = (TextView) inflate4.findViewById(R.id.textStreamFormatValue);
                    TextView textView29 = (TextView) inflate4.findViewById(R.id.textVideoUrlValue);
                    FilmEntity film = videoPlayerActivity.film;
                    // The title comes from the film, else from the name view's text, else empty.
                    // An empty or null result falls back to the dialog title string.
                    String str = film != null ? film.title : videoPlayerActivity.filmNameView != null ? videoPlayerActivity.filmNameView.getText().toString() : "";
                    if (TextUtils.isEmpty(str)) {
                        str = videoPlayerActivity.getString(R.string.dialog_film_technical_info_title);
                    }
                    if (textView18 != null) {
                        textView18.setText(str);
                    }
                    ExoPlayer exoPlayer3 = videoPlayerActivity.player;
                    // With no player, both formats are null and every field below relies on cache
                    // or N/A.
                    Format videoFormat = exoPlayer3 != null ? exoPlayer3.getVideoFormat() : null;
                    ExoPlayer exoPlayer4 = videoPlayerActivity.player;
                    Format audioFormat = exoPlayer4 != null ? exoPlayer4.getAudioFormat() : null;
                    // Cache preferences exist only for a positive filmId; for example, filmId 42
                    // opens "video_cache_42" and "audio_cache_42". With 0 or less, every cache
                    // fallback is skipped.
                    SharedPreferences sharedPreferences2 = videoPlayerActivity.filmId > 0 ? videoPlayerActivity.getSharedPreferences("video_cache_" + videoPlayerActivity.filmId, 0) : null;
                    SharedPreferences sharedPreferences3 = videoPlayerActivity.filmId > 0 ? videoPlayerActivity.getSharedPreferences("audio_cache_" + videoPlayerActivity.filmId, 0) : null;
                    // Codec text is Format.codecs, else sampleMimeType, else null; an empty result
                    // then tries the cached "codec_name".
                    String str2 = videoFormat != null ? !TextUtils.isEmpty(videoFormat.codecs) ? videoFormat.codecs : !TextUtils.isEmpty(videoFormat.sampleMimeType) ? videoFormat.sampleMimeType : null : null;
                    if (TextUtils.isEmpty(str2) && sharedPreferences2 != null) {
                        str2 = sharedPreferences2.getString("codec_name", "");
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(TextUtils.isEmpty(str2) ? videoPlayerActivity.getString(R.string.text_na_uppercase) : str2);
                    if (videoFormat != null) {
                        String hdrLabel = VideoPlayerActivity.getHdrLabel(videoFormat);
                        if (!TextUtils.isEmpty(hdrLabel)) {
                            sb.append("\n").append(videoPlayerActivity.getString(R.string.tech_hdr_label, new Object[]{hdrLabel}));
                        }
                        // -1 is Format.NO_VALUE; the line is added only for a positive rate, which
                        // the second test alone already requires.
                        if (videoFormat.frameRate != -1.0f && videoFormat.frameRate > 0.0f) {
                            sb.append("\n").append(videoPlayerActivity.getString(R.string.tech_frame_rate_label, new Object[]{Float.valueOf(videoFormat.frameRate)}));
                        }
                        if (videoFormat.colorInfo != null) {
                            sb.append("\n").append(videoPlayerActivity.getString(R.string.tech_color_info_label, new Object[]{String.valueOf(videoFormat.colorInfo)}));
                        }
                    }
                    String str3 = "";
                    try {
                        // The display's current refresh rate is formatted with Locale.US so it
                        // always uses a dot, e.g. 59.94 gives "59.94". A zero rate or any
                        // exception leaves the string empty, and the line is omitted.
                        Display defaultDisplay = videoPlayerActivity.getWindowManager().getDefaultDisplay();
                        if (defaultDisplay != null) {
                            float f = 0.0f;
                            if (defaultDisplay.getMode() != null) {
                                f = defaultDisplay.getMode().getRefreshRate();
                            }
                            if (f > 0.0f) {
                                str3 = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf(f)});
                            }
                        }
                    } catch (Exception e2) {
                    }
                    if (!TextUtils.isEmpty(str3)) {
                        sb.append("\n").append(videoPlayerActivity.getString(R.string.tech_applied_frame_rate_label, new Object[]{str3}));
                    }
                    // A newline is always added, so the device HDR line is always present.
                    sb.append("\n");
                    // "unknown" without a display or on exception, "none" when no types are
                    // reported, else a comma-joined list. For example, types 2 and 3 give "HDR10,
                    // HLG"; an unlisted code n shows as "HDR(n)".
                    String str4 = "unknown";
                    try {
                        Display defaultDisplay2 = videoPlayerActivity.getWindowManager().getDefaultDisplay();
                        if (defaultDisplay2 == null) {
                            str4 = "unknown";
                        } else {
                            Display.HdrCapabilities hdrCapabilities = defaultDisplay2.getHdrCapabilities();
                            if (hdrCapabilities == null || hdrCapabilities.getSupportedHdrTypes() == null || hdrCapabilities.getSupportedHdrTypes().length == 0) {
                                str4 = "none";
                            } else {
                                int[] supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
                                ArrayList arrayList = new ArrayList();
                                for (int i8 : supportedHdrTypes) {
                                    switch (i8) {
                                        case 1:
                                            arrayList.add("Dolby Vision");
                                            break;
                                        case 2:
                                            arrayList.add("HDR10");
                                            break;
                                        case 3:
                                            arrayList.add("HLG");
                                            break;
                                        case 4:
                                            arrayList.add("HDR10+");
                                            break;
                                        default:
                                            arrayList.add("HDR(" + i8 + ")");
                                            break;
                                    }
                                }
                                str4 = TextUtils.join(", ", arrayList);
                            }
                        }
                    } catch (Exception e3) {
                    }
                    sb.append(videoPlayerActivity.getString(R.string.tech_device_hdr_label, new Object[]{str4}));
                    // The whole multi-line text (codec, HDR, frame rates, color and device HDR)
                    // goes into the video codec label.
                    videoPlayerActivity.setTextOrNotAvailable(textView19, sb.toString());
                    // Width and height come from the format unless it is missing or NO_VALUE.
                    // Otherwise they come from cached strings through parseIntSafe, which receives
                    // null when there is no cache.
                    int intExtra = (videoFormat == null || videoFormat.width == -1) ? VideoPlayerActivity.parseIntSafe(sharedPreferences2 != null ? sharedPreferences2.getString("width", "") : null) : videoFormat.width;
                    int intExtra2 = (videoFormat == null || videoFormat.height == -1) ? VideoPlayerActivity.parseIntSafe(sharedPreferences2 != null ? sharedPreferences2.getString("height", "") : null) : videoFormat.height;
                    // Built only when both are positive, e.g. 1920 and 1080 give "1920x1080";
                    // otherwise the N/A label fills the placeholder.
                    String str5 = (intExtra <= 0 || intExtra2 <= 0) ? null : intExtra + "x" + intExtra2;
                    StringBuilder sb2 = new StringBuilder();
                    String string = videoPlayerActivity.getString(R.string.text_na_uppercase);
                    sb2.append(videoPlayerActivity.getString(R.string.tech_applied_resolution_label, new Object[]{str5 != null ? str5 : string}));
                    try {
                        // The surface size line is added only for positive dimensions; any
                        // exception just leaves it out.
                        ExoPlayer exoPlayer5 = videoPlayerActivity.player;
                        VideoSize videoSize = exoPlayer5 != null ? exoPlayer5.getVideoSize() : null;
                        if (videoSize != null && videoSize.width > 0 && videoSize.height > 0) {
                            sb2.append("\n").append(videoPlayerActivity.getString(R.string.tech_surface_resolution_label, new Object[]{Integer.valueOf(videoSize.width), Integer.valueOf(videoSize.height)}));
                        }
                    } catch (Exception e4) {
                    }
                    videoPlayerActivity.setTextOrNotAvailable(textView20, sb2.toString());
                    // Order: peak bitrate, else averageBitrate, else -1; any value of 0 or less
                    // then tries the cached "BPS". For example, bitrate -1 and averageBitrate
                    // 5000000 pass "5000000" to formatMbps.
                    long j2 = (videoFormat == null || videoFormat.bitrate == -1) ? videoFormat != null ? (long) (videoFormat.averageBitrate == -1 ? -1 : videoFormat.averageBitrate) : -1 : (long) videoFormat.bitrate;
                    if (j2 <= 0 && sharedPreferences2 != null) {
                        j2 = VideoPlayerActivity.parseLongSafe(sharedPreferences2.getString("BPS", ""));
                    }
                    videoPlayerActivity.setTextOrNotAvailable(textView21, (j2 > 0 ? videoPlayerActivity.formatMbps(String.valueOf(j2)) : null));
                    // Same codec fallback as for video, using the audio cache.
                    String str6 = audioFormat != null ? !TextUtils.isEmpty(audioFormat.codecs) ? audioFormat.codecs : !TextUtils.isEmpty(audioFormat.sampleMimeType) ? audioFormat.sampleMimeType : null : null;
                    if (TextUtils.isEmpty(str6) && sharedPreferences3 != null) {
                        str6 = sharedPreferences3.getString("codec_name", "");
                    }
                    // Audio text starts with the codec, then the output mode (passthrough or PCM,
                    // chosen by frameRateSwitchPending), then the supported-format list.
                    StringBuilder append = new StringBuilder().append(TextUtils.isEmpty(str6) ? videoPlayerActivity.getString(R.string.text_na_uppercase) : str6).append("\n").append(videoPlayerActivity.frameRateSwitchPending ? videoPlayerActivity.getString(R.string.tech_audio_output_passthrough) : videoPlayerActivity.getString(R.string.tech_audio_output_pcm)).append("\n");
                    ArrayList arrayList2 = new ArrayList();
                    if (videoPlayerActivity.audioCapabilities != null) {
                        // Each encoding in ROLE_PRIORITY is checked; an exception counts as
                        // unsupported. Only codes with a case here are listed, in ROLE_PRIORITY
                        // order, and any other supported code is skipped.
                        for (int i9 : VideoPlayerActivity.ROLE_PRIORITY) {
                            boolean z3 = false;
                            try {
                                z3 = videoPlayerActivity.audioCapabilities.supportsEncoding(i9);
                            } catch (Exception e5) {
                            }
                            if (z3) {
                                switch (i9) {
                                    case 5:
                                        arrayList2.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_ac3));
                                        break;
                                    case 6:
                                        arrayList2.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_eac3));
                                        break;
                                    case 7:
                                        arrayList2.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_dts));
                                        break;
                                    case 8:
                                        arrayList2.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_dts_hd));
                                        break;
                                    case 14:
                                        arrayList2.add(videoPlayerActivity.getString(R.string.validation_dolby_truehd));
                                        break;
                                    case 17:
                                        arrayList2.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_ac4));
                                        break;
                                    case 18:
                                        arrayList2.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_eac3_joc));
                                        break;
                                }
                            }
                        }
                    }
                    // The first item gets a bullet and the rest are joined with a newline and
                    // bullet, so two formats A and B give "• A", a newline, then "• B". An empty
                    // list shows the "none" string.
                    videoPlayerActivity.setTextOrNotAvailable(textView22, append.append(videoPlayerActivity.getString(R.string.tech_audio_passthrough_formats, new Object[]{arrayList2.isEmpty() ? videoPlayerActivity.getString(R.string.audio_passthrough_formats_none) : "\u2022 " + TextUtils.join("\n\u2022 ", arrayList2)})).toString());
                    // Channels and sample rate use the format value unless it is missing or -1,
                    // then the cached string, else null for the N/A path.
                    videoPlayerActivity.setTextOrNotAvailable(textView23, (audioFormat == null || audioFormat.channelCount == -1) ? sharedPreferences3 != null ? videoPlayerActivity.formatChannels(sharedPreferences3.getString("channels", "")) : null : videoPlayerActivity.formatChannels(String.valueOf(audioFormat.channelCount)));
                    videoPlayerActivity.setTextOrNotAvailable(textView24, (audioFormat == null || audioFormat.sampleRate == -1) ? sharedPreferences3 != null ? videoPlayerActivity.formatSampleRate(sharedPreferences3.getString("sample_rate", "")) : null : videoPlayerActivity.formatSampleRate(String.valueOf(audioFormat.sampleRate)));
                    // Audio bitrate follows the same order as video, with the audio cache's "BPS"
                    // as the last source.
                    long j3 = (audioFormat == null || audioFormat.bitrate == -1) ? audioFormat != null ? (long) (audioFormat.averageBitrate == -1 ? -1 : audioFormat.averageBitrate) : -1 : (long) audioFormat.bitrate;
                    if (j3 <= 0 && sharedPreferences3 != null) {
                        j3 = VideoPlayerActivity.parseLongSafe(sharedPreferences3.getString("BPS", ""));
                    }
                    videoPlayerActivity.setTextOrNotAvailable(textView25, (j3 > 0 ? videoPlayerActivity.formatMbps(String.valueOf(j3)) : null));
                    // An offset of exactly 0 shows N/A; any other value uses the offset format
                    // string in the default locale.
                    videoPlayerActivity.setTextOrNotAvailable(textView26, videoPlayerActivity.initialSeekPosition == 0 ? videoPlayerActivity.getString(R.string.text_na_uppercase) : String.format(Locale.getDefault(), videoPlayerActivity.getString(R.string.film_info_audio_offset_format), new Object[]{Long.valueOf(videoPlayerActivity.initialSeekPosition)}));
                    videoPlayerActivity.setTextOrNotAvailable(textView27, videoPlayerActivity.getString(videoPlayerActivity.frameRateSwitchPending ? R.string.audio_passthrough_status_enabled : R.string.audio_passthrough_status_disabled));
                    // Exactly "hls" selects the HLS label; any other value, including null, shows
                    // TS.
                    videoPlayerActivity.setTextOrNotAvailable(textView28, videoPlayerActivity.getString("hls".equals(AppUtils.getStreamDeliveryFormat(videoPlayerActivity)) ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts));
                    String str7 = videoPlayerActivity.fallbackUrl;
                    // The URL comes from fallbackUrl, else from the "videoUrl" intent extra; it is
                    // trimmed, and null passes through to the N/A path.
                    if (TextUtils.isEmpty(str7) && videoPlayerActivity.getIntent() != null) {
                        str7 = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
                    }
                    videoPlayerActivity.setTextOrNotAvailable(textView29, str7 != null ? str7.trim() : str7);
                    videoPlayerActivity.setTextOrNotAvailable((TextView) inflate4.findViewById(R.id.textAutoResolutionValue), MultiHelper.getInstance(videoPlayerActivity).isAutoResolutionEnabled() ? videoPlayerActivity.getString(R.string.advanced_option_state_active) : videoPlayerActivity.getString(R.string.advanced_option_state_inactive));
                    TextView textView30 = (TextView) inflate4.findViewById(R.id.textContentFpsValue);
                    // Called with the current format, possibly null, before bufferedRatio is read
                    // below.
                    videoPlayerActivity.onVideoFormatDetected(videoFormat);
                    float f2 = videoPlayerActivity.bufferedRatio;
                    // Frame-rate order: bufferedRatio if valid, else the format's rate when it is
                    // not -1, else getFrameRate(). An empty formatted result becomes N/A.
                    if (!VideoPlayerActivity.isValidFrameRate(f2) && videoFormat != null && videoFormat.frameRate != -1.0f) {
                        f2 = videoFormat.frameRate;
                    }
                    String formatFrameRate = VideoPlayerActivity.formatFrameRate(VideoPlayerActivity.isValidFrameRate(f2) ? f2 : videoPlayerActivity.getFrameRate());
                    if (TextUtils.isEmpty(formatFrameRate)) {
                        formatFrameRate = videoPlayerActivity.getString(R.string.text_na_uppercase);
                    }
                    videoPlayerActivity.setTextOrNotAvailable(textView30, formatFrameRate);
                    videoPlayerActivity.setTextOrNotAvailable((TextView) inflate4.findViewById(R.id.textAutoFramerateValue), MultiHelper.getInstance(videoPlayerActivity).getFramerateModeVod() != 0 ? videoPlayerActivity.getString(R.string.advanced_option_state_active) : videoPlayerActivity.getString(R.string.advanced_option_state_inactive));
                    // The OK button has no listener and only closes the dialog.
                    Dialog create5 = new DialogBuilder(videoPlayerActivity, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity.getString(R.string.dialog_film_technical_info_title)).setView(inflate4).setPositiveButton(android.R.string.ok, null).create();
                    create5.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    // The dismiss listener with id 3 runs however the dialog closes; the hide
                    // timer below is restarted either way.
                    create5.setOnDismissListener(new VideoPlayerDismissListener(videoPlayerActivity, 3));
                    create5.show();
                }
                videoPlayerActivity.scheduleControlsHide();
                return;
            case 13:
                // Ids 13 and default change episode without restarting the hide timer, unlike ids
                // 7 and 8.
                videoPlayerActivity.playPreviousEpisode();
                return;
            default:
                videoPlayerActivity.playNextEpisode();
                return;
        }
    }
}
