/*
 * Does one of two jobs, chosen by constructor. Kind 0 turns each StateHolder in the list into a
 * GroupVisibilityEntity for the fragment's playlist with the requested visibility, inserts the
 * entities in one batch, and broadcasts ACTION_GROUP_VISIBILITY_CHANGED locally. It then hands the
 * UI update to the main thread through either the activity or the toggle button. Kind 1 checks
 * that the series screen is still alive and has no grouped episodes before updating its
 * start/resume button.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Kind 0: worker that builds the {@link GroupVisibilityEntity} list, batch-inserts it,
 * broadcasts the change, then posts back to the main thread.
 * Kind 1: refreshes the start/resume button of a series.
 */
public final class GroupVisibilityRunnable2 implements Runnable {
    /** 0 = build-entities-and-insert, 1 = start/resume button update */
    public final int kind;
    /** outer fragment, or host activity (kind 1) */
    public final Object target;
    /** targets ArrayList, or EpisodeEntity (kind 1) */
    public final Object payload;
    /** target visibility flag, or button state (kind 1) */
    public final boolean flag;
    /** Context, or Button (kind 1) */
    public final Object extra;
    /** flag passed on to the UI callbacks, or whether to reset the button without an episode (kind 1) */
    public final boolean show;

    public GroupVisibilityRunnable2(GroupVisibilityListFragment target, ArrayList payload, boolean flag, Context extra, boolean show) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
        this.extra = extra;
        this.show = show;
    }

    public GroupVisibilityRunnable2(SerieDetailsActivity target, EpisodeEntity startEpisode, Button startResumeButton, boolean roleResolved, boolean previousRole) {
        this.kind = 1;
        this.target = target;
        this.payload = startEpisode;
        this.extra = startResumeButton;
        this.flag = roleResolved;
        this.show = previousRole;
    }

    @Override
    public final void run() {
        ArrayList entities;

        switch (this.kind) {
            case 0: {
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) this.target;
                ArrayList targets = (ArrayList) this.payload;
                Context appContext = (Context) this.extra;
                final GroupVisibilityListFragment fragmentCopy = fragment;

                try {
                    // The list is sized to the input so it never grows. Each StateHolder
                    // contributes its timestamp, paired with the fragment's playlistId and the
                    // same flag for every entity.
                    entities = new ArrayList(targets.size());
                    Iterator iterator = targets.iterator();
                    while (iterator.hasNext()) {
                        StateHolder p = (StateHolder) iterator.next();
                        entities.add(new GroupVisibilityEntity(fragmentCopy.playlistId, p.timestamp, this.flag));
                    }
                    // Empty input skips the insert, but the broadcast and the UI update still
                    // happen.
                    if (!entities.isEmpty()) {
                        fragmentCopy.groupVisibilityDao.insertAll(entities);
                    }
                    // The application context is used to obtain the broadcast manager.
                    LocalBroadcastManager.getInstance(appContext.getApplicationContext())
                            .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));

                    // When the fragment is not added or has no activity, runOnUiThread is
                    // unavailable, so the update is posted through the toggle-all button. If that
                    // button is null too, only the loading flag is cleared, here on the worker
                    // thread.
                    if (!fragmentCopy.isAdded() || fragmentCopy.getActivity() == null) {
                        View button = fragmentCopy.toggleAllButton;

                        if (button != null) {
                            button.post(new GroupVisibilityRunnable(fragmentCopy, this.show, 0));
                        } else {
                            fragmentCopy.loading = false;
                        }
                    } else {
                        fragmentCopy.getActivity().runOnUiThread(new com.google.firebase.database.connection.c_2(fragmentCopy, this.flag, this.show, 2));
                    }
                } catch (Exception e) {
                    // A failure in building, inserting or broadcasting is logged and then routed
                    // to a separate UI path. This path checks only getActivity(), not isAdded().
                    Log.e("GroupVisibilityListFrag", "Erreur lors du changement global de visibilité", e);

                    if (fragmentCopy.getActivity() == null) {
                        View button2 = fragmentCopy.toggleAllButton;

                        if (button2 != null) {
                            button2.post(new GroupVisibilityRunnable(fragmentCopy, this.show, 1));
                        } else {
                            fragmentCopy.loading = false;
                        }
                    } else {
                        fragmentCopy.getActivity().runOnUiThread(new FragmentContextRunnable(fragmentCopy, appContext, this.show, 8));
                    }
                }
                return;
            }
            case 1: {
                SerieDetailsActivity host = (SerieDetailsActivity) this.target;

                // No UI work is done on an activity that is finishing or destroyed.
                if (host.isFinishing() || host.isDestroyed()) return;

                // A non-empty episodesBySeason ends the task here; a null or empty map lets it
                // continue.
                if (host.episodesBySeason != null) {
                    if (!host.episodesBySeason.isEmpty()) return;
                }
                EpisodeEntity startEpisode = (EpisodeEntity) this.payload;
                Button startResumeButton = (Button) this.extra;
                // With an episode, the button is updated with that episode and flag. Without one,
                // the button is reset with null and false only when show is true; otherwise
                // nothing changes.
                if (startEpisode != null) {
                    host.updateStartResumeButtonUi(startResumeButton, startEpisode, this.flag);
                    return;
                } else {
                    if (this.show) {
                        host.updateStartResumeButtonUi(startResumeButton, null, false);
                        return;
                    }
                }
            }
        }
    }
}
