/*
 * Toggles one player setting per click, chosen by mode. Each setting is stored in
 * SharedPreferences through MultiHelper and the new state is pushed into VideoPlayerActivity. The
 * option label is then updated with setOptionState and scheduleControlsHide is called. The decoder
 * and auto-resolution toggles restart the player after writing, while the autoplay and framerate
 * toggles act on the running player. The two constructors set the same fields and differ only in
 * parameter order.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.MultiHelper;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * OnClickListener for the advanced options of {@link VideoPlayerActivity}.
 *
 * Mode 0: auto resolution, 1: auto framerate, 2: autoplay,
 * 3: software audio decoders, any other mode: software video decoders.
 */
public final class VideoOptionClickListener implements android.view.View.OnClickListener {

    /**
     * 0 auto resolution, 1 auto framerate, 2 autoplay, 3 software audio decoders, any other value
     * software video decoders.
     */
    public final int                     mode;
    public final VideoPlayerActivity     mActivity;
    public final android.widget.TextView              mLabelView;
    public final MultiHelper mSettingsHelper;

    public VideoOptionClickListener(VideoPlayerActivity activity,
                                   android.widget.TextView labelView,
                                   MultiHelper settingsHelper,
                                   int mode) {
        this.mode           = mode;
        this.mActivity      = activity;
        this.mLabelView     = labelView;
        this.mSettingsHelper = settingsHelper;
    }

