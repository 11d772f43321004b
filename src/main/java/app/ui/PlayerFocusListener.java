/*
 * Focus listener for the TV player, where section picks the view it serves. Section 0 shows the
 * overlay while its view has focus and hides it otherwise. Sections 1, 2 and 3, and any other
 * value, tell the matching adapter when focus is lost and always refresh the player info
 * afterwards.
 */
package app.ui;

import android.view.View;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerFocusListener implements View.OnFocusChangeListener {

    public final int section;
    public final VideoPlayerActivity_TV activity;
    public PlayerFocusListener(VideoPlayerActivity_TV videoplayeractivity_tv, int i) {
        section = i;
        activity = videoplayeractivity_tv;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        switch (section) {
        case 0: // '\0'
        {
            if (flag) {
                // Removing the pending hideControlsRunnable keeps the controls from hiding on a
                // timer while this view has focus.
                activity.controlsHandler.removeCallbacks(activity.hideControlsRunnable);
                Player player = activity.player;
                // The current playback position is passed to updateSeekPosition. With no player, a
                // fixed constant is passed instead.
                activity.updateSeekPosition(player != null ? player.getCurrentPosition() : 0x8000000000000001L);
                activity.setOverlayVisible(true);
                return;
            } else {
                int ai[] = VideoPlayerActivity_TV.hiddenControlIds;
                activity.setOverlayVisible(false);
                return;
            }
        }

        case 1: // '\001'
        {
            if (!flag) {
                if (activity.adapterOne != null) {
                    activity.adapterOne.onFocusLost();
                }
            } else {
                int ai1[] = VideoPlayerActivity_TV.hiddenControlIds;
            }
            activity.updatePlayerInfo();
            return;
        }

        case 2: // '\002'
        {
            if (!flag) {
                if (activity.adapterTwo != null) {
                    activity.adapterTwo.onFocusLost();
                }
            } else {
                int ai2[] = VideoPlayerActivity_TV.hiddenControlIds;
            }
            activity.updatePlayerInfo();
            return;
        }

        case 3: // '\003'
        {
            if (!flag) {
                if (activity.adapterThree != null) {
                    activity.adapterThree.onFocusLost();
                }
            } else {
                int ai3[] = VideoPlayerActivity_TV.hiddenControlIds;
            }
            activity.updatePlayerInfo();
            return;
        }

        // The default branch handles section 4 and any value not matched above, and uses
        // adapterFour.
        default:
        {
            if (!flag) {
                if (activity.adapterFour != null) {
                    activity.adapterFour.onFocusLost();
                }
            } else {
                int ai4[] = VideoPlayerActivity_TV.hiddenControlIds;
            }
            activity.updatePlayerInfo();
            return;
        }
        }
    }
}
