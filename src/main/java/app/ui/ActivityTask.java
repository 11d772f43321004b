/*
 * Carries one deferred UI action as a Runnable: the constructor captures a target activity, a kind
 * code, a long id, a boolean and an untyped payload, and run() switches on the kind to cast the
 * activity and payload to what that branch expects. Kind 0 runs a nested Runnable, kind 1 applies
 * a group rename on the films screen, kind 2 fetches stored search results and hands them to the
 * UI thread, kind 3 applies a search batch, kind 4 resets player state and starts playback, and
 * any other kind updates the TV player. The long and boolean change meaning per kind, so the kind
 * passed must match the activity and payload types.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import androidx.lifecycle.MutableLiveData;
import androidx.media3.exoplayer.audio.m_2;

import app.util.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.apollogroup.tvplayer.R;
import com.google.firebase.firestore.core.f_2;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * All inputs sit in final fields, so the task acts on exactly the values given at construction
 * whenever it is finally run.
 */
public final class ActivityTask implements Runnable {

    /**
     * Selects the branch in run(); 0 through 4 have their own case and every other value falls to
     * the TV player branch.
     */
    public final int kind;
    /**
     * Typed only by the branch: a Runnable for 0, the new group name for 1, an ExecutorService for
     * 2, a result List for 3, the String passed to playUrl for 4, and the channel name String
     * otherwise.
     */
    public final Object payload;
    /**
     * Means per kind: enable the latest-request check (0), rename succeeded (1), shut down the
     * executor (2), first batch (3), resume requested (4), and the custom-group state stored
     * otherwise.
     */
    public final boolean flag;
    public final BaseActivity activity;
    /**
     * Its role varies too: compared with requestCounter2 (0), group id (1 and the default branch),
     * search request id (2 and 3), and the start position that is logged and seeked to (4).
     */
    public final long requestId;

    /**
     * General constructor where the caller picks the kind; this class has no fixed-kind
     * constructor for kinds 2, 3 and 4, so those are built through this one.
     */
    public ActivityTask(BaseActivity baseActivity, long requestId, boolean flag, Object payload, int kind) {
        this.kind = kind;
        this.activity = baseActivity;
        this.requestId = requestId;
        this.flag = flag;
        this.payload = payload;
    }

    /**
     * Fixed to kind 0, wrapping a Runnable that is dropped when flag is set and a newer request
     * has started.
     */
    public ActivityTask(FilmsActivity filmsActivity, Runnable runnable, boolean flag, long requestId) {
        this.kind = 0;
        this.activity = filmsActivity;
        this.payload = runnable;
        this.flag = flag;
        this.requestId = requestId;
    }

    /**
     * Fixed to kind 1; flag reports whether the rename succeeded and requestId is the renamed
     * group's id.
     */
    public ActivityTask(FilmsActivity filmsActivity, boolean flag, long requestId, String str) {
        this.kind = 1;
        this.activity = filmsActivity;
        this.flag = flag;
        this.requestId = requestId;
        this.payload = str;
    }

    /**
     * Fixed to kind 5, which reaches the default branch of run().
     */
    public ActivityTask(VideoPlayerActivity_TV videoPlayerActivity_TV, long requestId, String str, boolean flag) {
        this.kind = 5;
        this.activity = videoPlayerActivity_TV;
        this.requestId = requestId;
        this.payload = str;
        this.flag = flag;
    }

