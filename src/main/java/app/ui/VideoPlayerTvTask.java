/*
 * Runs UI work on VideoPlayerActivity_TV, chosen by mode. Mode 0 passes the flag to applyState.
 * Modes 1 to 5 hide progress bars, clear the status text and leave overlay mode, each then
 * clearing a different set of lists. Any other mode applies the auto-framerate setting. mBoolArg
 * means something different in each branch.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.framerate.FrameRateController;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Runnable for {@link VideoPlayerActivity_TV}.
 *
 * Modes 1 to 5 reset the loading UI and the lists after a load,
 * the default mode applies the auto-framerate setting.
 */
public final class VideoPlayerTvTask implements Runnable {

    /**
     * 0 applies state, 1 to 5 reset after a load, any other value handles auto-framerate.
     */
    public final int                        mode;
    public final VideoPlayerActivity_TV mTvPlayer;
    /**
     * Keep-lists flag in mode 1, focus-reset flag in modes 2 to 5, and the new auto-framerate
     * value in the default branch.
     */
    public final boolean                    mBoolArg;

    public VideoPlayerTvTask(VideoPlayerActivity_TV tvPlayer, boolean boolArg, int mode) {
        this.mode      = mode;
        this.mTvPlayer = tvPlayer;
        this.mBoolArg  = boolArg;
    }

    @Override
    public final void run() {
        boolean arg = mBoolArg;
        VideoPlayerActivity_TV tvPlayer = mTvPlayer;
        switch (mode) {

            case 0: {
                tvPlayer.applyState(arg);
                break;
            } // end case 0

            case 1: {
                // Only modes 1 and 2 hide bufferingBar. Modes 3 to 5 hide only extraBar.
                tvPlayer.setProgressBarVisible(tvPlayer.bufferingBar, false, 0);
                tvPlayer.setProgressBarVisible(tvPlayer.extraBar, false, 1);
                tvPlayer.setStatusText(0, null);
                tvPlayer.updateOverlayMode(false);
                // With arg true the current lists are kept. With false the group, channel and
                // category lists and epgDates are cleared.
                if (!arg) {
                    if (tvPlayer.groupAdapter != null) tvPlayer.groupAdapter.submitList(null);
                    if (tvPlayer.channelAdapter != null) tvPlayer.channelAdapter.submitList(null);
                    tvPlayer.epgDates.clear();
                    if (tvPlayer.categoryAdapter2 != null) tvPlayer.categoryAdapter2.submitList(null);
                }
                break;
            } // end case 1

            case 2: {
                tvPlayer.setProgressBarVisible(tvPlayer.bufferingBar, false, 0);
                tvPlayer.setProgressBarVisible(tvPlayer.extraBar, false, 1);
                tvPlayer.setStatusText(0, null);
                tvPlayer.updateOverlayMode(false);
                // Shows the loading error toast, then clears every list whatever arg is.
                AppUtils.makeToast(tvPlayer, tvPlayer.getString(R.string.toast_erreur_chargement_navigateur), Toast.LENGTH_SHORT).show();
                if (tvPlayer.groupAdapter != null) tvPlayer.groupAdapter.submitList(null);
                if (tvPlayer.channelAdapter != null) tvPlayer.channelAdapter.submitList(null);
                tvPlayer.epgDates.clear();
                if (tvPlayer.categoryAdapter2 != null) tvPlayer.categoryAdapter2.submitList(null);
                // With arg set, playbackSpeedIndex returns to 0 before focus moves to position 0.
                // Modes 3 to 5 repeat this step.
                if (arg) {
                    tvPlayer.playbackSpeedIndex = 0;
                    tvPlayer.navigateFocus(0, true);
                }
                break;
            } // end case 2

            case 3: {
                tvPlayer.setProgressBarVisible(tvPlayer.extraBar, false, 1);
                tvPlayer.setStatusText(0, null);
                tvPlayer.updateOverlayMode(false);
                if (arg) {
                    tvPlayer.playbackSpeedIndex = 0;
                    tvPlayer.navigateFocus(0, true);
                }
                break;
            } // end case 3

            case 4: {
                tvPlayer.setProgressBarVisible(tvPlayer.extraBar, false, 1);
                tvPlayer.setStatusText(0, null);
                tvPlayer.updateOverlayMode(false);
                // The group list is left alone. The channel and category lists get empty lists
                // instead of null.
                if (tvPlayer.channelAdapter != null) tvPlayer.channelAdapter.submitList(new ArrayList<>());
                tvPlayer.epgDates.clear();
                if (tvPlayer.categoryAdapter2 != null) tvPlayer.categoryAdapter2.submitList(new ArrayList<>());
                if (arg) {
                    tvPlayer.playbackSpeedIndex = 0;
                    tvPlayer.navigateFocus(0, true);
                }
                break;
            } // end case 4

            case 5: {
                tvPlayer.setProgressBarVisible(tvPlayer.extraBar, false, 1);
                tvPlayer.setStatusText(0, null);
                tvPlayer.updateOverlayMode(false);
                // Clears epgDates, channels and categories but keeps the group list.
                tvPlayer.epgDates.clear();
                if (tvPlayer.channelAdapter != null) tvPlayer.channelAdapter.submitList(null);
                if (tvPlayer.categoryAdapter2 != null) tvPlayer.categoryAdapter2.submitList(null);
                if (arg) {
                    tvPlayer.playbackSpeedIndex = 0;
                    tvPlayer.navigateFocus(0, true);
                }
                break;
            } // end case 5

            default: {
                // Applies the setting first, then stores the flag and passes the
                // framerate_warning_shown key with true to m_2.o.
                tvPlayer.applyAutoFramerate();
                tvPlayer.adState.setAutoFramerateEnabled(arg);
                androidx.media3.exoplayer.audio.m_2.o(tvPlayer.adState.prefs, "framerate_warning_shown", true);
                // When enabled, the controller lock is reset with reason toggle-on if
                // getOrCreateEpgLoader returns one. refreshFrameRate runs even when it returns
                // null.
                if (arg) {
                    FrameRateController state = tvPlayer.getOrCreateEpgLoader();
                    if (state != null) state.resetLock("toggle-on");
                    tvPlayer.refreshFrameRate();
                }
                Log.i("VideoPlayerActivity_TV", "Auto-framerate " + (arg ? "activ\u00c3\u00a9" : "d\u00c3\u00a9sactiv\u00c3\u00a9"));
                break;
            } // end default

        } // end switch
    } // end run()

} // end VideoPlayerTvTask
