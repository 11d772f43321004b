/*
 * Runnable whose mode picks one of two deferred jobs. Mode 0 applies a loaded group list to
 * VideoPlayerActivity_TV. Any other mode loads a user's custom VOD and series groups for
 * MyWaveSettingsFragment and hands the filtered results to the UI thread. The untyped fields owner
 * and context are cast per mode, so the constructor's arguments must match it: an activity and an
 * ArrayList for mode 0, a fragment and a Context otherwise.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeferredTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final long targetId;

    /**
     * Argument order differs from field order: obj is owner, j is targetId, obj2 is context, j2 is
     * selectedId, i is position and i2 is mode.
     */
    public DeferredTask(Object obj, long j, Object obj2, long j2, int i, int i2) {
        this.mode = i2;
        this.owner = obj;
        this.targetId = j;
        this.context = obj2;
        this.selectedId = j2;
        this.position = i;
    }

    public final Object context;
    public final int position;
    public final long selectedId;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) this.owner;
                // The load has finished, so the buffering flag and bufferingBar are reset before
                // the list is applied.
                videoPlayerActivity_TV.isBuffering2 = false;
                videoPlayerActivity_TV.setProgressBarVisible(videoPlayerActivity_TV.bufferingBar, false, 0);
                videoPlayerActivity_TV.lastGroupId2 = this.targetId;
                androidx.recyclerview.widget.ListAdapter groupAdapter = videoPlayerActivity_TV.groupAdapter;
                long j = this.selectedId;
                int i = this.position;
                if (groupAdapter != null) {
                    groupAdapter.submitList((ArrayList) this.context);
                    // A selectedId of -1 means select by position instead. For example, selectedId
                    // 42 selects group 42, while selectedId -1 with position 3 selects row 3.
                    // Nothing is selected when groupAdapter is null.
                    if (j != -1) {
                        videoPlayerActivity_TV.groupAdapter.selectGroupById(j);
                    } else {
                        videoPlayerActivity_TV.groupAdapter.setSelectedPosition(i, true);
                    }
                }
                ChannelNavigatorAdapter loadResult = videoPlayerActivity_TV.channelAdapter;
                // Only Long.MIN_VALUE is skipped here, so a selectedId of -1 is still copied into
                // selectedChannelId.
                if (loadResult != null && j != Long.MIN_VALUE) {
                    loadResult.selectedChannelId = j;
                }
                // Scrolling is posted to categoryList rather than done now, so it runs on a later
                // pass of the view's message queue; position -1 skips it.
                if (i != -1) {
                    View view = videoPlayerActivity_TV.categoryList;
                    if (view != null) {
                        view.post(new ScrollAndFocusTask(videoPlayerActivity_TV, i, 12));
                    }
                }
                // Focus is moved back into column 0 only when that column already held it.
                if (videoPlayerActivity_TV.focusedColumn == 0) {
                    videoPlayerActivity_TV.navigateFocus(0, false);
                }
                break;
            default:
                // A targetId of 0 or below skips both DAO queries and uses empty lists. The
                // queries run on whatever thread calls run; only the final step is moved with
                // runOnUiThread.
                List vodList = this.targetId > 0 ? ((MyWaveSettingsFragment) this.owner).database.groupDao().getCustomGroupsForUser(this.targetId, "VOD") : Collections.emptyList();
                List seriesList = this.targetId > 0 ? ((MyWaveSettingsFragment) this.owner).database.groupDao().getCustomGroupsForUser(this.targetId, "SERIE") : Collections.emptyList();
                androidx.leanback.widget.k1_2.syncCustomSections((Context) this.context, androidx.leanback.widget.k1_2.myWaveSettings((Context) this.context), vodList, seriesList);
                // The unfiltered lists were passed on above; selectedId is applied only to the
                // lists sent to the UI.
                List filteredVod = MyWaveSettingsFragment.filterSelected(this.selectedId, vodList);
                List filteredSeries = MyWaveSettingsFragment.filterSelected(this.selectedId, seriesList);
                // Skips the UI step when the fragment is detached or has no activity, which can
                // happen while the queries ran.
                if (((MyWaveSettingsFragment) this.owner).isAdded() && ((MyWaveSettingsFragment) this.owner).getActivity() != null) {
                    ((MyWaveSettingsFragment) this.owner).getActivity().runOnUiThread(new com.google.firebase.firestore.local.t_2((MyWaveSettingsFragment) this.owner, this.position, filteredVod, filteredSeries));
                }
                break;
        }
    }
}
