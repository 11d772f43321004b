/*
 * Runs one of five UI actions on the TV player activity, chosen by kind. The actions are:
 * resolving the actions mapped to ENTER_PRIMARY and ENTER_SECONDARY, opening the multi-screen menu
 * in mini-player mode, hiding the notice view, refreshing the format info, and starting a
 * background task for the current channel. Kind 1 reads several activity fields and then resets
 * them.
 */
package app.ui;

import app.keymap.TabType;
import app.keymap.ViewKind;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerStateTask implements Runnable {
    public final int kind;
    public final VideoPlayerActivity_TV activity;

    public PlayerStateTask(VideoPlayerActivity_TV player, int kind) {
        this.kind = kind;
        this.activity = player;
    }

    @Override
    public void run() {
        // The default label comes before case 0, but case 0 is still matched by value, so only
        // kinds other than 0 to 3 reach updateFormatInfo.
        switch (this.kind) {
            case 1: {
            VideoPlayerActivity_TV player = activity;
            int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
            ViewKind key = ViewKind.ENTER_PRIMARY;

            // Both maps are rebuilt from TabMapper only while controlsVisible is false. Setting it
            // afterwards makes later lookups reuse the cached maps while the flag stays true.
            if (!player.controlsVisible) {
                player.trackOverrides.clear();
                player.trackOverrides.putAll(app.keymap.TabMapper.buildOverrides(player));
                player.audioCodecCache.clear();
                player.audioCodecCache.putAll(app.keymap.TabMapper.buildTabMap(player));
                player.controlsVisible = true;
            }
            TabType primary = (TabType) player.audioCodecCache.get(key);

            key = ViewKind.ENTER_SECONDARY;
            if (!player.controlsVisible) {
                player.trackOverrides.clear();
                player.trackOverrides.putAll(app.keymap.TabMapper.buildOverrides(player));
                player.audioCodecCache.clear();
                player.audioCodecCache.putAll(app.keymap.TabMapper.buildTabMap(player));
                player.controlsVisible = true;
            }
            TabType secondary = (TabType) player.audioCodecCache.get(key);

            // A loadCount of exactly 1 handles the primary mapping, and any other count the
            // secondary one. When onRemoteKey does not take the action, multi-screen mode applies
            // the current group's settings instead. Single-screen mode shows the controls for
            // primary or hides the secondary view.
            if (player.loadCount == 1) {
                if (primary != null && !player.onRemoteKey(primary)) {
                    if (player.isMultiScreen) {
                        PlaybackSettings settings = player.getPlaybackSettings(player.groupIndex);
                        if (settings != null) {
                            player.applyPlaybackRequest(settings);
                        }
                    } else {
                        player.showControls();
                    }
                }
            } else if (secondary != null && !player.onRemoteKey(secondary)) {
                if (player.isMultiScreen) {
                    PlaybackSettings settings = player.getPlaybackSettings(player.groupIndex);
                    if (settings != null) {
                        player.applyPlaybackRequest(settings);
                    }
                } else {
                    player.setSecondaryVisible(false);
                }
            }

            // These resets run on every path through this case, so the next key sequence starts
            // from zero.
            player.loadCount = 0;
            player.lastActivityTime = 0;
            player.activeChannelInfo = null;
            } return;
            case 2: {
                VideoPlayerActivity_TV player = activity;
                // Mini-player mode is set before the lookup and stays set even if the current
                // group has no settings.
                player.isMiniPlayer = true;
                PlaybackSettings playbackSettings2 = player.getPlaybackSettings(player.groupIndex);
                if (playbackSettings2 != null) {
                    player.showMultiScreenMenu(playbackSettings2);
                }
            }
            return;
            case 3: {
                this.activity.noticeView.setAlpha(1.0f);
                // Full opacity is restored before hiding the view with View.GONE (8), so a later
                // show does not start faded.
                this.activity.noticeView.setVisibility(8);
            }
            return;
            default: {
                VideoPlayerActivity_TV player = this.activity;
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;

                player.updateFormatInfo();
            } return;
            case 0: {
                VideoPlayerActivity_TV player = this.activity;
                // Without a channel id, no background task is started.
                if (player.channelId != null) {
                    player.runInBackground(new PlayerTvRunnable(player, 7));
                }
            }
        }
    }
}
