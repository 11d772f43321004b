package androidx.leanback.app;

import channel.TransportListener;

import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.leanback.widget.picker.DatePicker;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import channel.ConnectionTransport;
import channel.SubchannelHolder;
import channel.ChannelState;
import channel.RetryScheduler;
import channel.StreamRequest;
import channel.ClosingTask;
import channel.ChannelHandle;
import channel.SubchannelOwner;
import channel.InternalSubchannel;
import channel.ManagedTransport;
import channel.TransportLoader;
import channel.ChannelOwner;
import channel.ChannelWrapper;
import channel.ReadyListener;
import channel.BackoffTracker;

import app.mediator.Status;
import app.mediator.ManagedChannelImpl;

import com.apollogroup.tvplayer.R;
import com.github.appintro.internal.AppIntroViewPager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.MyWaveFragment;

import app.ui.PlaybackHelper;
import app.ui.ChannelAdapter;
import app.support2.LoadRequest;
import playback.PlaybackMonitor;
import picker.PickerCell;
import stream.BufferedSink;
import stream.SinkBuffer;
import connection.SocketStreamHolder;
import connection.ConnectionManager;
import sheet.SheetController;
import drag.SheetBehaviorState;
import messaging.ClientRegistry;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * One Runnable for many unrelated jobs: the tag in a picks the branch in run(), and b holds that
 * branch's target, whose type depends entirely on a. A tag paired with the wrong target type fails
 * with ClassCastException.
 */
public final class p_2 implements Runnable {
    public final int a;
    public final Object b;

    public p_2(Object b, int a) {
        this.a = a;
        this.b = b;
    }

