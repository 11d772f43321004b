/*
 * Reacts to a premium-access check whose result arrives through MultiScreenCallback, with the mode
 * fixed at construction choosing the feature. In mode 0, a granted check switches the player
 * activity into multi-screen. It resets selection and catch-up state, seeds slot 0's playback
 * settings from the current channel, pins the player view to a fit layout with no controller, and
 * hides overlays and previews 1–3. It then enables the panel and starts the session. In any other
 * mode, a granted check marks the channel banner as shown and schedules a PlayerUiTask on the main
 * looper. A denied check only writes a debug log.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import app.util.MultiScreenCallback;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Gère les callbacks d'accès premium du multi-écrans (mode 0)
 * et de l'historique des chaînes (autres modes).
 */
public final class ChannelListHolder implements MultiScreenCallback {
    /**
     * Mode 0 selects multi-screen handling; every other value selects the channel-history path.
     */
    public final int mode;
    public final VideoPlayerActivity_TV playerActivity;

    public ChannelListHolder(VideoPlayerActivity_TV activity, int mode) {
        this.playerActivity = activity;
        this.mode = mode;
    }

    @Override
    public final void onAccessGranted() {
        if (mode == 0) {
            // Multi-screen
            VideoPlayerActivity_TV ctx = playerActivity;
            // The switch happens at most once per entry, because isMultiScreen is set true right
            // away. It also needs both containerLayout and multiTile1, and if either is missing
            // nothing happens at all.
            if (!ctx.isMultiScreen && ctx.containerLayout != null && ctx.multiTile1 != null) {
                ctx.isMultiScreen = true;
                ctx.updateListAdapterMode();
                // Selection, catch-up state, the active slot and the second channel are cleared
                // before the session is built. The session starts at multiScreenCount 2 and group
                // 0.
                ctx.selectedIndex = -1;
                ctx.catchupMode = false;
                ctx.activeMultiScreenSlot = null;
                ctx.currentChannel2 = null;
                ctx.catchupStartMillis = Long.MIN_VALUE;
                ctx.multiScreenCount = 2;
                ctx.groupIndex = 0;
                ChannelContext settings = ctx.getPlaybackSettingsFor(0);
                if (settings != null) {
                    settings.channel = ctx.currentChannel;
                    settings.durationMs = ctx.getResolvedDuration();
                    // startMs is the current channel's endTime, or the active playlist id when
                    // there is no channel. A channel whose endTime is -1 also falls back to the
                    // playlist id on the next line.
                    long startMs = ctx.currentChannel != null ? ctx.currentChannel.endTime : ctx.getActivePlaylistId();
                    if (startMs == -1) startMs = ctx.getActivePlaylistId();
                    settings.startMs = startMs;
                    // savedPosition is kept equal to slot 0's startMs.
                    ctx.savedPosition = startMs;
                }
                if (ctx.playerView != null) {
                    // The player view's previous resize mode is stored in ctx.resizeMode before it
                    // is forced to RESIZE_MODE_FIT.
                    ctx.resizeMode = ctx.playerView.getResizeMode();
                    ctx.playerView.setResizeMode(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    ctx.playerView.hideController();
                    ctx.playerView.setUseController(false);
                }
                ctx.hideOverlays();
                if (ctx.controlsLayer != null) ctx.controlsLayer.setVisibility(View.GONE);
                ctx.updateControlsVisibility();
                // Only slots 1 to 3 have their previews hidden; slot 0 keeps the main channel.
                ctx.hidePreview(ctx.getPlaybackSettingsFor(1), false);
                ctx.hidePreview(ctx.getPlaybackSettingsFor(2), false);
                ctx.hidePreview(ctx.getPlaybackSettingsFor(3), false);
                // The panel, focus and multi-screen flag are enabled first. The slots are then
                // reset, and only after that is the session started.
                ctx.setPanelVisible(true);
                ctx.setFocusEnabled(true);
                ctx.setMultiScreenEnabled(true);
                ctx.resetMultiScreenSlots();
                ctx.startMultiScreenSession();
                if (ctx.multiTile1 != null) ctx.multiTile1.requestFocus();
                android.util.Log.d("VideoPlayerActivity_TV", "Multi-screen: mode activÃ©");
            }
        } else {
            // Historique des chaînes
            VideoPlayerActivity_TV ctx = playerActivity;
            // The history banner opens only while bannerShown is false, and bannerView must exist.
            // Setting the flag below makes repeated grants do nothing.
            if (ctx.bannerView != null && !ctx.bannerShown) {
                // The history repository is fetched lazily, once, and then cached on the activity.
                if (ctx.channelRepository == null) {
                    ctx.channelRepository = ChannelHistoryManager.getInstance(ctx);
                }
                ctx.bannerShown = true;
                ctx.playerView.hideController();
                ctx.playerView.setUseController(false);
                // The Handler is bound to the main looper, so PlayerUiTask mode 0 runs on the UI
                // thread about 100 ms later, whichever thread delivered the grant.
                new Handler(Looper.getMainLooper()).postDelayed(new PlayerUiTask(this, 0), 100);
            }
        }
    }

    @Override
    public final void onAccessDenied() {
        // A denial gives no UI feedback; only the log message differs by mode.
        if (mode == 0) {
            android.util.Log.d("VideoPlayerActivity_TV", "AccÃ¨s au multi-Ã©crans refusÃ© - utilisateur non premium");
        } else {
            android.util.Log.d("VideoPlayerActivity_TV", "AccÃ¨s Ã\u00a0 l'historique des chaÃ®nes refusÃ© - utilisateur non premium");
        }
    }
}
