/*
 * View.OnKeyListener for the TV player's panels and the films group panel, with mode choosing
 * which view's keys it handles. A handler built with a FilmsGroupsAdapter takes the first branch
 * and never reaches the mode switch. The others act on VideoPlayerActivity_TV, reading and
 * changing its focused column, panels and EPG day. Returning true consumes the key and false lets
 * the framework handle it as usual; most branches act only on ACTION_DOWN (action 0), so key-up
 * events pass through.
 */
package app.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.data.ChannelInfo;

import java.time.LocalDate;
import java.util.List;

public final class KeyHandler implements View.OnKeyListener {
    /**
     * Ignored when groupsAdapter is set. Values 0 to 6 have their own branch, and any other value
     * gets the default branch's handling through programKeyFilter and channelList2.
     */
    public final int mode;
    public final VideoPlayerActivity_TV activity;

    /**
     * Builds the mode 3 handler for the program list held in channelList3.
     */
    public KeyHandler(VideoPlayerActivity_TV videoPlayerActivityTV, StickyFocusLinearLayoutManager stickyFocusLinearLayoutManager) {
        this.mode = 3;
        this.activity = videoPlayerActivityTV;
    }

    public KeyHandler(VideoPlayerActivity_TV videoPlayerActivityTV, int i) {
        this.mode = i;
        this.activity = videoPlayerActivityTV;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        // The groups path is checked before mode because handlers from the third constructor have
        // a null activity.
        if (groupsAdapter != null) {
            // Films screen group panel row: RIGHT goes into the content, LEFT to the side menu.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return false;
            // Right asks the films activity for content focus and Left opens its menu; whatever
            // those calls return decides whether the key is consumed.
            if (i == KeyEvent.KEYCODE_DPAD_RIGHT) return groupsAdapter.activity.requestContentFocus();
            if (i == KeyEvent.KEYCODE_DPAD_LEFT) return groupsAdapter.activity.openMenu();
            return false;
        }
        switch (this.mode) {
            case 0:
                int[] iArr = VideoPlayerActivity_TV.STATE_VALUES;
                videoPlayerActivity_TV.getClass();
                // Any key press reschedules hiding of the controls; returning false lets the key
                // still do its usual work.
                if (keyEvent.getAction() == 0) {
                    videoPlayerActivity_TV.scheduleHideControls();
                }
                return false;
            case 1:
                int[] iArr2 = VideoPlayerActivity_TV.STATE_VALUES;
                // Up (19) or Back (4) hides the banner and brings back the player's controller,
                // enabling it with setUseController before showController.
                if (keyEvent.getAction() == 0 && (i == 19 || i == 4)) {
                    videoPlayerActivity_TV.hideBanner();
                    PlayerView playerView = videoPlayerActivity_TV.playerView;
                    if (playerView != null) {
                        playerView.setUseController(true);
                        videoPlayerActivity_TV.playerView.showController();
                    }
                    return true;
                }
                return false;
            case 2:
                int[] iArr3 = VideoPlayerActivity_TV.STATE_VALUES;
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                // Down (20) enters channelList3 only when that list exists and the adapter in
                // bufferingMonitor has at least one item; otherwise the key goes on unhandled.
                // FavoritesLoadTask mode 21 is posted, so it runs after the focus request.
                if (i == 20) {
                    if (videoPlayerActivity_TV.channelList3 == null) {
                        return false;
                    }
                    androidx.recyclerview.widget.ListAdapter programAdapter = videoPlayerActivity_TV.bufferingMonitor;
                    if (programAdapter == null || programAdapter.getItemCount() <= 0) {
                        return false;
                    }
                    videoPlayerActivity_TV.channelList3.requestFocus();
                    videoPlayerActivity_TV.channelList3.post(new FavoritesLoadTask(videoPlayerActivity_TV, 21));
                    return true;
                }
                if (i != 4) {
                    return false;
                }
                videoPlayerActivity_TV.hideProgramList();
                return true;
            case 3:
                int[] iArr4 = VideoPlayerActivity_TV.STATE_VALUES;
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                // Back closes the program list and is consumed.
                if (i == 4) {
                    videoPlayerActivity_TV.hideProgramList();
                    return true;
                }
                if (i != 22 && i != 21) {
                    if (i != 23 && i != 66) {
                        if (i != 19) {
                            return false;
                        }
                        // Up is consumed only on the row at layout position 0, which keeps focus
                        // from leaving the top of the list. On any other row, or with no focused
                        // child, the key passes through.
                        View focusedChild = videoPlayerActivity_TV.channelList3.getFocusedChild();
                        return focusedChild != null && ((androidx.recyclerview.widget.RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getViewLayoutPosition() == 0;
                    }
                    View focusedChild2 = videoPlayerActivity_TV.channelList3.getFocusedChild();
                    if (focusedChild2 == null) {
                        return false;
                    }
                    // Center (23) or Enter (66) clicks the focused row, but only when it is a
                    // direct child of channelList3, since indexOfChild gives -1 otherwise.
                    if (videoPlayerActivity_TV.channelList3.indexOfChild(focusedChild2) == -1) {
                        Log.w("VideoPlayerActivity_TV", "DPAD_CENTER/ENTER on ProgramList: focusedChild not a direct child or not clickable.");
                        return false;
                    }
                    focusedChild2.performClick();
                    return true;
                }
                // Left (21) and Right (22) change the EPG day and are always consumed, even with
                // no dayAdapter or at either end of the date list.
                if (videoPlayerActivity_TV.dayAdapter == null) {
                    return true;
                }
                LocalDate selectedDate = VideoPlayerActivity_TV.toLocalDate(videoPlayerActivity_TV.epgDay);
                DayAdapter dayAdapter = videoPlayerActivity_TV.dayAdapter;
                List list = dayAdapter.model.dates;
                int currentIndex = dayAdapter.indexOf(selectedDate);
                // Right moves one day on unless already at the last date, and Left one day back
                // unless at the first. For example, with 7 dates, index 6 and Right, the index
                // stays 6 and the method returns without reloading.
                int newIndex = (i != 22 || currentIndex >= list.size() - 1) ? (i != 21 || currentIndex <= 0) ? currentIndex : currentIndex - 1 : currentIndex + 1;
                if (newIndex == currentIndex) {
                    return true;
                }
                LocalDate localDate = (LocalDate) list.get(newIndex);
                videoPlayerActivity_TV.dayAdapter.selectDate(localDate);
                // epgDay is rebuilt from the chosen date's year, month and day; the program
                // adapter's date and the current channel's EPG are then updated to match.
                videoPlayerActivity_TV.epgDay = localDate == null ? null : ChannelInfo.fromDate(localDate.getYear(), localDate.getMonthValue(), localDate.getDayOfMonth());
                ProgramAdapter programListAdapter = videoPlayerActivity_TV.bufferingMonitor;
                if (programListAdapter != null) {
                    programListAdapter.setDate(localDate);
                }
                ChaineTVEntity chaineTVEntity = videoPlayerActivity_TV.currentChannel;
                if (chaineTVEntity != null) {
                    videoPlayerActivity_TV.loadEpg(chaineTVEntity, videoPlayerActivity_TV.epgDay);
                }
                videoPlayerActivity_TV.channelList3.requestFocus();
                // Focus returns to channelList3, and PlayerTvRunnable mode 1 runs 100 ms later.
                videoPlayerActivity_TV.channelList3.postDelayed(new PlayerTvRunnable(videoPlayerActivity_TV, 1), 100L);
                return true;
            case 4:
                // Modes 4, 5, 6 and default share one pattern. The column's KeyFilter sees every
                // event first, and a true result consumes it. Only when it declines are key-down
                // events handled here: Back closes the multi-screen view, and Up or Down moves
                // focus within the column's own list.
                KeyFilter keyFilter = videoPlayerActivity_TV.menuKeyFilter;
                if (keyFilter == null || !keyFilter.handle(i, keyEvent)) {
                    if (keyEvent.getAction() != 0) {
                        return false;
                    }
                    switch (i) {
                        case 4:
                            videoPlayerActivity_TV.closeMultiScreen();
                            break;
                        case 19:
                        case 20:
                            return VideoPlayerActivity_TV.moveFocus(videoPlayerActivity_TV.menuList, i);
                        // Left is consumed and does nothing here; Right switches to column 0 and
                        // is consumed.
                        case 21:
                            return true;
                        case 22:
                            videoPlayerActivity_TV.focusedColumn = 0;
                            videoPlayerActivity_TV.updatePanels(true);
                            videoPlayerActivity_TV.navigateFocus(videoPlayerActivity_TV.focusedColumn, true);
                            return true;
                        case 23:
                        case 66:
                            videoPlayerActivity_TV.handleOkPress();
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            case 5:
                KeyFilter keyFilter2 = videoPlayerActivity_TV.categoryKeyFilter;
                if (keyFilter2 == null || !keyFilter2.handle(i, keyEvent)) {
                    if (keyEvent.getAction() != 0) {
                        return false;
                    }
                    // This switch has no Center or Enter case, so in this column those keys go to
                    // default and are not consumed.
                    switch (i) {
                        case 4:
                            videoPlayerActivity_TV.closeMultiScreen();
                            break;
                        case 19:
                        case 20:
                            return VideoPlayerActivity_TV.moveFocus(videoPlayerActivity_TV.categoryList, i);
                        // Left switches to column 3 and is consumed, while Right switches to
                        // column 1 but returns false, so the key is not marked consumed.
                        case 21:
                            videoPlayerActivity_TV.focusedColumn = 3;
                            videoPlayerActivity_TV.updatePanels(true);
                            videoPlayerActivity_TV.navigateFocus(videoPlayerActivity_TV.focusedColumn, true);
                            break;
                        case 22:
                            videoPlayerActivity_TV.focusedColumn = 1;
                            videoPlayerActivity_TV.updatePanels(true);
                            videoPlayerActivity_TV.navigateFocus(videoPlayerActivity_TV.focusedColumn, true);
                            return false;
                        default:
                            return false;
                    }
                }
                return true;
            case 6:
                KeyFilter keyFilter3 = videoPlayerActivity_TV.channelKeyFilter;
                if (keyFilter3 == null || !keyFilter3.handle(i, keyEvent)) {
                    if (keyEvent.getAction() != 0) {
                        return false;
                    }
                    switch (i) {
                        case 4:
                            videoPlayerActivity_TV.closeMultiScreen();
                            break;
                        case 19:
                        case 20:
                            return VideoPlayerActivity_TV.moveFocus(videoPlayerActivity_TV.categoryListView, i);
                        // Left goes to column 0 and Right to column 2, each returning false;
                        // navigateFocus gets false for Left and true for Right.
                        case 21:
                            videoPlayerActivity_TV.focusedColumn = 0;
                            videoPlayerActivity_TV.updatePanels(true);
                            videoPlayerActivity_TV.navigateFocus(videoPlayerActivity_TV.focusedColumn, false);
                            return false;
                        case 22:
                            videoPlayerActivity_TV.focusedColumn = 2;
                            videoPlayerActivity_TV.updatePanels(true);
                            videoPlayerActivity_TV.navigateFocus(videoPlayerActivity_TV.focusedColumn, true);
                            return false;
                        case 23:
                        case 66:
                            videoPlayerActivity_TV.handleOkPress();
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            default:
                KeyFilter keyFilter4 = videoPlayerActivity_TV.programKeyFilter;
                if (keyFilter4 == null || !keyFilter4.handle(i, keyEvent)) {
                    if (keyEvent.getAction() != 0) {
                        return false;
                    }
                    switch (i) {
                        case 4:
                            videoPlayerActivity_TV.closeMultiScreen();
                            break;
                        case 19:
                        case 20:
                            return VideoPlayerActivity_TV.moveFocus(videoPlayerActivity_TV.channelList2, i);
                        // Left returns to column 1 without consuming the key; Right is consumed
                        // and does nothing.
                        case 21:
                            videoPlayerActivity_TV.focusedColumn = 1;
                            videoPlayerActivity_TV.updatePanels(true);
                            videoPlayerActivity_TV.navigateFocus(videoPlayerActivity_TV.focusedColumn, false);
                            return false;
                        case 22:
                            return true;
                        case 23:
                        case 66:
                            videoPlayerActivity_TV.handleOkPress();
                            break;
                        default:
                            return false;
                    }
                }
                return true;
        }
    }

    /** Films screen group panel rows (FilmsGroupsAdapter); null for the player's lists. */
    public FilmsGroupsAdapter groupsAdapter;
    public GroupHeaderViewHolder2 groupHolder;

    /**
     * Leaves activity null; on this path onKey reads only groupsAdapter, whose activity receives
     * the Right and Left calls.
     */
    public KeyHandler(FilmsGroupsAdapter adapter, GroupHeaderViewHolder2 holder, int mode) {
        this.mode = mode;
        this.activity = null;
        this.groupsAdapter = adapter;
        this.groupHolder = holder;
    }
}