    /**
     * Same fields as the first constructor, with the helper and label parameters swapped.
     */
    public VideoOptionClickListener(VideoPlayerActivity activity,
                                   MultiHelper settingsHelper,
                                   android.widget.TextView labelView,
                                   int mode) {
        this.mode           = mode;
        this.mActivity      = activity;
        this.mSettingsHelper = settingsHelper;
        this.mLabelView     = labelView;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (mode) {

            case 2: {
                MultiHelper sp = mSettingsHelper;
                // The new value is the inverse of the stored autoplay setting.
                boolean newVal = !sp.isAutoplayEnabled();
                // The cast primary preferences, the autoplay_enabled key and the new value go to
                // m_2.o. The activity field below mirrors the same value for the running session.
                androidx.media3.exoplayer.audio.m_2.o((SharedPreferences) sp.primary, "autoplay_enabled", newVal);
                mActivity.autoPlay = newVal;
                mActivity.setOptionState(mLabelView, newVal);
                mActivity.updateAutoplayIcon();
                mActivity.scheduleControlsHide();
                break;
            } // end case 2

            case 1: {
                // Below API level 30, or when the controller is missing or unsupported, the mode
                // is forced to 0 and a not-supported toast is shown.
                if (Build.VERSION.SDK_INT >= 30) {
                    mActivity.updateAutoFrameRate();
                    AutoFramerateState frc = mActivity.frameRateController;
                    if (frc != null && frc.isSupported()) {
                        MultiHelper sp = MultiHelper.getInstance(mActivity);
                        // True when the stored mode is 0, so the click turns it on: 0 becomes 1
                        // with the active toast, and any nonzero value becomes 0 with the inactive
                        // toast.
                        boolean autoFramerate = sp.getFramerateModeVod() == 0;
                        sp.setFramerateModeVod(autoFramerate ? 1 : 0);
                        Toast.makeText(mActivity, autoFramerate ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive, Toast.LENGTH_SHORT).show();
                        mActivity.updateAutoFrameRate();
                        if (autoFramerate) {
                            mActivity.resetFrameRateLock("toggle-on");
                            if (mActivity.player != null) {
                                // Takes the rate from the current video format. If that is invalid
                                // it falls back to bufferedRatio, and it applies a rate only if
                                // one is valid.
                                float knownFps = mActivity.getFrameRate(mActivity.player.getVideoFormat());
                                if (!VideoPlayerActivity.isValidFrameRate(knownFps)) {
                                    knownFps = mActivity.bufferedRatio;
                                }
                                if (VideoPlayerActivity.isValidFrameRate(knownFps)) {
                                    mActivity.applyFrameRate("auto-framerate-toggle", knownFps);
                                }
                            }
                            mActivity.setFrameRateStrategy(0);
                        } else {
                            // Turning off resets the auto framerate and sets a different strategy
                            // value than the on branch.
                            mActivity.resetAutoFrameRate();
                            mActivity.setFrameRateStrategy(Integer.MIN_VALUE);
                        }
                    } else {
                        MultiHelper.getInstance(mActivity).setFramerateModeVod(0);
                        Toast.makeText(mActivity, R.string.auto_framerate_status_not_supported, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MultiHelper.getInstance(mActivity).setFramerateModeVod(0);
                    Toast.makeText(mActivity, R.string.auto_framerate_status_not_supported, Toast.LENGTH_SHORT).show();
                }
                // Read after every branch has written, so the label matches the stored result,
                // including a forced 0.
                MultiHelper sp2 = mSettingsHelper;
                mActivity.setOptionState(mLabelView, sp2.getFramerateModeVod() != 0);
                mActivity.scheduleControlsHide();
                break;
            } // end case 1

            // Video decoder toggle for any mode other than 0 to 3. Java matches labels by value,
            // so its place in the switch does not matter.
            default: {
                SharedPreferences prefs = (SharedPreferences) mSettingsHelper.primary;
                // Missing key reads as false.
                boolean current = prefs.getBoolean("prefer_software_video_decoders_vod", false);
                boolean next    = !current;
                // apply updates the in-memory preferences at once, so loadDecoderPreferences sees
                // the new value.
                prefs.edit().putBoolean("prefer_software_video_decoders_vod", next).apply();
                mActivity.loadDecoderPreferences();
                mActivity.setOptionState(mLabelView, next);
                // The caution message appears only when software decoding is being turned on.
                if (!current) {
                    androidx.media3.exoplayer.audio.m_2.r(mActivity, R.string.advanced_option_caution_video_software, mActivity, 0);
                }
                // The player restarts after the preferences are reloaded, so it starts with the
                // new decoder choice.
                mActivity.restartPlayer("video-software-toggle");
                mActivity.scheduleControlsHide();
                break;
            } // end default

            // Same sequence as the video toggle, using the audio key, the audio caution and its
            // own restart reason.
            case 3: {
                SharedPreferences prefs2 = (SharedPreferences) mSettingsHelper.primary;
                boolean current = prefs2.getBoolean("prefer_software_audio_decoders_vod", false);
                boolean next    = !current;
                prefs2.edit().putBoolean("prefer_software_audio_decoders_vod", next).apply();
                mActivity.loadDecoderPreferences();
                mActivity.setOptionState(mLabelView, next);
                if (!current) {
                    androidx.media3.exoplayer.audio.m_2.r(mActivity, R.string.advanced_option_caution_audio_software, mActivity, 0);
                }
                mActivity.restartPlayer("audio-software-toggle");
                mActivity.scheduleControlsHide();
                break;
            } // end case 3

            case 0: {
                MultiHelper sp3 = MultiHelper.getInstance(mActivity);
                // The new value is the inverse of the stored auto-resolution setting.
                boolean newVal2 = !sp3.isAutoResolutionEnabled();
                ((SharedPreferences) sp3.primary).edit().putBoolean("auto_resolution_enabled_vod", newVal2).apply();
                // The cache manager gets the value before the restart that follows.
                mActivity.getCacheManager().autoResolutionEnabled = newVal2;
                Toast.makeText(mActivity, newVal2 ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive, Toast.LENGTH_SHORT).show();
                mActivity.restartPlayer("auto-resolution-toggle");
                // The label reads the stored value back through mSettingsHelper after the write.
                mActivity.setOptionState(mLabelView, mSettingsHelper.isAutoResolutionEnabled());
                mActivity.scheduleControlsHide();
                break;
            } // end case 0

        } // end switch
    } // end onClick()

} // end VideoOptionClickListener
