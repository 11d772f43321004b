/*
 * Performs one scroll, focus or playback check for VideoPlayerActivity_TV; the action picks the
 * step and position is its target. Some steps chain. Action 0 scrolls the channel list, then posts
 * action 5 on the main looper 25 ms later to focus the row once it is laid out. Action 1 scrolls
 * with zero offset, then posts a RecyclerScrollTask 100 ms later. Actions 4 and 6 treat position
 * as 1-based. The default action uses position as a token to check whether an audio track switch
 * has stalled.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ScrollAndFocusTask implements Runnable {
    public final int action;

    public final VideoPlayerActivity_TV activity;

    public final int position;

    public ScrollAndFocusTask(VideoPlayerActivity_TV activity, int position, int n) {
        this.action = n;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int groupIndex = this.position;
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.action) {
            case 0: {
                RecyclerView recyclerView = activity.channelList;
                if (recyclerView != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        // scrollToPosition only brings the row into view; its ViewHolder exists
                        // only after the next layout pass, so focusing is left to action 5.
                        linearLayoutManager.scrollToPosition(groupIndex);
                    }
                    Looper mainLooper = Looper.getMainLooper();
                    // A Handler on the main looper runs the focus step on the UI thread no matter
                    // which thread ran this one.
                    new Handler(mainLooper).postDelayed(new ScrollAndFocusTask(activity, groupIndex, 5), 25);
                }
                return;
            }
            case 1: {
                RecyclerView recyclerView = activity.channelList;
                if (recyclerView != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        // An offset of 0 puts the row at the top edge instead of just anywhere in
                        // view.
                        linearLayoutManager.scrollToPositionWithOffset(groupIndex, 0);
                    }
                    // The follow-up RecyclerScrollTask action 4 goes on the RecyclerView's own
                    // message queue, 100 ms after the scroll.
                    recyclerView.postDelayed(new RecyclerScrollTask(recyclerView, groupIndex, 4), 100);
                }
                return;
            }
            case 2: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                // Nothing is focused on an activity that is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    RecyclerView recyclerView = activity.channelList3;
                    if (recyclerView != null ) {
                       RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager() ;
                       if (layoutManager != null) {
                           // findViewByPosition returns null for a row that is not laid out; focus
                           // then goes to the list itself so it still lands inside channelList3.
                           View view = layoutManager.findViewByPosition(groupIndex);
                           if (view != null) {
                               view.requestFocus();
                           } else {
                               activity.channelList3.requestFocus();
                           }
                       }
                    }

                }
                return;
            }
            case 3: {
               RecyclerView.LayoutManager layoutManager =  activity.categoryListView.getLayoutManager();
                // Only LinearLayoutManager offers an offset scroll; any other manager gets the
                // plain scroll, which only makes the row visible.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                    linearLayoutManager.scrollToPositionWithOffset(groupIndex, 0);
                } else {
                    activity.categoryListView.scrollToPosition(groupIndex);
                }
                return;
            }
            case 4: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                // Position is 1-based here: a position of 1 opens the audio track dialog for index
                // 0.
                activity.showAudioTrackDialog(groupIndex - 1);
                return;
            }
            case 5: {
                RecyclerView recyclerView = activity.channelList;
                if (recyclerView != null) {
                   // As in action 2, if the row's holder is not bound yet, a warning is logged and
                   // the whole channel list takes focus.
                   RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupIndex) ;
                    if (holder != null) {
                       View v = holder.itemView ;
                        if (v != null) {
                            v.requestFocus();
                            return ;
                        }
                    }
                    Log.w("VideoPlayerActivity_TV", "focusDaySelectorToday: ViewHolder non trouv\u00c3\u00a9 pour aujourd'hui, focus sur RecyclerView.");
                    activity.channelList.requestFocus();
                }
                return;
            }
            case 6: {
                int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
                // Also 1-based: a position of 3 selects item 2.
                activity.selectItemAt(groupIndex - 1);
                return;
            }
            case 7: {
                activity.categoryRecyclerView.scrollToPosition(groupIndex);
                return;
            }
            case 8: {
               RecyclerView.LayoutManager layoutManager = activity.categoryListView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager)layoutManager;
                    lm.scrollToPositionWithOffset(groupIndex, 0);
                } else {
                    activity.categoryListView.scrollToPosition(groupIndex);
                }
                return;
            }
            case 9: {
                androidx.recyclerview.widget.ListAdapter adapter = activity.categoryAdapter2;
                // Nothing happens without an adapter or while the activity is not visible.
                if (adapter == null || !activity.activityVisible) {
                    return;
                }
                int count = adapter.getItemCount();
                // An empty list gets status code 0 and the overlay switched off, with no selection
                // made.
                if (count <= 0) {
                    activity.setStatusText(0, null);
                    activity.updateOverlayMode(false);
                    return;
                }

                // The target is clamped into the list. For example, with 5 items a position of 9
                // becomes 4 and a position of -2 becomes 0.
                int target = groupIndex < 0 ? 0 : groupIndex;
                target = Math.max(0, Math.min(target, count - 1));
                activity.categoryAdapter2.setSelectedPosition(target);
                activity.scrollGroupTo(target);
                // Status code 3 follows a successful selection, while 0 is used above for an empty
                // list.
                activity.setStatusText(3, null);
                activity.updateOverlayMode(false);
                return;
            }
            case 10: {
                activity.categoryList.scrollToPosition(groupIndex);
                return;
            }
            case 11: {
                RecyclerView recyclerView = activity.channelList2;
                if (recyclerView != null) {
                   RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager() ;
                    // It scrolls only when the row is not laid out, so a row already on screen
                    // does not jump to the top.
                    if (layoutManager != null && layoutManager.findViewByPosition(groupIndex) == null) {
                        if (layoutManager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(groupIndex, 0);
                        } else {
                            layoutManager.scrollToPosition(groupIndex);
                        }
                    }
                }
                return;
            }
            case 12: {
                activity.categoryList.scrollToPosition(groupIndex);
                return;
            }
            case 13: {
               RecyclerView.LayoutManager layoutManager =  activity.categoryListView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager)layoutManager;
                    lm.scrollToPositionWithOffset(groupIndex, 0);
                } else {
                    activity.categoryListView.scrollToPosition(groupIndex);
                }
                return;
            }
            default: {
                // Position acts as a token that must still equal retryCount; a stale check, or one
                // made when no switch is in progress, does nothing.
                if (groupIndex != activity.retryCount || !activity.isSwitching2) {
                    return;
                }
                Player player = activity.player;
                if (player == null) {
                    return;
                }
                // If isAnimating is false, the switch flag is cleared without checking for a
                // stall.
                if (!activity.isAnimating) {
                    activity.isSwitching2 = false;
                    return;
                }
                long currentPosition = player.getCurrentPosition();
                long pendingSeek = activity.pendingSeekMs;
                // -9223372036854775807 is Media3's C.TIME_UNSET, so a seek must be pending. A
                // stall means the position is no more than 500 ms past that seek while the player
                // is not playing. For example, with a pending seek of 10000 ms, a paused position
                // of 10300 ms counts as a stall.
                if (pendingSeek != -9223372036854775807L && currentPosition <= pendingSeek + 500L && !player.isPlaying()) {
                    Log.w("VideoPlayerActivity_TV", "Audio track switch stalled; attempting recovery (state=" + player.getPlaybackState() + ")");
                    activity.isSwitching2 = false;
                    if (!player.getPlayWhenReady()) {
                        player.play();
                    }
                    // A live stream is set to play and restarted with the stall reason; any other
                    // stream is reloaded.
                    if (activity.isLiveStream()) {
                        player.setPlayWhenReady(true);
                        activity.restartStalledStream("audio-track-switch-stall");
                        return;
                    }
                    activity.reloadPlayback();
                    return;
                }
                // No stall was detected, so the switch is simply marked finished.
                activity.isSwitching2 = false;
            }
        }
    }
}
