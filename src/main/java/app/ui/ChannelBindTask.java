/*
 * Applies a loaded live channel to VideoPlayerActivity_TV: it binds the channel, sets the label
 * and title, loads the logo, refreshes the EPG and side panels, saves the channel as the last one,
 * and schedules a delayed history entry. Every step reads the activity's views and fields
 * directly, and the task does anything only while the activity is neither finishing nor destroyed.
 * A null channel still sets the label, title and logo from the fallbacks, but it shows the
 * description view and hides both channel lists instead of updating panels. The title comes from
 * the override when hasOverride is set and from the EPG entry otherwise, with fallbackTitle used
 * in either case when that source is empty.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ChannelBindTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final ChaineTVEntity channel;
    public final String category;
    public final boolean hasOverride;
    public final String overrideTitle;
    public final String fallbackTitle;
    public final EPGEntity epg;
    public final String fallbackLogo;
    public final String lookupId;

    /**
     * All values are captured at construction; run decides which title and logo candidates win.
     */
    public ChannelBindTask(VideoPlayerActivity_TV activity, ChaineTVEntity channel, String category, boolean hasOverride, String overrideTitle, String fallbackTitle, EPGEntity epg, String fallbackLogo, String lookupId) {
        this.activity = activity;
        this.channel = channel;
        this.category = category;
        this.hasOverride = hasOverride;
        this.overrideTitle = overrideTitle;
        this.fallbackTitle = fallbackTitle;
        this.epg = epg;
        this.fallbackLogo = fallbackLogo;
        this.lookupId = lookupId;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        // When the activity is finishing or destroyed, the whole task is a no-op, so no views are
        // touched.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ChaineTVEntity channel = this.channel;
            activity.bindChannel(channel);
            String label = activity.getChannelLabel(channel, this.category);
            if (activity.bufferText2 != null && !TextUtils.isEmpty(label)) {
                activity.bufferText2.setText(label);
            }

            boolean hasOverride = this.hasOverride;
            // For example, hasOverride with an empty overrideTitle keeps fallbackTitle, while
            // without an override a non-empty EPG title replaces it.
            String title = this.fallbackTitle;
            if (hasOverride) {
                String override = this.overrideTitle;
                if (!TextUtils.isEmpty(override)) {
                    title = override;
                }
            } else {
                EPGEntity epg = this.epg;
                if (epg != null && !TextUtils.isEmpty(epg.title)) {
                    title = epg.title;
                }
            }

            // A null or empty title leaves the current text unchanged.
            if (activity.channelText != null && title != null && !title.isEmpty()) {
                activity.channelText.setText(title);
            }

            // updateLogo gets the channel's logoUrl even when that is null, and it gets
            // fallbackLogo only when there is no channel. Glide then loads a non-null channel logo
            // into backgroundImageView, with ic_channels shown on error.
            activity.updateLogo(channel != null ? channel.logoUrl : this.fallbackLogo);
            ImageView logoView = activity.backgroundImageView;
            if (logoView != null && channel != null && channel.logoUrl != null) {
                ((RequestBuilder) Glide.with(logoView).load(channel.logoUrl).error(R.drawable.ic_channels)).into(activity.backgroundImageView);
            }

            if (channel != null) {
                // EPG info is refreshed only when there is no override, matching the title rule
                // above.
                if (!hasOverride) {
                    activity.updateEpgInfo(channel);
                }

                activity.highlightChannel(channel);
                activity.updateChannelPanel(channel, activity.controlsHelper2);
                ProgramAdapter monitor = activity.bufferingMonitor;
                if (monitor != null) {
                    monitor.channel = channel;
                }

                activity.currentChannelId = channel.id;
                long playlistId = activity.currentPlaylistId;
                // A currentPlaylistId of -1 is replaced by channel.endTime when the last live
                // channel is saved.
                activity.persistLastLiveChannel(channel, playlistId == -1L ? channel.endTime : playlistId);
            } else {
                Log.w("VideoPlayerActivity_TV", "Channel entity not found for initial load (lookupId: " + this.lookupId + "). Panels not fully updated.");
                View descriptionView = activity.descriptionView2;
                if (descriptionView != null) {
                    descriptionView.setVisibility(View.VISIBLE);
                }

                View channelList3 = activity.channelList3;
                if (channelList3 != null) {
                    channelList3.setVisibility(View.GONE);
                }

                View channelList = activity.channelList;
                if (channelList != null) {
                    channelList.setVisibility(View.GONE);
                }
            }

            if (channel != null) {
                activity.currentChannel3 = channel;
                activity.lastSeekPosition = System.currentTimeMillis();
                ChaineTVEntity current = activity.currentChannel3;
                if (current != null && activity.channelRepository != null) {
                    String tvgId = current.tvgId;
                    if (tvgId != null && !tvgId.isEmpty()) {
                        // Any pending history task is removed before the new one is posted, so
                        // only the latest channel's task waits; hideControlsRunnable3 keeps the
                        // reference for the next removal.
                        Runnable pending = activity.hideControlsRunnable3;
                        if (pending != null) {
                            activity.channelHandler.removeCallbacks(pending);
                        }

                        ChannelSwitchTask historyTask = new ChannelSwitchTask(activity, activity.currentChannel3, 2);
                        activity.hideControlsRunnable3 = historyTask;
                        // The ChannelSwitchTask runs after getHistoryThresholdMs, and only for a
                        // channel with a non-empty tvgId while channelRepository is set.
                        activity.channelHandler.postDelayed(historyTask, activity.getHistoryThresholdMs());
                    } else {
                        Log.w("VideoPlayerActivity_TV", "ChaÃ®ne '" + VideoPlayerActivity_TV.getChannelTitle(activity.currentChannel) + "' n'a pas de tvgId valide. Historique diffÃ©rÃ© ignorÃ©.");
                    }
                }
            }

            if (activity.controlsVisible2 && !activity.isLoading && channel != null) {
                // isLoading is set before onInitialChannelReady, so a later bind with the controls
                // visible does not call it again until isLoading is cleared.
                activity.isLoading = true;
                activity.onInitialChannelReady(true);
            }
        }
    }
}