    /**
     * Tag 1 keeps the fragment only through a WeakReference, so the pending post never keeps a
     * destroyed fragment alive. The fragment's view must already exist, or getView() is null here.
     */
    public p_2(DetailsSupportFragment fragment) {
        this.a = 1;
        this.b = new WeakReference<>(fragment);
        fragment.getView().postDelayed(this, 200L);
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ((DetailsSupportFragment) this.b).Q.w(true);
                break;
            case 1:
                // The fragment may have been collected during the 200 ms delay; if so, nothing
                // happens.
                DetailsSupportFragment fragment = (DetailsSupportFragment) ((WeakReference) this.b).get();
                if (fragment != null) {
                    fragment.w.z(fragment.K);
                    break;
                }
                break;
            case 2:
                f0_2 listener = (f0_2) this.b;
                // Adds the spinner at most once: only while c is still null and b, e and f allow
                // it. -2 is WRAP_CONTENT and 17 centers it in the frame.
                if (listener.e && listener.b != null && listener.f && listener.c == null) {
                    listener.c = new ProgressBar(listener.b.getContext(), null, 16842874);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                    layoutParams.gravity = 17;
                    listener.b.addView(listener.c, layoutParams);
                    break;
                }
                break;
            case 3:
                ((androidx.leanback.widget.b0_2) this.b).E0();
                break;
            case 4:
                Object pendingValue;
                // Takes the pending value and puts the sentinel k back under the lock, then
                // delivers it outside the lock. A value set later while k(...) runs is kept for
                // the next run.
                synchronized (((androidx.lifecycle.MutableLiveData) this.b).a) {
                    pendingValue = ((androidx.lifecycle.MutableLiveData) this.b).f;
                    ((androidx.lifecycle.MutableLiveData) this.b).f = androidx.lifecycle.MutableLiveData.k;
                }
                ((androidx.lifecycle.MutableLiveData) this.b).k(pendingValue);
                break;
            case 5:
                ((AppIntroViewPager) this.b).setScrollState(0);
                AppIntroViewPager appIntroViewPager = (AppIntroViewPager) this.b;
                appIntroViewPager.populate();
                break;
            case 6:
                androidx.viewpager2.adapter.d_2 adapter = (androidx.viewpager2.adapter.d_2) this.b;
                adapter.k = false;
                adapter.h();
                break;
            case 7:
                // Columns are walked from index 2 down to 0. atMin and atMax stay true only while
                // every column handled so far equals the lower or upper bound date (B or C). Only
                // then is the next column limited by that bound; otherwise it gets the calendar's
                // full range for its field.
                boolean atMax = true;
                boolean atMin = true;
                for (int i = 2; i >= 0; i--) {
                    int columnIndex = ((DatePicker) this.b).x;
                    if (i == 1) {
                        columnIndex = ((DatePicker) this.b).w;
                    } else if (i == 2) {
                        columnIndex = ((DatePicker) this.b).y;
                    }
                    // A negative index means the column is not shown, so it is skipped.
                    if (columnIndex >= 0) {
                        int field = DatePicker.F[i];
                        PickerCell pickerCell = ((DatePicker) this.b).c == null ? null : (PickerCell) ((DatePicker) this.b).c.get(columnIndex);
                        int newMin = atMin ? ((DatePicker) this.b).B.get(field) : ((DatePicker) this.b).D.getActualMinimum(field);
                        boolean minChanged = newMin != pickerCell.minValue;
                        if (minChanged) {
                            pickerCell.minValue = newMin;
                        }
                        int newMax = atMax ? ((DatePicker) this.b).C.get(field) : ((DatePicker) this.b).D.getActualMaximum(field);
                        boolean maxChanged = newMax != pickerCell.maxValue;
                        if (maxChanged) {
                            pickerCell.maxValue = newMax;
                        }
                        // Computed from the old atMin, before atMin is replaced, so the current
                        // column's test uses the state of the columns above it.
                        boolean nextAtMin = atMin & (((DatePicker) this.b).D.get(field) == ((DatePicker) this.b).B.get(field));
                        atMax &= ((DatePicker) this.b).D.get(field) == ((DatePicker) this.b).C.get(field);
                        // The column is rebuilt only when a limit actually moved; the current
                        // value is always pushed.
                        if (minChanged | maxChanged) {
                            ((DatePicker) this.b).b(columnIndex, pickerCell);
                        }
                        ((DatePicker) this.b).c(columnIndex, ((DatePicker) this.b).D.get(field));
                        atMin = nextAtMin;
                    }
                }
                break;
            case 8:
                PlaybackMonitor playbackMonitor = (PlaybackMonitor) this.b;
                // Health poll. It reposts itself every intervalMs only while active; clearing
                // active ends the loop after the current tick.
                if (playbackMonitor.active) {
                    final PlaybackHelper playbackHelper = playbackMonitor.helper;
                    final ExoPlayer exoPlayer = playbackHelper.videoPlayer.player;
                    final long intervalMs = playbackMonitor.intervalMs;
                    final Handler handler = playbackMonitor.handler;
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
                            // Direct links use their own stall and buffering limits.
                            final boolean suppressed = exoPlayer.getPlaybackSuppressionReason() != 0;
                            final boolean isDirectLink = playbackHelper.videoPlayer.isDirectLink;
                            final long positionStallMs = isDirectLink ? playbackMonitor.directLinkPositionStallMs : playbackMonitor.positionStallMs;
                            final long bufferingTimeoutMs = isDirectLink ? playbackMonitor.directLinkBufferingTimeoutMs : playbackMonitor.bufferingTimeoutMs;
                            final DecoderCounters videoDecoderCounters = exoPlayer.getVideoDecoderCounters();
                            if (videoDecoderCounters != null) {
                                videoDecoderCounters.ensureUpdated();
                            }
                            final long renderedOutputBufferCount;
                            if (videoDecoderCounters != null) {
                                renderedOutputBufferCount = videoDecoderCounters.renderedOutputBufferCount;
                            }
                            else {
                                // -1 means no decoder counters. It keeps the frame-render check
                                // below off, because that check needs a count of 0 or more.
                                renderedOutputBufferCount = -1L;
                            }
                            // While paused or suppressed, every baseline is reset, so time spent
                            // paused is never counted as a stall. The break still runs the finally
                            // block, so polling continues.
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
                                // The unset buffered position counts as nothing buffered ahead.
                                final long bufferedAheadMs = (bufferedPosition == -9223372036854775807L) ? 0L : (bufferedPosition - currentPosition);
                                final long lastRendered = playbackMonitor.lastRenderedFrames;
                                // The rendered count went backwards, which means the decoder
                                // counters were recreated. Stall tracking is rebuilt from this
                                // point instead of comparing against the old count.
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
                                    // The position advances but no new frames are rendered. The
                                    // first such tick only records the start time.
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
                                                ++playbackMonitor.nudgeCount;
                                            }
                                            else {
                                                Log.w("PlaybackHealthMonitor", "Playback health: nudge skipped (no surface/player)");
                                            }
                                            Log.w("VideoStallDiag", "VideoStall: nudge result=" + nudgeVideoRenderer + " pos=" + currentPosition + " bufferedAheadMs=" + bufferedAheadMs);
                                            playbackMonitor.lastNudgeTime = elapsedRealtime;
                                            // The stall start is reset to now, so the next nudge
                                            // needs another full renderStallMs.
                                            playbackMonitor.renderStallStartTime = elapsedRealtime;
                                            playbackMonitor.lastRenderedFrames = renderedOutputBufferCount;
                                            // Only successful nudges are counted. A live stream is
                                            // restarted after two of them without new frames in
                                            // between.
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
                                    // Moves the progress mark to now, so another restart waits a
                                    // full positionStallMs.
                                    playbackMonitor.lastProgressTime = elapsedRealtime;
                                }
                                // Reaching READY always clears the buffering timer.
                                playbackMonitor.bufferingStartTime = -9223372036854775807L;
                            }
                            else if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
                                playbackMonitor.nudgeCount = 0;
                                final long bufferingStart = playbackMonitor.bufferingStartTime;
                                // The first buffering tick only starts the timer. After that, a
                                // live stream is handled once bufferingTimeoutMs has passed.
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
                                    // Restarts the timer, so repeated attempts are spaced at least
                                    // bufferingTimeoutMs apart.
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
                            if (playbackMonitor.active) {
                                handler.postDelayed(this, intervalMs);
                            }
                        }
                        break;
                    }
                    break;
                }
                break;
            case 9:
                ((ReadyListener) this.b).listener.onReady();
                break;
            case 10:
                ((ChannelHandle) this.b).transport.start();
                break;
            case 11:
                // The listener is read before its field is cleared. The transport then no longer
                // refers to the socket or the listener it is shutting down.
                final ManagedTransport managedTransport = (ManagedTransport) ((ChannelWrapper) this.b).transport;
                final TransportListener closingListener = managedTransport.listener;
                managedTransport.socket = null;
                managedTransport.listener = null;
                closingListener.shutdownWithStatus(Status.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"));
                break;
            case 12:
                ((InternalSubchannel) ((ChannelOwner) this.b).owner).startShutdown();
                break;
            case 13:
                final InternalSubchannel subchannel = ((SubchannelHolder) this.b).subchannel;
                // Any scheduled attempt is cancelled first. The loader restarts only when
                // shutdownRequested is set.
                subchannel.scheduler.cancel();
                if (subchannel.shutdownRequested) {
                    subchannel.transportLoader.start();
                    break;
                }
                break;
            case 14:
                final ManagedTransport transport = ((SubchannelOwner) this.b).transport;
                final Status shutdownStatus = InternalSubchannel.shutdownStatus;
                transport.getClass();
                transport.executor.execute(new ClosingTask(transport, shutdownStatus, 0));
                break;
            case 15:
                final RetryScheduler retryScheduler = (RetryScheduler) this.b;
                // Cleared before retry(), so the task now running is no longer recorded as
                // pending.
                retryScheduler.pendingTask = null;
                if (retryScheduler.backoff.shouldRetry()) {
                    retryScheduler.retry();
                    break;
                }
                break;
            case 16:
                ((ManagedChannelImpl) ((ChannelState) this.b).channel).exitIdleMode();
                break;
            case 17:
                // Activity is ignored once the transport has terminated.
                if (!((ConnectionTransport) this.b).terminated) {
                    ((ConnectionTransport) this.b).keepAlive.onActivity();
                    break;
                }
                break;
            case 18:
                final StreamRequest request = (StreamRequest) this.b;
                ((ConnectionTransport) request.owner.transport).handleResponse(request.response);
                break;
            case 19:
                ((TransportLoader) this.b).start();
                break;
            case 20:
                final com.bumptech.glide.RequestManager glideComponent = (com.bumptech.glide.RequestManager) this.b;
                glideComponent.c.e(glideComponent);
                break;
            case 21:
                this.a();
                break;
            case 22:
                final androidx.recyclerview.widget.i_2 backoffState = (androidx.recyclerview.widget.i_2) this.b;
                final long current = backoffState.b;
                // Doubles the value. Math.max keeps the old value if 2 * current overflows to a
                // negative number. For example, 100 becomes 200.
                final long max = Math.max(2L * current, current);
                final BackoffTracker tracker = (BackoffTracker) backoffState.c;
                // Applied only if no other thread changed the counter since b was read. If it was
                // changed, nothing happens and nothing is logged.
                if (tracker.counter.compareAndSet(current, max)) {
                    BackoffTracker.LOG.log(Level.WARNING, "Increased {0} to {1}", new Object[] { tracker.name, max });
                    break;
                }
                break;
            case 23:
                this.b();
                break;
            case 24:
                ((MotionLayout) this.b).I.a();
                break;
            case 25:
                this.c();
                break;
            case 26:
                this.d();
                break;
            case 27:
                this.e();
                break;
            case 28:
                this.f();
                break;
            default:
                MyWaveFragment waveFragment = (MyWaveFragment) this.b;
                // Needs at least two items. The index wraps around: with 3 items, index 2 advances
                // to 0. The next advance is scheduled only after the hero is bound.
                if (waveFragment.settings.autoAdvance && waveFragment.items.size() > 1 && !waveFragment.autoAdvancePaused) {
                    waveFragment.loadCount = (waveFragment.loadCount + 1) % waveFragment.items.size();
                    waveFragment.bindHero((LoadRequest) waveFragment.items.get(waveFragment.loadCount), true);
                    waveFragment.scheduleAutoAdvance();
                    break;
                }
                break;
        }
    }

    private final void b() {
        ((ConnectionManager) this.b).getClass();
        ((ConnectionManager) this.b).executor.execute(((ConnectionManager) this.b).shutdownTask);
        // terminationState is set to Integer.MAX_VALUE under the same lock that tryTerminate()
        // runs under.
        synchronized (((ConnectionManager) this.b).lock) {
            ((ConnectionManager) this.b).terminationState = Integer.MAX_VALUE;
            ((ConnectionManager) this.b).tryTerminate();
        }
        ((ConnectionManager) this.b).getClass();
    }

    private final void d() {
        SheetController sheetController = (SheetController) b;
        // The expanded flag is cleared before the sheet state is applied.
        sheetController.expanded = false;
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetController.sheet;
        SheetBehaviorState sheetBehaviorState = bottomSheetBehavior.P;
        // A hidden sheet gets the stored state through apply(...); otherwise L(...) is used only
        // when O is 2.
        if (sheetBehaviorState != null && sheetBehaviorState.isHidden()) {
            sheetController.apply(sheetController.sheetState);
        } else if (bottomSheetBehavior.O == 2) {
            bottomSheetBehavior.L(sheetController.sheetState);
        }
    }

    /**
     * Shutdown order: flush buffered bytes, close the sink, then close the socket. Each step has
     * its own try, so a failure is reported and the later steps still run.
     */
    private final void a() {
        SocketStreamHolder socketStreamHolder = (SocketStreamHolder) b;
        ConnectionManager connectionManager = socketStreamHolder.manager;
        try {
            BufferedSink bufferedSink = socketStreamHolder.sink;
            if (bufferedSink != null) {
                SinkBuffer sinkBuffer = socketStreamHolder.buffer;
                long size = sinkBuffer.size;
                // An empty buffer is not written.
                if (size > 0) {
                    bufferedSink.write(sinkBuffer, size);
                }
            }
        } catch (IOException e) {
            connectionManager.reportError(e);
        }
        try {
            BufferedSink bufferedSink = socketStreamHolder.sink;
            if (bufferedSink != null) {
                bufferedSink.close();
            }
        } catch (IOException e) {
            connectionManager.reportError(e);
        }
        try {
            Socket socket = socketStreamHolder.socket;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            connectionManager.reportError(e);
        }
    }

    private final void e() {
        EPGGuideActivity epgGuideActivity = (EPGGuideActivity) b;
        View findViewById = epgGuideActivity.findViewById(R.id.currentTimeIndicator);
        if (findViewById != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById.getLayoutParams();
            // Moves the current-time marker 7 px to the right once a minute.
            layoutParams.leftMargin += 7;
            findViewById.setLayoutParams(layoutParams);
        }
        // Reposts every minute even when the indicator view is missing.
        epgGuideActivity.handler.postDelayed(this, TimeUnit.MINUTES.toMillis(1L));
    }

    private final void f() {
        ChannelAdapter channelAdapter = (ChannelAdapter) b;
        int findCurrentIndex = channelAdapter.findCurrentIndex();
        if (findCurrentIndex != -1) {
            // The "PROGRESS_CHANGED" payload lets the adapter do a partial rebind of the current
            // row instead of a full rebind.
            channelAdapter.notifyItemChanged(findCurrentIndex, "PROGRESS_CHANGED");
        }
        // Refreshes every 30 seconds for as long as the handler keeps running it.
        channelAdapter.handler.postDelayed(this, 30000L);
    }

    private final void c() {
        ClientRegistry clientRegistry = (ClientRegistry) b;
        // Clients are keyed by their messenger's binder, so removal uses the same key.
        clientRegistry.state.clients.remove(((Messenger) clientRegistry.client.messenger).getBinder());
    }
}
