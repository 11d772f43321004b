/*
 * Reacts to the outcome of a premium access check for the player's side panels. When access is
 * granted, the program list panel opens with the date reset to today. It then shows either the
 * current channel's title, logo and programs, or an empty state when there is no channel. When
 * access is denied, only a log line is written.
 */
package app.ui;

import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.util.MultiScreenCallback;
import app.util.TimeZoneGuard;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;

public final class PlayerPanelListenerImpl implements MultiScreenCallback {

    public final VideoPlayerActivity_TV activity;
    public PlayerPanelListenerImpl(VideoPlayerActivity_TV videoplayeractivity_tv) {
        activity = videoplayeractivity_tv;
    }

    @Override
    public final void onAccessGranted() {
        // Nothing happens without a panel or while controlsVisible3 is already true. This keeps a
        // repeat grant from resetting the date and reloading the panel.
        if (activity.programListPanel == null || activity.controlsVisible3) {
            return;
        } else {
            Log.d("VideoPlayerActivity_TV", "Affichage de la liste des programmes - R\u00c3\u00a9initialisation \u00c3\u00a0 aujourd'hui");
            activity.controlsVisible3 = true;
            // "Today" is taken in the zone returned by TimeZoneGuard, and the day adapter
            // selection is set to the same date.
            activity.controlsHelper2 = LocalDate.now(TimeZoneGuard.getSystemZone(activity));
            if (activity.dayAdapter != null) {
                activity.dayAdapter.setSelectedDate(VideoPlayerActivity_TV.toLocalDate(activity.controlsHelper2));
            }
            if (activity.currentChannel != null) {
                activity.populateDays(activity.currentChannel);
            } else if (activity.dayAdapter != null) {
                activity.dayAdapter.submitList(new ArrayList());
            }
            // The panel is made VISIBLE (0) before the animation starts.
            activity.programListPanel.setVisibility(0);
            activity.programListPanel.startAnimation(activity.fadeOutAnimation5);
            if (activity.currentChannel != null) {
                if (activity.debugText != null) {
                    activity.debugText.setText(VideoPlayerActivity_TV.getChannelTitle(activity.currentChannel));
                }
                if (activity.channelLogo3 != null && activity.currentChannel.logoUrl != null) {
                    ((RequestBuilder) Glide.with(activity.channelLogo3).load(activity.currentChannel.logoUrl).error(R.drawable.ic_channels)).into(activity.channelLogo3);
                }
                // Programs are loaded for the date set above, so the panel opens on today.
                activity.loadProgramsForDay(activity.currentChannel, activity.controlsHelper2);
                return;
            } else {
                // Without a channel, the description view is shown, the channel list and progress
                // bar are set to GONE (8), and bufferingMonitor is cleared.
                if (activity.descriptionView2 != null) {
                    activity.descriptionView2.setVisibility(0);
                }
                if (activity.channelList3 != null) {
                    activity.channelList3.setVisibility(8);
                }
                if (activity.fifthProgressBar != null) {
                    activity.fifthProgressBar.setVisibility(8);
                }
                if (activity.bufferingMonitor != null) {
                    activity.bufferingMonitor.setItems(new ArrayList(), null);
                    return;
                }
            }
        }
    }

    @Override
    public void onAccessDenied() {
        Log.d("VideoPlayerActivity_TV", "Acc\u00c3\u00a8s aux panneaux lat\u00c3\u00a9raux refus\u00c3\u00a9 - utilisateur non premium");
    }
}
