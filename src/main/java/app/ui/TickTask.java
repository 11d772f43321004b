/*
 * Runnable for VideoPlayerActivity_TV whose mode picks a job. Modes 0, 2, 3 and 4 repost
 * themselves on a handler so they repeat; the others run once. Modes 0 and 2 update the clock on
 * each whole minute, mode 3 calls playChannel for the focused or selected channel every minute
 * while the activity is visible, and mode 4 calls periodicRefresh every 30 seconds. The rest hide
 * an overlay or notice, run a deferred action or apply the audio offset.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TickTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV activity;

    public TickTask(VideoPlayerActivity_TV videoPlayerActivityTV, int i) {
        this.mode = i;
        this.activity = videoPlayerActivityTV;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.mode) {
            case 0:
                int[] iArr = VideoPlayerActivity_TV.STATE_VALUES;
                videoPlayerActivity_TV.updateClock();
                // Delay to the next minute boundary. At 125000 ms, 125000 % 60000 = 5000, so it
                // waits 55000 ms; exactly on a boundary it waits a full 60000.
                videoPlayerActivity_TV.uiHandler.postDelayed(this, 60000L - System.currentTimeMillis() % 60000L);
                break;
            case 1:
                View view = videoPlayerActivity_TV.timeBar;
                // The overlay is hidden only when timeBar is absent or lacks focus, so it stays up
                // while timeBar holds focus.
                if (view == null || !view.hasFocus()) {
                    videoPlayerActivity_TV.setOverlayVisible(false);
                    break;
                }
                break;
            case 2:
                int[] iArr2 = VideoPlayerActivity_TV.STATE_VALUES;
                videoPlayerActivity_TV.updateClock();
                long now = System.currentTimeMillis();
                // The same next-minute delay, computed differently: 60000 * (125000 / 60000 + 1) -
                // 125000 = 180000 - 125000 = 55000 ms.
                videoPlayerActivity_TV.uiHandler.postDelayed(this, (60000 * ((now / 60000) + 1)) - now);
                break;
            case 3:
                if (videoPlayerActivity_TV.activityVisible && videoPlayerActivity_TV.channelAdapter != null) {
                    ChaineTVEntity chaineTVEntity;
                    // If categoryListView has focus, the channel comes from its focused row;
                    // otherwise it comes from the adapter's selectedPosition. A focused list with
                    // no focused child yields no channel.
                    if (videoPlayerActivity_TV.categoryListView.hasFocus()) {
                        View focusedChild = videoPlayerActivity_TV.categoryListView.getFocusedChild();
                        chaineTVEntity = null;
                        if (focusedChild != null) {
                            videoPlayerActivity_TV.categoryListView.getClass();
                            chaineTVEntity = videoPlayerActivity_TV.channelAdapter.getChannelAt(((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition());
                        }
                    } else {
                        ChannelNavigatorAdapter loadResult = videoPlayerActivity_TV.channelAdapter;
                        chaineTVEntity = loadResult.getChannelAt(loadResult.selectedPosition);
                    }
                    if (chaineTVEntity != null) {
                        androidx.recyclerview.widget.ListAdapter categoryAdapter;
                        if (videoPlayerActivity_TV.activityVisible && videoPlayerActivity_TV.channelList2 != null && (categoryAdapter = videoPlayerActivity_TV.categoryAdapter2) != null) {
                            // With an empty categoryAdapter2, the status is set to 1, overlay mode
                            // is turned off and the list is cleared, and playChannel then gets
                            // false as its third argument; a non-empty adapter passes true.
                            boolean z = categoryAdapter.getItemCount() > 0;
                            if (!z) {
                                videoPlayerActivity_TV.setStatusText(1, null);
                                videoPlayerActivity_TV.updateOverlayMode(false);
                                videoPlayerActivity_TV.categoryAdapter2.submitList(null);
                            }
                            videoPlayerActivity_TV.playChannel(chaineTVEntity, false, z, true);
                        } else {
                            // Without channelList2 or categoryAdapter2 no channel is played;
                            // status 2 shows epgTitle's text, or null when there is no epgTitle.
                            TextView textView = videoPlayerActivity_TV.epgTitle;
                            videoPlayerActivity_TV.setStatusText(2, textView != null ? textView.getText() : null);
                            videoPlayerActivity_TV.updateOverlayMode(false);
                            androidx.recyclerview.widget.ListAdapter categoryAdapter2 = videoPlayerActivity_TV.categoryAdapter2;
                            if (categoryAdapter2 != null) {
                                categoryAdapter2.submitList(null);
                            }
                        }
                    }
                }
                // Reposted every 60 seconds whether or not anything was played, so the loop goes
                // on until the callback is removed from clockHandler.
                videoPlayerActivity_TV.clockHandler.postDelayed(this, 60000L);
                break;
            case 4:
                int[] iArr3 = VideoPlayerActivity_TV.STATE_VALUES;
                videoPlayerActivity_TV.periodicRefresh();
                // Repeats every 30 seconds on mainHandler3.
                videoPlayerActivity_TV.mainHandler3.postDelayed(this, 30000L);
                break;
            case 5:
                int[] iArr4 = VideoPlayerActivity_TV.STATE_VALUES;
                videoPlayerActivity_TV.hideNotice();
                break;
            case 6:
                // Skipped once the activity is finishing.
                if (!videoPlayerActivity_TV.isFinishing()) {
                    int[] iArr5 = VideoPlayerActivity_TV.STATE_VALUES;
                    videoPlayerActivity_TV.performDeferredAction();
                }
                break;
            default:
                // The pending flag is cleared before audioDelayOffset is applied.
                videoPlayerActivity_TV.isAudioOffsetPending = false;
                videoPlayerActivity_TV.applyAudioOffset(videoPlayerActivity_TV.audioDelayOffset);
                break;
        }
    }
}
