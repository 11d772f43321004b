/*
 * Runs one of four EPG fragment jobs, chosen by action. Action 0 focuses the current group once.
 * Action 1 is a grid tick that reposts itself every 10 s on dismissHandler. Action 2 polls on
 * delayHandler until nothing holds it back, then clears the buffered state. The default job
 * refreshes the detail progress and the grid cards, then reposts itself every minute on uiHandler.
 * Each loop runs until its guard stops the repost.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgFragment;

import kotlin.ranges.RangesKt;

public final class EpgRefreshTask2 implements Runnable {
    public final int action;

    public final EpgFragment fragment;

    public EpgRefreshTask2(EpgFragment epgFragment, int n) {
        this.action = n;
        this.fragment = epgFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                EpgFragment epgFragment = this.fragment;
                // No focus is requested when the fragment is no longer added or has been detached.
                if (!epgFragment.isAdded() || epgFragment.isDetached()) {
                    return;
                }
                epgFragment.focusCurrentGroup();
                return;
            }
            case 1: {
                EpgFragment epgFragment = this.fragment;
                // Once isStarted is false this loop ends, because the task is not posted again.
                if (!epgFragment.isStarted) {
                    return;
                }
                if (epgFragment.viewMode == ViewMode.GRID) {
                    epgFragment.onGridTick();
                }
                if (epgFragment.viewMode == ViewMode.GRID && epgFragment.isAdded()) {
                    // favoritesGroupId is subtracted from wall-clock time, so here it is read as a
                    // millisecond timestamp. Past guideWindowMillis, the grid programmes are
                    // reloaded unless focus is being restored; otherwise only isGridMode is set.
                    long elapsed = System.currentTimeMillis() - epgFragment.favoritesGroupId;
                    if (!epgFragment.focusRestoring && elapsed > epgFragment.guideWindowMillis) {
                        epgFragment.refreshGridPrograms();
                    } else {
                        epgFragment.isGridMode = true;
                    }
                }
                // Checked again after the grid work, so a fragment that was stopped meanwhile is
                // not rescheduled.
                if (!epgFragment.isStarted) {
                    return;
                }
                // Both branches repost in 10 s; the branch only decides whether lastRefreshMillis
                // is stamped now. For example, a stamp from 30 s ago is kept, while a stamp of 0
                // or one older than 60 s is replaced with the current time.
                if (epgFragment.lastRefreshMillis != 0L && System.currentTimeMillis() - epgFragment.lastRefreshMillis < 60000L) {
                    epgFragment.dismissHandler.postDelayed(this, 10000L);
                    return;
                }
                epgFragment.lastRefreshMillis = System.currentTimeMillis();
                epgFragment.dismissHandler.postDelayed(this, 10000L);
                return;
            }
            case 2: {
                long now = SystemClock.uptimeMillis();
                EpgFragment epgFragment = this.fragment;
                // Polling continues only while auto focus is on and one of these holds: the buffer
                // start is still ahead, the suppress window is active, retries are pending, or the
                // fragment is busy.
                if (epgFragment.autoFocusEnabled && (now < epgFragment.bufferStartMillis || epgFragment.isWithinSuppressWindow() || epgFragment.retryCount > 0 || epgFragment.busy)) {
                    long startMillis = epgFragment.bufferStartMillis;
                    // The time left until bufferStartMillis is clamped to 80–220 ms. For example,
                    // 500 ms left gives 220, 150 gives 150 and 50 gives 80. A start that has
                    // passed gives 80.
                    long delay = startMillis > now ? RangesKt.coerceAtLeast(RangesKt.coerceAtMost(startMillis - now, 220L), 80L) : 80L;
                    epgFragment.delayHandler.postDelayed(this, delay);
                } else {
                    // When nothing holds the poll back, the repository and buffer start are reset,
                    // static menu focus is switched off and the task is not reposted.
                    epgFragment.epgRepository = null;
                    epgFragment.bufferStartMillis = 0L;
                    epgFragment.setStaticMenuFocusable(false);
                }
                return;
            }
            default: {
                EpgFragment epgFragment = this.fragment;
                ProgramEntry programEntry = epgFragment.channelSelectionListener;
                // Each view is looked up again on every run because getView() can be null; any
                // view that cannot be found is passed on as null.
                if (programEntry != null) {
                    View view = epgFragment.getView();
                    ProgressBar progressBar = view != null ? (ProgressBar) view.findViewById(R.id.programguide_detail_progress) : null;
                    View root = epgFragment.getView();
                    View progressContainer = root != null ? root.findViewById(R.id.programguide_detail_progress_container) : null;
                    View textRoot = epgFragment.getView();
                    TextView textView = textRoot != null ? (TextView) textRoot.findViewById(R.id.programguide_detail_progress_text) : null;
                    epgFragment.updateProgressDisplay(programEntry, progressBar, progressContainer, textView);
                }
                // The grid's cards are read again (their programmes on air), while the grid shows.
                epgFragment.showChannelsInGrid();
                // This branch has no stop condition, so the task repeats every 60 s for as long as
                // it stays posted.
                epgFragment.uiHandler.postDelayed(this, 60000L);
            }
        }
    }
}
