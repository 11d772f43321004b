/*
 * Runnable that puts a loaded channel list into the TV activity's UI and then decides what loads
 * next. It hides the buffering bar, gives the channels to groupAdapter, and selects either by
 * group id or by position. In favorites mode it switches both adapters to the -999 entry. It then
 * scrolls the category list. Finally it loads the EPG for the given group, or, when there is no
 * group and the id is a sentinel, it clears the EPG views.
 */
package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ChannelListUpdateTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final java.util.ArrayList channels;
    public final long groupId;
    public final int position;
    public final boolean clearIfEmpty;
    public final com.albevo.wave_iptv.entity.GroupEntity group;
    public final com.albevo.wave_iptv.AppDatabase database;
    public final long id;
    public final boolean autoplay;

    public ChannelListUpdateTask(VideoPlayerActivity_TV activity, java.util.ArrayList channels, long groupId, int position, boolean clearIfEmpty, com.albevo.wave_iptv.entity.GroupEntity group, com.albevo.wave_iptv.AppDatabase database, long id, boolean autoplay) {
        this.activity = activity;
        this.channels = channels;
        this.groupId = groupId;
        this.position = position;
        this.clearIfEmpty = clearIfEmpty;
        this.group = group;
        this.database = database;
        this.id = id;
        this.autoplay = autoplay;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV a = activity;
        a.setProgressBarVisible(a.bufferingBar, false, 0);
        if (a.groupAdapter != null) {
            a.groupAdapter.g(channels);
            // -1 means no id, so the row is chosen by position.
            if (groupId != -1L) {
                a.groupAdapter.k(groupId);
            } else {
                a.groupAdapter.l(position, true);
            }
            // Long.MIN_VALUE leaves the channel adapter's current selected id as it is.
            if (a.channelAdapter != null && groupId != Long.MIN_VALUE) {
                a.channelAdapter.selectedId = groupId;
            }
            // Favorites mode is applied after the normal selection and replaces it. Any exception
            // here is swallowed so that the scroll and the loading below still run.
            try {
                if (a.isFromFavorites) {
                    a.groupAdapter.k(-999L);
                    if (a.channelAdapter != null) {
                        a.channelAdapter.selectedId = -999L;
                    }
                }
            } catch (Exception ignored) {
            }
            if (a.categoryList != null) {
                int targetPos = position;
                // clearIfEmpty replaces position with 0 when there are channels, or with -1 (no
                // scroll) when there are none. Example: position 7 with 3 channels scrolls to 0.
                if (clearIfEmpty) {
                    targetPos = channels.isEmpty() ? -1 : 0;
                }
                if (targetPos != -1) {
                    a.categoryList.post(new ScrollAndFocusTask(a, targetPos, 10));
                }
            }
        }
        // A non-null group takes priority and supplies its own id. Otherwise groupId is used,
        // unless it is one of the two sentinels.
        if (group != null) {
            a.loadEpg(database, group.getId(), id, autoplay);
        } else if (groupId == -1L || groupId == Long.MIN_VALUE) {
            a.setProgressBarVisible(a.extraBar, false, 1);
            a.setStatusText(0, null);
            a.updateOverlayMode(false);
            if (a.channelAdapter != null) {
                a.channelAdapter.submitList(null);
            }
            a.epgDates.clear();
            if (a.categoryAdapter2 != null) {
                a.categoryAdapter2.submitList(null);
            }
            if (autoplay) {
                // Autoplay resets the speed index and then moves focus to item 0.
                a.playbackSpeedIndex = 0;
                a.navigateFocus(0, true);
            }
        } else {
            a.loadEpg(database, groupId, id, autoplay);
        }
    }
}
