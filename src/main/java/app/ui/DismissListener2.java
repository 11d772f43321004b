/*
 * Dismiss listener whose mode decides what the target is and what happens when the dialog closes.
 * Mode 0 resumes a film-details summary scroll, mode 1 drops the films screen's dialog reference,
 * mode 2 releases a waiting playlist load task, mode 3 refreshes a fragment and may restore its
 * focus, and other modes run the target. Each mode casts the target to the type it expects, so a
 * mismatched target throws ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;

public final class DismissListener2 implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int mode;

    public DismissListener2(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (mode) {
            case 0 -> {
                FilmDetailsActivity activity = (FilmDetailsActivity) target;
                View summaryView = activity.summaryView;
                if (summaryView != null && summaryView.getVisibility() == View.VISIBLE) {
                    // The synopsis dialog paused the summary's auto-scroll; it resumes from where
                    // it stopped.
                    activity.summaryView.resumeScroll();
                }
                // The paused-for-dialog flag is cleared whether or not the summary was showing.
                activity.autoScrollEnabled = false;
            }
            case 1 -> {
                FilmsActivity activity = (FilmsActivity) target;
                activity.alertDialog = null;
            }
            case 2 -> {
                PlaylistLoadTask task = (PlaylistLoadTask) target;
                // Counting down lets any thread waiting on contentLatch continue once the dialog
                // is gone.
                task.contentLatch.countDown();
            }
            case 3 -> {
                MyWaveFragment fragment = (MyWaveFragment) target;
                fragment.applyPendingUpdate();
                // The focus task is posted only if the fragment has not already restored its
                // resume focus and is still attached.
                if (!fragment.resumeFocus && fragment.isAdded()) {
                    fragment.mainHandler.post(new UiTask(fragment, null, 19));
                }
            }
            default -> {
                androidx.media3.exoplayer.audio.i_2 runnable = (androidx.media3.exoplayer.audio.i_2) target;
                runnable.run();
            }
        }
    }
}
