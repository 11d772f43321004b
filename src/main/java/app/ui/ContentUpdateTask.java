/*
 * Carries the result of a background load back to one of three screens and applies it when run.
 * The constructor chosen sets kind, and run switches on it. Kind 0 fills an EPG assignment editor
 * with device candidates and can pick the best one. Kind 1 merges one page of actor search results
 * into a search section. Kind 2 refreshes the player's channel list, the channel-key set and the
 * selection. The shared fields carry a different value in each kind.
 */
package app.ui;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.lookup.DeviceRecord;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ContentUpdateTask implements Runnable {

    /**
     * Set to 0, 1 or 2 by the constructor used, and read by run to choose the branch. Any value
     * other than 0 or 1 goes to the player branch.
     */
    public final int kind;
    public final Object target;
    /**
     * For kind 0 this is the search token to match; for kind 1, the page number, where 0 is the
     * first page; for kind 2, the position to select, or -1 for none.
     */
    public final int index;
    public final Serializable payload;
    public final Object query;
    /**
     * For kind 0 this holds the database time in ms that is logged as db=; for kind 1, the request
     * id checked for staleness; for kind 2, the selected group id.
     */
    public final long startTime;
    public final boolean autoSelect;
    public ContentUpdateTask(EpgChannelAssignmentEditorFragment epgchannelassignmenteditorfragment, int i, ArrayList arraylist, String s, long l, boolean flag) {
        kind = 0;
        target = epgchannelassignmenteditorfragment;
        index = i;
        payload = arraylist;
        query = s;
        startTime = l;
        autoSelect = flag;
    }

    public ContentUpdateTask(GlobalSearchActivity globalsearchactivity, long l, FilmKey groupkey, int i, List list, boolean flag) {
        kind = 1;
        target = globalsearchactivity;
        startTime = l;
        payload = groupkey;
        index = i;
        query = list;
        autoSelect = flag;
    }

    public ContentUpdateTask(VideoPlayerActivity_TV videoplayeractivity_tv, String s, boolean flag, long l, ArrayList arraylist, int i, long l1, long l2) {
        kind = 2;
        target = videoplayeractivity_tv;
        query = s;
        autoSelect = flag;
        startTime = l;
        payload = arraylist;
        index = i;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                EpgChannelAssignmentEditorFragment epgchannelassignmenteditorfragment = (EpgChannelAssignmentEditorFragment) target;
                // Results are only applied when their token still equals the fragment's current
                // searchToken. A newer search replaces the token, so a late result from an older
                // search is dropped.
                if (index == epgchannelassignmenteditorfragment.searchToken) {
                    epgchannelassignmenteditorfragment.setCandidateLoading(false);
                    long l = SystemClock.elapsedRealtime();
                    epgchannelassignmenteditorfragment.candidates.clear();
                    epgchannelassignmenteditorfragment.candidates.addAll((ArrayList<DeviceRecord>) payload);
                    epgchannelassignmenteditorfragment.renderAutoCandidates(epgchannelassignmenteditorfragment.candidates);
                    epgchannelassignmenteditorfragment.lastSearchQuery = (String) query;
                    long l1 = SystemClock.elapsedRealtime() - l;
                    // Logs only slow cases. For example, db=350 with bind=10 logs because 350 >
                    // 300, while db=100 with bind=50 logs nothing.
                    if (startTime > 300L || l1 > 120L) {
                        Log.d("EpgAssignEditor", "search candidates perf db=" + startTime + "ms bind=" + l1 + "ms query=\"" + epgchannelassignmenteditorfragment.lastSearchQuery + "\" size=" + epgchannelassignmenteditorfragment.candidates.size());
                    }
                    // Auto-assignation : meilleur candidat nommé (score le plus haut, puis score secondaire).
                    if (autoSelect) {
                        DeviceRecord deviceentity = null;
                        ArrayList arraylist = epgchannelassignmenteditorfragment.candidates;
                        if (arraylist != null && !arraylist.isEmpty()) {
                            // Entries that are null, or whose normalized name is empty, are
                            // skipped. A candidate replaces the best so far only on a higher
                            // score, or on an equal score with a higher secondaryScore, so on a
                            // full tie the earlier entry stays. For example, (5,2) then (5,3)
                            // selects the second.
                            for (DeviceRecord devicerecord : (ArrayList<DeviceRecord>) arraylist) {
                                if (TextUtils.isEmpty(devicerecord != null ? AppUtils.normalizeText(devicerecord.name) : null)) {
                                    continue;
                                }
                                if (deviceentity != null) {
                                    int score = devicerecord.score;
                                    int bestScore = deviceentity.score;
                                    if (score <= bestScore && (score != bestScore || devicerecord.secondaryScore <= deviceentity.secondaryScore)) {
                                        continue;
                                    }
                                }
                                deviceentity = devicerecord;
                            }
                        }
                        // A null best means no candidate had a usable name, including when the
                        // list is empty, so the user gets a toast instead of an assignment.
                        if (deviceentity == null) {
                            AppUtils.makeToast(epgchannelassignmenteditorfragment.requireContext(), epgchannelassignmenteditorfragment.getString(R.string.epg_channel_assignment_dialog_auto_no_candidate), 0).show();
                        } else {
                            epgchannelassignmenteditorfragment.applyAutoCandidate(deviceentity, false);
                        }
                    }
                }
                return;
            }

            case 1: {
                GlobalSearchActivity globalsearchactivity = (GlobalSearchActivity) target;
                long l = startTime;
                FilmKey groupkey = (FilmKey) payload;
                int i = index;
                List list = (List) query;
                boolean flag = autoSelect;
                // The page is ignored unless its request is still the active one and the activity
                // is still in actor mode. The section must also still exist for its key.
                if (globalsearchactivity.isActiveRequest(l) && globalsearchactivity.actorMode) {
                    SearchEntry sectiondata = globalsearchactivity.sectionsByKey.get(groupkey);
                    if (sectiondata != null) {
                        if (flag && i == 0) {
                            // loadingSections is locked while the key is removed, because the same
                            // set is used under this lock elsewhere. Only a reset first page (flag
                            // with page 0) removes the key.
                            synchronized (globalsearchactivity.loadingSections) {
                                globalsearchactivity.loadingSections.remove(groupkey);
                            }
                        }
                        // A reset first page replaces the results. Later pages only append, and an
                        // empty later page changes nothing here.
                        if (flag && i == 0) {
                            sectiondata.results.clear();
                            sectiondata.results.addAll(list);
                        } else if (!list.isEmpty()) {
                            sectiondata.results.addAll(list);
                        }
                        if (!list.isEmpty()) {
                            // count records how many pages have been loaded. Page i gives i + 1,
                            // and this happens only when the page brought items.
                            sectiondata.count = Math.max(0, i + 1);
                        }
                        sectiondata.loading = false;
                        int j = sectiondata.results.size();
                        if (j > sectiondata.total) {
                            sectiondata.total = Math.max(0, j);
                        }
                        // A full page of 25 or more items is read as a sign that another page may
                        // exist. When the known total is above the loaded size, more is also only
                        // allowed while the loaded size stays below that total.
                        boolean flag1 = list.size() >= 25;
                        if (sectiondata.total > j) {
                            sectiondata.hasMore = !list.isEmpty() && flag1 && j < sectiondata.total;
                        } else {
                            sectiondata.hasMore = !list.isEmpty() && flag1;
                        }
                        // When no more pages are expected, total is lowered to what was loaded.
                        // For example, with total 60, 40 results and a last page of 15 items,
                        // hasMore is false and total becomes 40.
                        if (!sectiondata.hasMore && j < sectiondata.total) {
                            Log.d("GlobalSearchActivity", "Ajustement total section " + groupkey + ": " + sectiondata.total + " -> " + sectiondata.results.size());
                            sectiondata.total = Math.max(0, sectiondata.results.size());
                        }
                        if (globalsearchactivity.actorsAdapter != null) {
                            globalsearchactivity.actorsAdapter.refreshSection(groupkey);
                        }
                        globalsearchactivity.updateResultsVisibility();
                    }
                }
                return;
            }

            default: {
                VideoPlayerActivity_TV videoplayeractivity_tv = (VideoPlayerActivity_TV) target;
                // Kind 2 hides the extra progress bar, then stores the title, the custom-group
                // flag and the group id on the activity.
                videoplayeractivity_tv.setProgressBarVisible(videoplayeractivity_tv.extraBar, false, 1);
                videoplayeractivity_tv.cachedTitle2 = (String) query;
                videoplayeractivity_tv.customGroupActive2 = autoSelect;
                videoplayeractivity_tv.currentGroupId2 = startTime;
                Set set = videoplayeractivity_tv.epgDates;
                // epgDates is rebuilt from scratch with the key of each non-null channel in the
                // new list.
                set.clear();
                ArrayList arraylist = (ArrayList) payload;
                for (ChaineTVEntity chainetventity : (ArrayList<ChaineTVEntity>) arraylist) {
                    if (chainetventity != null) {
                        set.add(VideoPlayerActivity_TV.getChannelKey(chainetventity));
                    }
                }
                if (videoplayeractivity_tv.channelAdapter != null) {
                    videoplayeractivity_tv.channelAdapter.submitList(arraylist);
                    videoplayeractivity_tv.channelAdapter.selectedId = startTime;
                    // The adapter selection follows index, with -1 clearing it. The list view
                    // below uses its own fallback instead.
                    if (index != -1) {
                        videoplayeractivity_tv.channelAdapter.setSelectedPosition(index, true);
                    } else {
                        videoplayeractivity_tv.channelAdapter.setSelectedPosition(-1, true);
                    }
                }
                if (videoplayeractivity_tv.categoryListView != null) {
                    int k = index;
                    if (k == -1) {
                        if (arraylist.isEmpty()) {
                            k = -1;
                        } else {
                            // no position given: fall back to the first entry
                            k = 0;
                        }
                    }
                    if (k == -1) {
                        // nothing to do
                    } else {
                        // The scroll and focus step is posted to the list view, so it runs on a
                        // later pass of the main loop, after this method's updates.
                        videoplayeractivity_tv.categoryListView.post(new ScrollAndFocusTask(videoplayeractivity_tv, k, 3));
                    }
                }
                return;
            }
        }
    }
}
