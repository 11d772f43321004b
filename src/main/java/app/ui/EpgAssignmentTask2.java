/*
 * Runnable for the EPG channel assignment screen, with four jobs chosen by action code. Code 1 is
 * the background load. It reads EPG channel summaries, group rows for the playlist and per-group
 * counts, then posts all three to the UI thread through an ErrorReporter. If that load throws, it
 * posts a copy of itself with code 2, which ends the loading state and shows an error toast. Code
 * 0 focuses the search field, and any other code focuses the selected tab.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

public final class EpgAssignmentTask2 implements Runnable {

    public final int action;

    public final EpgChannelAssignmentListFragment fragment;

    public EpgAssignmentTask2(EpgChannelAssignmentListFragment epgChannelAssignmentListFragment, int i) {
        this.action = i;
        this.fragment = epgChannelAssignmentListFragment;
    }

    @Override
    public final void run() {
        ArrayList epgList;
        ArrayList channels;
        Map groupCounts;
        EpgChannelAssignmentListFragment fragment = this.fragment;
        switch (this.action) {
            case 0:
                // Focus is requested at once and then again through focusViewDebounced.
                fragment.searchInput.requestFocus();
                fragment.focusViewDebounced(fragment.searchInput);
                return;
            case 1:
                try {
                    // A throw here skips everything below and reports through code 2. The group
                    // and count loads below catch their own exceptions and fall back to empty
                    // collections instead.
                    epgList = fragment.assignmentStore.loadChannelSummaries(fragment.userId, fragment.playlistId, fragment.legacyEpgUrl);
                    Context ctx = fragment.appContext;
                    // With no context there is no database, so the screen gets an empty group list
                    // rather than an error.
                    if (ctx == null) {
                        channels = new ArrayList();
                    } else {
                        try {
                            AppDatabase db = AppDatabase.getInstance(ctx);
                            ArrayList liveChannels = db.getGroupDao().findByPlaylistAndType(fragment.playlistId, "LIVE");
                            // Groups typed "LIVE" are preferred. When the playlist has none, every
                            // group of the playlist is used instead.
                            if (!liveChannels.isEmpty()) {
                                channels = liveChannels;
                            } else {
                                channels = db.getGroupDao().findByPlaylist(fragment.playlistId);
                            }
                        } catch (Exception nameEx) {
                            channels = new ArrayList();
                        }
                    }
                    Context countCtx = fragment.appContext;
                    if (countCtx == null) {
                        groupCounts = new HashMap();
                    } else {
                        try {
                            AppDatabase db2 = AppDatabase.getInstance(countCtx);
                            // blockingGet holds this thread until the counts arrive, so code 1
                            // belongs on a background thread. A null result is replaced with an
                            // empty map.
                            groupCounts = (Map) GroupCountCache.INSTANCE.loadCountsObservable(fragment.userId, fragment.playlistId, db2).blockingGet();
                            if (groupCounts == null) groupCounts = new HashMap();
                        } catch (Exception countEx) {
                            groupCounts = new HashMap();
                        }
                    }
                    androidx.media3.exoplayer.audio.i_2 updateUi = new androidx.media3.exoplayer.audio.i_2(8, fragment, epgList, channels, groupCounts);
                    // Results are posted only while the fragment is attached. Without this check,
                    // requireActivity would throw; a detached fragment simply drops them.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ErrorReporter(fragment, updateUi, 10));
                    }
                } catch (Exception e) {
                    EpgAssignmentTask2 showError = new EpgAssignmentTask2(fragment, 2);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ErrorReporter(fragment, showError, 10));
                    }
                }
                return;
            case 2:
                fragment.setLoading(false);
                AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_loading_error), 1).show();
                return;
            default:
                // getSelectedTabPosition returns -1 when no tab is selected, and then nothing is
                // focused. Tab views are looked up among the children of the layout's first child.
                // The bounds check stops a stale position from reading past them.
                int position = fragment.tabLayout.getSelectedTabPosition();
                if (position >= 0) {
                    View tabLayoutChild = fragment.tabLayout.getChildAt(0);
                    if (tabLayoutChild instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) tabLayoutChild;
                        if (position < group.getChildCount()) {
                            View tabItem = group.getChildAt(position);
                            if (tabItem != null) {
                                tabItem.requestFocus();
                            }
                        }
                    }
                }
                return;
        }
    }
}
