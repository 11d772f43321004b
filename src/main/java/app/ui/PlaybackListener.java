/*
 * Reacts to ExoPlayer events for the video activity. Once playback is ready, it restores
 * per-content frame-rate, subtitle track and subtitle offset settings. On both ready and track
 * changes, it reapplies track selection, refreshes resolution and info displays, resets
 * clockPosition and fetchInProgress, and reschedules the episode loader. It also posts delayed
 * follow-ups and checks for Dolby Vision. All state lives on the activity and its handler.
 */
package app.ui;

import android.os.Handler;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.text.OffsetTextRenderer;

import com.google.common.collect.UnmodifiableListIterator;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackListener implements Player.Listener {
    public final VideoPlayerActivity activity;

    public PlaybackListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // State 3 is Player.STATE_READY. Buffering, idle and ended states are ignored.
        if (3 != state) {
            return;
        }

        VideoPlayerActivity activity = this.activity;

        String contentId;
        // A positive filmId takes priority over episodeId. When neither is set, contentId stays
        // null and the per-content restores are skipped.
        if (activity.filmId > 0) {
            contentId = String.valueOf(activity.filmId);
        } else {
            contentId = activity.episodeId;
        }

        if (contentId != null) {
            activity.scheduleFrameRateDetection(contentId);
            VideoPlayerActivity.restoreSubtitleTrack(activity, contentId);

            // The stored offset is in milliseconds and is also kept in lastPositionMs. The
            // renderer takes microseconds, so 250 ms becomes 250,000 µs.
            long offsetMs = activity.lastPositionMs = activity.getSubtitleOffset(contentId);
            OffsetTextRenderer textRenderer = activity.textRenderer;
            if (textRenderer != null) {
                textRenderer.setSubtitleOffsetUs(offsetMs * 1000L);
            }
        }

        VideoPlayerActivity.applyTrackSelection(activity, activity.player.getCurrentTracks());
        activity.currentResolution = VideoPlayerActivity.hdrFormatName(activity.player.getVideoFormat());
        activity.updateInfoBar();
        activity.onVideoFormatDetected(activity.player.getVideoFormat());

        activity.clockPosition = 0;

        activity.fetchInProgress = false;

        Handler handler = activity.handler;
        // Removing the callback before posting keeps only one pending episodeLoader run. The ready
        // path waits 500 ms, and the tracks path waits 1200 ms.
        handler.removeCallbacks(activity.episodeLoader);
        handler.postDelayed(activity.episodeLoader, 500);

        activity.handler.postDelayed(new PlaybackDelayRunnable(this, 0), 200);

        final Handler h = activity.handler;
        if (h != null) h.postDelayed(new StateLogRunnable(activity, "state-ready", 4), 250);

	    // Check for Dolby Vision profile
	    VideoPlayerActivity.checkDolbyVision(activity);
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        VideoPlayerActivity activity = this.activity;
        try {
            Format unsupportedFormat;
            if (tracks != null) {
                UnmodifiableListIterator<Tracks.Group> iterator = tracks.getGroups().listIterator(0);
                boolean hasVideoTrack = false;
                boolean selectedSupported = false;
                boolean anySupported = false;
                boolean anySelected = false;
                Format selectedUnsupported = null;
                Format unselectedUnsupported = null;

                while (iterator.hasNext()) {
                    Tracks.Group group = iterator.next();
                    // Type 2 is C.TRACK_TYPE_VIDEO, so only video groups are examined.
                    if (group.getType() != 2) {
                        continue;
                    }

                    int trackIndex = 0;
                    while (trackIndex < group.length) {
                        boolean supported = group.isTrackSupported(trackIndex);
                        boolean selected = group.isTrackSelected(trackIndex);
                        if (supported) {
                            anySupported = true;
                        }
                        if (selected) {
                            anySelected = true;
                            if (supported) {
                                selectedSupported = true;
                            } else {
                                // Only the first unsupported format of each kind is kept, and
                                // later ones are ignored.
                                if (selectedUnsupported == null) {
                                    selectedUnsupported = group.getTrackFormat(trackIndex);
                                }
                            }
                        } else if (!supported && unselectedUnsupported == null) {
                            unselectedUnsupported = group.getTrackFormat(trackIndex);
                        }
                        ++trackIndex;
                        // This is set inside the loop, so a group with zero tracks does not count
                        // as having video.
                        hasVideoTrack = true;
                    }
                }

                // Report a video format only when no supported video track can play
                if (anySelected) {
                    // If a selected track is supported, nothing is reported. If selected tracks
                    // exist but none is supported, the first of them is reported. With nothing
                    // selected, the first unsupported track is reported, but only when no video
                    // track at all is supported.
                    unsupportedFormat = selectedSupported ? null : selectedUnsupported;
                } else if (hasVideoTrack && !anySupported) {
                    unsupportedFormat = unselectedUnsupported;
                } else {
                    unsupportedFormat = null;
                }
            } else {
                unsupportedFormat = null;
            }
            if (unsupportedFormat != null) {
                VideoPlayerActivity.handleUnsupportedVideo(activity, unsupportedFormat);
            }
        } catch (Exception ignored) {
        }
        VideoPlayerActivity.applyTrackSelection(activity, tracks);
        ExoPlayer player = activity.player;
        // The player may be null here, unlike in the ready path. A null format is passed on in
        // that case.
        activity.currentResolution = VideoPlayerActivity.hdrFormatName(player != null ? player.getVideoFormat() : null);
        activity.updateInfoBar();
        ExoPlayer currentPlayer = activity.player;
        activity.onVideoFormatDetected(currentPlayer != null ? currentPlayer.getVideoFormat() : null);
        activity.clockPosition = 0;
        activity.fetchInProgress = false;
        Handler handler = activity.handler;
        handler.removeCallbacks(activity.episodeLoader);
        handler.postDelayed(activity.episodeLoader, 1200);
        activity.updateInfoBar();
        activity.updateMediaInfo();
        // Check for Dolby Vision profile
        VideoPlayerActivity.checkDolbyVision(activity);
        activity.handler.postDelayed(new PlaybackDelayRunnable(this, 1), 150);
        final Handler h = activity.handler;
        if (h != null) h.postDelayed(new StateLogRunnable(activity, "tracks-changed", 4), 250);
    }

}
