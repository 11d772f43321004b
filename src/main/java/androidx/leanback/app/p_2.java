/*
 * Runs periodic UI and playback jobs on Android Handlers, choosing the job from an integer tag.
 * Tag 8 polls an ExoPlayer through a PlaybackMonitor's shared state fields and nudges the video
 * renderer or restarts the stream when position, rendered frames or buffering stop advancing. Tags
 * 27 and 28 move an EPG time indicator and refresh one channel-list row. Any other tag rotates a
 * fragment's hero item. Tags 8, 27 and 28 repost this same instance to a Handler, so one object
 * drives each loop, and the polling job stops once the monitor is no longer active.
 */
package androidx.leanback.app;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.MyWaveFragment;

import app.ui.PlaybackHelper;
import app.ui.ChannelAdapter;
import app.support2.LoadRequest;
import playback.PlaybackMonitor;

import java.util.concurrent.TimeUnit;

/**
 * One Runnable for several unrelated jobs: the tag in a picks the branch in run(), and b holds that
 * branch's target, whose type depends entirely on a. A tag paired with the wrong target type fails
 * with ClassCastException.
 * Library tags (leanback details/picker/progress internals, LiveData posting, AppIntro and
 * ViewPager2 internals, gRPC/OkHttp transport tasks, Glide, MotionLayout, bottom-sheet state,
 * messenger client registry: 0-7, 9-26) dropped: no project caller.
 */
public final class p_2 implements Runnable {
    public final int a;
    public final Object b;

