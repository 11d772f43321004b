/*
 * Rebuilds the player activity's EPG key set from a channel list. When a group name is given, it
 * then publishes the group, list, index and group id to the static ChannelCache and copies them
 * onto the activity. The current channel is chosen by list index when that index is usable, and
 * otherwise by matching the channel id. A null group name instead clears the cache and resets the
 * activity's group and channel fields. Every value comes from the constructor arguments, so one
 * instance replays one fixed selection.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class ChannelCacheInitTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final ArrayList channels;
    public final String groupName;
    /**
     * Position of the wanted channel in channels; it is used only when it lies in 0..size-1 and
     * points at a non-null entry.
     */
    public final int channelIndex;
    public final long groupId;
    /**
     * Id of the wanted channel; -1 means none, and then neither the index nor the id lookup picks
     * a current channel.
     */
    public final int channelId;

    public ChannelCacheInitTask(VideoPlayerActivity_TV activity, ArrayList channels, String groupName, int channelIndex, long groupId, int channelId) {
        this.activity = activity;
        this.channels = channels;
        this.groupName = groupName;
        this.channelIndex = channelIndex;
        this.groupId = groupId;
        this.channelId = channelId;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        Set set = videoPlayerActivity_TV.epgDates;
        // The key set is refilled on every run, even when the group name is null, so after the
        // loop it holds one key per non-null entry, with entries sharing a key collapsed into one.
        set.clear();
        ArrayList arrayList = this.channels;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ChaineTVEntity chaineTVEntity = (ChaineTVEntity) it.next();
            if (chaineTVEntity != null) {
                set.add(VideoPlayerActivity_TV.getEpgKey(chaineTVEntity));
            }
        }
        String cachedGroupName = this.groupName;
        if (cachedGroupName != null) {
            ChannelCache.setCurrentGroup(cachedGroupName);
            ChannelCache.setChannels(arrayList);
            int index = this.channelIndex;
            ChannelCache.setCurrentChannelIndex(index);
            long cachedGroupId = this.groupId;
            ChannelCache.setLastSelectedGroupId(cachedGroupId);
            videoPlayerActivity_TV.lastGroupId = cachedGroupId;
            videoPlayerActivity_TV.currentChannelName3 = cachedGroupName;
            int selectedChannelId = this.channelId;
            videoPlayerActivity_TV.currentChannelId = selectedChannelId;
            ChaineTVEntity matchingChannel = null;
            // When the index is usable, the entry at it becomes current without comparing its id
            // to channelId. Example: with 3 channels, index 5 and id 42, the range check fails and
            // the loop below takes the first entry whose id is 42.
            if (selectedChannelId != -1 && !arrayList.isEmpty() && index >= 0 && index < arrayList.size() && arrayList.get(index) != null) {
                videoPlayerActivity_TV.setCurrentChannel((ChaineTVEntity) arrayList.get(index));
                Log.d("VideoPlayerActivity_TV", "initializeChannelCache (UI): currentChannelEntity initialisÃ© avec la chaÃ®ne: " + com.albevo.wave_iptv.VideoPlayerActivity_TV.getChannelTitle(videoPlayerActivity_TV.currentChannel) + " (ID: " + videoPlayerActivity_TV.currentChannel.id + ", PlaylistId: " + videoPlayerActivity_TV.currentChannel.playlistId + ")");
            } else if (selectedChannelId != -1 && !arrayList.isEmpty()) {
                // Index is unusable: look the channel up by its id instead
                Iterator searchIterator = arrayList.iterator();
                while (true) {
                    if (!searchIterator.hasNext()) {
                        break;
                    }
                    ChaineTVEntity candidate = (ChaineTVEntity) searchIterator.next();
                    if (candidate != null && candidate.id == selectedChannelId) {
                        matchingChannel = candidate;
                        break;
                    }
                }
                // If no id matches, setCurrentChannel is not called, so whatever channel was
                // current before stays current.
                if (matchingChannel != null) {
                    videoPlayerActivity_TV.setCurrentChannel(matchingChannel);
                    Log.d("VideoPlayerActivity_TV", "initializeChannelCache (UI): currentChannelEntity trouvÃ© par ID: " + com.albevo.wave_iptv.VideoPlayerActivity_TV.getChannelTitle(videoPlayerActivity_TV.currentChannel) + " (ID: " + videoPlayerActivity_TV.currentChannel.id + ", PlaylistId: " + videoPlayerActivity_TV.currentChannel.playlistId + ")");
                }
            }
            Log.d("VideoPlayerActivity_TV", "initializeChannelCache (UI): Variables groupe jouÃ© initialisÃ©es - GroupId: " + videoPlayerActivity_TV.lastGroupId + ", GroupName: '" + videoPlayerActivity_TV.currentChannelName3 + "', ChannelId: " + videoPlayerActivity_TV.currentChannelId);
            // isBuffering is set true only on this path; the null-group path below sets it false.
            videoPlayerActivity_TV.isBuffering = true;
        } else {
            Log.e("VideoPlayerActivity_TV", "initializeChannelCache (UI): groupNameToCache est null, cache non mis \u00c3\u00a0 jour.");
            videoPlayerActivity_TV.isBuffering = false;
            ChannelCache.clear();
            videoPlayerActivity_TV.lastGroupId = -1L;
            videoPlayerActivity_TV.currentChannelName3 = null;
            videoPlayerActivity_TV.currentChannelId = -1;
            videoPlayerActivity_TV.setCurrentChannel(null);
        }
    }
}