    /**
     * Copies the fields into locals and dispatches; every branch ends in return, so one call
     * performs one action. The casts are unchecked, so a mismatched activity or payload type
     * throws ClassCastException.
     */
    @Override
    public final void run() {
        BaseActivity baseActivity = this.activity;
        Object payload = this.payload;
        long requestId = this.requestId;
        boolean flag = this.flag;
        switch (this.kind) {
            case 0:
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                FilmsActivity filmsActivity = (FilmsActivity) baseActivity;
                filmsActivity.getClass();
                Runnable runnable = (Runnable) payload;
                // A null Runnable is ignored. With flag false it runs unconditionally; with flag
                // true it runs only if requestCounter2 still equals the captured id, e.g. captured
                // 7 while the counter has moved to 8 drops the work.
                if (runnable != null) {
                    // When requested, only run if this is still the latest request
                    if (!flag || filmsActivity.requestCounter2.get() == requestId) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FilmsActivity filmsActivity2 = (FilmsActivity) baseActivity;
                String str = (String) payload;
                // flag false means the rename failed: an error message is shown and auto-scroll is
                // still postponed for that group, and nothing else changes.
                if (!flag) {
                    DecelerateInterpolator interpolator2 = FilmsActivity.decelerateInterpolator;
                    m_2.q(filmsActivity2, R.string.error_erreur_lors_du_renommage, filmsActivity2, 0);
                    filmsActivity2.postponeAutoScroll(requestId);
                    return;
                }
                FilmsGroupsAdapter filmsGroupsAdapter = filmsActivity2.groupAdapter2;
                // The in-memory group is patched in place only when the adapter holds groups and
                // the id is found; a missing group skips the row update but the remaining steps
                // still run.
                if (!(filmsGroupsAdapter == null || filmsGroupsAdapter.groups == null || filmsGroupsAdapter.groups.isEmpty())) {
                    int groupIndexById = filmsGroupsAdapter.indexOfGroupId(requestId);
                    if (groupIndexById >= 0) {
                        ((GroupEntity) filmsGroupsAdapter.groups.get(groupIndexById)).setCustomName(str);
                        filmsGroupsAdapter.notifyItemChanged(groupIndexById);
                    }
                }
                // When the renamed group is the open one, the new name also goes to
                // currentGroupName, previousCategory and the saved last selection, so the name
                // lookup in FilmsCommand kind 8 finds it under the new name.
                if (filmsActivity2.currentGroupId == requestId) {
                    filmsActivity2.currentGroupName = str;
                    filmsActivity2.previousCategory = str;
                    filmsActivity2.saveLastGroupSelection(str, filmsActivity2.contentType);
                }
                filmsActivity2.updateDetailsView();
                filmsActivity2.scrollToSelectedPosition(requestId);
                AppUtils.makeToast(filmsActivity2, filmsActivity2.getString(R.string.ui_groupe_renomm_avec_succs), 0).show();
                // Receivers registered with LocalBroadcastManager for this action learn that a
                // group name changed; the intent carries no extras, so they must reload names
                // themselves.
                LocalBroadcastManager.getInstance(filmsActivity2).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
                filmsActivity2.postponeAutoScroll(requestId);
                return;
            case 2:
                int initialValue = GlobalSearchActivity.INITIAL_VALUE;
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) baseActivity;
                List results = new ArrayList();
                // The query runs on whatever thread invoked run(); only the handoff of the results
                // is moved to the UI thread below.
                try {
                    results = globalSearchActivity.database.searchDao().getResults(requestId);
                } catch (Exception e) {
                    // Keep the empty list when the query fails
                }
                globalSearchActivity.runOnUiThread(new SearchResultsRunnable(globalSearchActivity, requestId, results, 0));
                // The ExecutorService in payload is shut down only when flag is set; shutdown lets
                // tasks already submitted finish but accepts no new ones.
                if (flag) {
                    ((ExecutorService) payload).shutdown();
                    return;
                }
                return;
            case 3:
                int initialValue2 = GlobalSearchActivity.INITIAL_VALUE;
                GlobalSearchActivity globalSearchActivity2 = (GlobalSearchActivity) baseActivity;
                // Batches from a superseded request are dropped entirely, leaving adapter and
                // loading state untouched.
                if (globalSearchActivity2.isActiveRequest(requestId)) {
                    List list = (List) payload;
                    // More pages remain when a page count is known and the next page does not pass
                    // it: startPage 3 with maxPage 3 gives true, startPage 4 gives false, and
                    // maxPage 0 gives false whatever startPage is.
                    boolean hasMore = globalSearchActivity2.maxPage > 0 && globalSearchActivity2.startPage <= globalSearchActivity2.maxPage;
                    globalSearchActivity2.resultsPending = !hasMore;
                    globalSearchActivity2.searchInProgress = false;
                    globalSearchActivity2.resultsAdapter.setLoading(false);
                    globalSearchActivity2.resultsAdapter.hasMore = hasMore;
                    StringBuilder message = new StringBuilder("Actor search batch done requestId=");
                    message.append(requestId);
                    message.append(" initial=");
                    message.append(flag);
                    message.append(" results=");
                    message.append(list != null ? list.size() : 0);
                    message.append(" nextPage=");
                    message.append(globalSearchActivity2.startPage);
                    message.append(" totalPages=");
                    message.append(globalSearchActivity2.maxPage);
                    message.append(" hasMore=");
                    message.append(hasMore);
                    Log.d("GlobalSearchActivity", message.toString());
                    MutableLiveData searchResults = globalSearchActivity2.searchResults;
                    // flag marks the first batch, which replaces the list with a sorted copy or
                    // shows the empty-state message when nothing came back; setVisibility values 0
                    // and 8 are VISIBLE and GONE.
                    if (flag) {
                        globalSearchActivity2.setLoadingVisible(false);
                        if (list == null || list.isEmpty()) {
                            globalSearchActivity2.showEmptyState(globalSearchActivity2.getEmptyMessage());
                            return;
                        }
                        ArrayList sorted = new ArrayList(list);
                        sorted.sort(new f_2(globalSearchActivity2, 3));
                        searchResults.setValue(sorted);
                        globalSearchActivity2.resultsRecycler.setVisibility(0);
                        globalSearchActivity2.emptyStateContainer.setVisibility(8);
                    } else if (list != null && !list.isEmpty()) {
                        ArrayList merged = new ArrayList();
                        List current = (List) searchResults.getValue();
                        if (current != null && !current.isEmpty()) {
                            merged.addAll(current);
                        }
                        merged.addAll(list);
                        merged.sort(new f_2(globalSearchActivity2, 3));
                        searchResults.setValue(merged);
                    } else if (!hasMore) {
                        globalSearchActivity2.resultsAdapter.hasMore = false;
                    }
                }
                return;
            case 4:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) baseActivity;
                videoPlayerActivity.rightInfoText.setText(videoPlayerActivity.getDateTimeTitle());
                videoPlayerActivity.rightInfoText.setVisibility(0);
                videoPlayerActivity.updateTitle(null);
                videoPlayerActivity.updateEpisodeNavigation();
                m_2.x(new StringBuilder("loadEpisodeAndPlay - StartPos Intent: ").append(requestId).append(", Resume Intent: "), flag, "VideoPlayerActivity");
                // Per-item playback flags are cleared before playUrl so that state from the
                // previously played item does not carry into this one.
                videoPlayerActivity.controlsLocked = false;
                videoPlayerActivity.isFinished = false;
                videoPlayerActivity.isVideoFallback = false;
                videoPlayerActivity.isDecoderFallback = false;
                videoPlayerActivity.hasPendingSeek = false;
                videoPlayerActivity.isDirty = false;
                videoPlayerActivity.autoplayEnabled = false;
                videoPlayerActivity.currentCodec = null;
                videoPlayerActivity.offloadDisabled = false;
                videoPlayerActivity.fallbackActive = false;
                // For this kind requestId is the resume position and flag asks for resuming.
                Handler handler2 = videoPlayerActivity.handler;
                String str2 = (String) payload;
                // Resuming needs both flag and a positive position; otherwise playback starts at
                // the beginning and VideoPlayerTask2 is posted at once, while a resume posts the
                // SeekRunnable 500 ms after playUrl.
                if (!flag || requestId <= 0) {
                    Log.d("VideoPlayerActivity", "Démarrage de la lecture depuis le début (ou pas de reprise demandée via Intent)");
                    videoPlayerActivity.playUrl(str2);
                    handler2.post(new VideoPlayerTask2(videoPlayerActivity, 1));
                } else {
                    videoPlayerActivity.playUrl(str2);
                    handler2.postDelayed(new SeekRunnable(videoPlayerActivity, requestId, 1), 500L);
                }
                videoPlayerActivity.bindEpisodeDetails();
                return;
            default:
                int[] controlIds = VideoPlayerActivity_TV.hiddenControlIds;
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) baseActivity;
                // Skipped when the activity is finishing or destroyed, or when lastGroupId no
                // longer equals the captured id, so a late result for another group is not
                // applied.
                if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed() && videoPlayerActivity_TV.lastGroupId == requestId) {
                    videoPlayerActivity_TV.currentChannelName3 = (String) payload;
                    videoPlayerActivity_TV.customGroupActive2 = flag;
                    return;
                }
                return;
        }
    }
}