    /**
     * Takes the target first and the tag second; the tag never changes, so a reposted instance
     * always repeats the same job.
     */
    public p_2(Object b, int a) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 8:
                PlaybackMonitor playbackMonitor = (PlaybackMonitor) this.b;
                // An inactive monitor ends the loop here: nothing reposts this Runnable, so
                // stopping only needs active cleared before the next tick.
                if (playbackMonitor.active) {
                    final PlaybackHelper playbackHelper = playbackMonitor.helper;
                    final ExoPlayer exoPlayer = playbackHelper.videoPlayer.player;
                    final long intervalMs = playbackMonitor.intervalMs;
                    final Handler handler = playbackMonitor.handler;
                    // With no player yet, the monitor keeps polling at the same interval without
                    // touching any stall state, and the player is read again on each tick.
                    if (exoPlayer == null) {
                        if (playbackMonitor.active) {
                            handler.postDelayed(this, intervalMs);
                            break;
                        }
                    } else {
                        try {
                            final long elapsedRealtime = SystemClock.elapsedRealtime();
                            final int playbackState = exoPlayer.getPlaybackState();
                            final boolean playWhenReady = exoPlayer.getPlayWhenReady();
                            final boolean live = playbackHelper.isLiveStream();
                            final boolean suppressed = exoPlayer.getPlaybackSuppressionReason() != 0;
                            final boolean isDirectLink = playbackHelper.videoPlayer.isDirectLink;
                            // Direct-link streams use their own stall and buffering thresholds,
                            // read on every tick, so changes to the monitor's fields apply from
                            // the next poll.
                            final long positionStallMs = isDirectLink ? playbackMonitor.directLinkPositionStallMs : playbackMonitor.positionStallMs;
                            final long bufferingTimeoutMs = isDirectLink ? playbackMonitor.directLinkBufferingTimeoutMs : playbackMonitor.bufferingTimeoutMs;
                            final DecoderCounters videoDecoderCounters = exoPlayer.getVideoDecoderCounters();
                            if (videoDecoderCounters != null) {
                                // ensureUpdated is called before the counter is read, so the
                                // rendered-frame count reflects the decoder's latest output.
                                videoDecoderCounters.ensureUpdated();
                            }
                            final long renderedOutputBufferCount;
                            if (videoDecoderCounters != null) {
                                renderedOutputBufferCount = videoDecoderCounters.renderedOutputBufferCount;
                            }
                            else {
                                // -1 marks that no video decoder counters exist; later checks
                                // require a non-negative count, so render-stall detection is
                                // skipped in that case.
                                renderedOutputBufferCount = -1L;
                            }
                            // While paused or suppressed, nothing counts as a stall: every
                            // baseline moves to now, so resuming starts a fresh window. The break
                            // still runs the finally block, so the next poll is posted.
                            if (!playWhenReady || suppressed) {
                                playbackMonitor.bufferingStartTime = -9223372036854775807L;
                                playbackMonitor.lastProgressTime = elapsedRealtime;
                                playbackMonitor.lastPositionMs = exoPlayer.getCurrentPosition();
                                playbackMonitor.renderStallStartTime = 0L;
                                playbackMonitor.lastRenderedFrames = renderedOutputBufferCount;
                                playbackMonitor.nudgeCount = 0;
                                break;
                            }
                            if (playbackState == Player.STATE_READY) {
                                final long currentPosition = exoPlayer.getCurrentPosition();
                                final long bufferedPosition = exoPlayer.getBufferedPosition();
                                // An unset buffered position counts as nothing buffered. For
                                // example, position 10000 ms and buffered 11200 ms give 1200 ms
                                // ahead, which is under the 1500 ms threshold below.
                                final long bufferedAheadMs = (bufferedPosition == -9223372036854775807L) ? 0L : (bufferedPosition - currentPosition);
                                final long lastRendered = playbackMonitor.lastRenderedFrames;
                                // A rendered count lower than the previous reading means the
                                // decoder counters restarted (for example 5000, then 20). Without
                                // resetting the baselines, the growth test below would treat new
                                // frames as no progress until the count passed the old value.
                                if (renderedOutputBufferCount >= 0L && lastRendered >= 0L && renderedOutputBufferCount < lastRendered) {
                                    Log.d("VideoStallDiag", "VideoStall: decoder counter reset detected (renderedFrames=" + renderedOutputBufferCount + " < lastRendered=" + lastRendered + "); reset stall tracking");
                                    playbackMonitor.lastRenderedFrames = renderedOutputBufferCount;
                                    playbackMonitor.renderStallStartTime = 0L;
                                    playbackMonitor.lastNudgeTime = 0L;
                                    playbackMonitor.lastPositionMs = currentPosition;
                                    playbackMonitor.lastProgressTime = elapsedRealtime;
                                    playbackMonitor.nudgeCount = 0;
                                }
                                final long lastPosition = playbackMonitor.lastPositionMs;
                                // Frame-render stalls are checked while the position advances, position stalls while it does not.
                                if (lastPosition == -9223372036854775807L || currentPosition > lastPosition + 500L) {
                                    playbackMonitor.lastPositionMs = currentPosition;
                                    playbackMonitor.lastProgressTime = elapsedRealtime;
                                    // Frames rendered since the last tick clear the render-stall
                                    // timer and the nudge count.
                                    if (renderedOutputBufferCount > playbackMonitor.lastRenderedFrames) {
                                        playbackMonitor.lastRenderedFrames = renderedOutputBufferCount;
                                        playbackMonitor.renderStallStartTime = 0L;
                                        playbackMonitor.nudgeCount = 0;
                                    }
                                    else if (renderedOutputBufferCount >= 0L) {
                                        final long stallStart = playbackMonitor.renderStallStartTime;
                                        if (stallStart == 0L) {
                                            playbackMonitor.renderStallStartTime = elapsedRealtime;
                                        }
                                        else if (elapsedRealtime - stallStart > playbackMonitor.renderStallMs && elapsedRealtime - playbackMonitor.lastNudgeTime > playbackMonitor.nudgeCooldownMs) {
                                            Log.w("VideoStallDiag", "VideoStall: detected state=READY pos=" + currentPosition + " bufferedAheadMs=" + bufferedAheadMs + " renderedFrames=" + renderedOutputBufferCount + " lastRendered=" + playbackMonitor.lastRenderedFrames + " stallMs=" + (elapsedRealtime - stallStart) + " playWhenReady=" + playWhenReady + " suppressed=" + suppressed + " hls=" + isDirectLink);
                                            final boolean nudgeVideoRenderer = playbackHelper.videoPlayer.nudgeVideoRenderer();
                                            if (nudgeVideoRenderer) {
                                                Log.w("PlaybackHealthMonitor", "Playback health: nudge surface/video renderer after stall");
                                                // Only successful nudges count toward the restart
                                                // threshold.
                                                ++playbackMonitor.nudgeCount;
                                            }
                                            else {
                                                Log.w("PlaybackHealthMonitor", "Playback health: nudge skipped (no surface/player)");
                                            }
                                            Log.w("VideoStallDiag", "VideoStall: nudge result=" + nudgeVideoRenderer + " pos=" + currentPosition + " bufferedAheadMs=" + bufferedAheadMs);
                                            playbackMonitor.lastNudgeTime = elapsedRealtime;
                                            // Restarting the stall timer at now means another full
                                            // renderStallMs must pass before the next nudge, even
                                            // while frames stay frozen.
                                            playbackMonitor.renderStallStartTime = elapsedRealtime;
                                            playbackMonitor.lastRenderedFrames = renderedOutputBufferCount;
                                            // On live streams, the second successful nudge
                                            // escalates to a stream restart. Clearing the count
                                            // and buffering start afterwards makes the next
                                            // escalation start again from zero nudges.
                                            if (live && playbackMonitor.nudgeCount >= 2) {
                                                Log.w("PlaybackHealthMonitor", "Playback health: persistent video stall after " + playbackMonitor.nudgeCount + " nudges, forcing stream restart");
                                                playbackHelper.getClass();
                                                playbackHelper.videoPlayer.restartStalledStream("video-render-stall");
                                                playbackMonitor.nudgeCount = 0;
                                                playbackMonitor.lastProgressTime = elapsedRealtime;
                                                playbackMonitor.bufferingStartTime = -9223372036854775807L;
                                            }
                                        }
                                    }
                                }
                                else if (bufferedAheadMs > 1500L) {
                                    playbackMonitor.lastProgressTime = elapsedRealtime;
                                }
                                else if (live && playbackMonitor.lastProgressTime != -9223372036854775807L && elapsedRealtime - playbackMonitor.lastProgressTime > positionStallMs) {
                                    Log.w("VideoStallDiag", "VideoStall: position-stall state=READY pos=" + currentPosition + " bufferedAheadMs=" + bufferedAheadMs + " stallMs=" + (elapsedRealtime - playbackMonitor.lastProgressTime) + " hls=" + isDirectLink);
                                    if (isDirectLink) {
                                        playbackHelper.getClass();
                                        if (!playbackHelper.videoPlayer.getSettingsHelper().handle(playbackHelper.videoPlayer, "position-stall")) {
                                            playbackHelper.getClass();
                                            playbackHelper.videoPlayer.restartStalledStream("position-stall");
                                        }
                                    }
                                    else {
                                        playbackHelper.getClass();
                                        playbackHelper.videoPlayer.restartStalledStream("position-stall");
                                    }
                                    // Resetting the progress clock spaces repeated restarts at
                                    // least positionStallMs apart.
                                    playbackMonitor.lastProgressTime = elapsedRealtime;
                                }
                                // Being READY ends any buffering episode, so a later BUFFERING
                                // state starts a new timeout window.
                                playbackMonitor.bufferingStartTime = -9223372036854775807L;
                            }
                            else if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
                                // nudgeCount is cleared in every state other than READY, so render
                                // nudges only accumulate over an unbroken run of playing READY
                                // ticks.
                                playbackMonitor.nudgeCount = 0;
                                final long bufferingStart = playbackMonitor.bufferingStartTime;
                                // The first buffering tick records the start, and later ticks
                                // measure the timeout from it. With a 10000 ms timeout and a start
                                // at 50000, the first tick after 60000 triggers.
                                if (bufferingStart == -9223372036854775807L) {
                                    playbackMonitor.bufferingStartTime = elapsedRealtime;
                                }
                                else if (live && elapsedRealtime - bufferingStart > bufferingTimeoutMs) {
                                    Log.w("VideoStallDiag", "VideoStall: buffering-timeout state=BUFFERING pos=" + exoPlayer.getCurrentPosition() + " bufferedAheadMs=" + (exoPlayer.getBufferedPosition() - exoPlayer.getCurrentPosition()) + " stallMs=" + (elapsedRealtime - playbackMonitor.bufferingStartTime) + " hls=" + isDirectLink);
                                    if (isDirectLink) {
                                        playbackHelper.getClass();
                                        if (!playbackHelper.videoPlayer.getSettingsHelper().handle(playbackHelper.videoPlayer, "buffering-timeout")) {
                                            playbackHelper.getClass();
                                            playbackHelper.videoPlayer.restartStalledStream("buffering-timeout");
                                        }
                                    }
                                    else {
                                        playbackHelper.getClass();
                                        playbackHelper.videoPlayer.restartStalledStream("buffering-timeout");
                                    }
                                    // The start moves to now instead of being cleared, so a stream
                                    // that keeps buffering is restarted again only after another
                                    // full timeout.
                                    playbackMonitor.bufferingStartTime = elapsedRealtime;
                                }
                            }
                            else if (playbackState == Player.STATE_ENDED && playWhenReady && live && isDirectLink) {
                                playbackMonitor.nudgeCount = 0;
                                Log.w("VideoStallDiag", "VideoStall: ended-monitor state=ENDED pos=" + exoPlayer.getCurrentPosition());
                                playbackHelper.getClass();
                                if (!playbackHelper.videoPlayer.getSettingsHelper().handle(playbackHelper.videoPlayer, "ended-monitor")) {
                                    playbackHelper.getClass();
                                    playbackHelper.videoPlayer.restartStalledStream("ended-monitor");
                                }
                            }
                            else {
                                playbackMonitor.nudgeCount = 0;
                            }
                        }
                        catch (Exception ex) {
                            Log.w("PlaybackHealthMonitor", "Playback health monitor error", (Throwable) ex);
                        }
                        finally {
                            // Reposting in finally covers every path through the try, including
                            // the early break for paused playback; active is checked again so a
                            // stop made during the tick takes effect.
                            if (playbackMonitor.active) {
                                handler.postDelayed(this, intervalMs);
                            }
                        }
                        break;
                    }
                    break;
                }
                break;
            case 27:
                this.e();
                break;
            case 28:
                this.f();
                break;
            default:
                MyWaveFragment waveFragment = (MyWaveFragment) this.b;
                // Rotation needs the setting on, at least two items and no pause. Otherwise this
                // run neither rotates nor calls scheduleAutoAdvance.
                if (waveFragment.settings.autoRotateHero && waveFragment.items.size() > 1 && !waveFragment.autoAdvancePaused) {
                    // The index wraps around the list: with 3 items, index 2 becomes (2+1)%3 = 0.
                    waveFragment.loadCount = (waveFragment.loadCount + 1) % waveFragment.items.size();
                    waveFragment.bindHero((LoadRequest) waveFragment.items.get(waveFragment.loadCount), true);
                    waveFragment.scheduleAutoAdvance();
                    break;
                }
                break;
        }
    }

    /**
     * Shifts the EPG current-time indicator by adding 7 pixels to its left margin, then reposts
     * itself one minute later. The repost happens even when the view is not found, so the loop
     * keeps running.
     */
    private final void e() {
        EPGGuideActivity epgGuideActivity = (EPGGuideActivity) b;
        View findViewById = epgGuideActivity.findViewById(R.id.currentTimeIndicator);
        if (findViewById != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById.getLayoutParams();
            layoutParams.leftMargin += 7;
            findViewById.setLayoutParams(layoutParams);
        }
        epgGuideActivity.handler.postDelayed(this, TimeUnit.MINUTES.toMillis(1L));
    }

    /**
     * Asks the adapter to rebind only the current row with the PROGRESS_CHANGED payload, so the
     * row gets a partial bind rather than a full one. An index of -1 means no current row, which
     * skips the notify but still reposts after 30 seconds.
     */
    private final void f() {
        ChannelAdapter channelAdapter = (ChannelAdapter) b;
        int findCurrentIndex = channelAdapter.findCurrentIndex();
        if (findCurrentIndex != -1) {
            channelAdapter.notifyItemChanged(findCurrentIndex, "PROGRESS_CHANGED");
        }
        channelAdapter.handler.postDelayed(this, 30000L);
    }
}
