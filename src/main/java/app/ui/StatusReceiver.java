/*
 * Receives broadcasts for one of three screens, with kind choosing how target is cast and used: 0
 * and 1 serve playlist fragments and 2 serves the series details screen. For the playlist kinds,
 * UPDATE_STATUS carries a status string and progress, and UPDATE_COMPLETE carries a success flag
 * and message; both are forwarded to the UI thread in runnables that hold this receiver and a kind
 * code. Kind 2 merges an episode's watch progress into the activity's map and refreshes only that
 * episode's row when its season is selected. A target of the wrong type for kind fails with
 * ClassCastException.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.List;
import java.util.Map;

public final class StatusReceiver extends BroadcastReceiver {

    public final int kind; // 0 = PlaylistGeneralFragment, 1 = PlaylistSettingsFragment, 2 = SerieDetailsActivity
    /**
     * Typed as Object so one class can serve all three screens; its real type must match kind.
     */
    public final Object target;

    public StatusReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                PlaylistGeneralFragment fragment = (PlaylistGeneralFragment) target;
                // A detached fragment has no activity, so the broadcast is dropped.
                if (fragment.getActivity() != null) {
                    String action = intent.getAction();
                    if ("com.albevo.wave_iptv.UPDATE_STATUS".equals(action)) {
                        String status = intent.getStringExtra("status");
                        int progress = intent.getIntExtra("progress", 0);

                        // The status runnable uses kind 12 here and 16 for the settings screen;
                        // completion uses 9 here and 10 there.
                        fragment.getActivity().runOnUiThread(
                            new androidx.activity.MultiActionRunnable(this, status, progress, 12)
                        );
                    } else if ("com.albevo.wave_iptv.UPDATE_COMPLETE".equals(action)) {
                        boolean success = intent.getBooleanExtra("success", false);
                        String message = intent.getStringExtra("message");

                        fragment.getActivity().runOnUiThread(
                            new TaskRunnable(this, success, message, 9)
                        );
                    }
                }
                break;
            }
            case 1: {
                // A null intent or action is ignored before the switch below, which would fail on
                // a null hashCode call.
                if (intent == null || intent.getAction() == null) return;
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) target;
                // Failures from here on are swallowed by the catch, leaving the fragment as it was
                // at the point of failure.
                try {
                    String action = intent.getAction();
                    // Local code that shadows the field: -1 stands for an unknown action, which
                    // leaves both cases below unmatched.
                    int kind = -1;

                    // hashCode only narrows the choice; equals confirms the exact action in case
                    // another string shares the hash.
                    switch (action.hashCode()) {
                        case 44411375: // "com.albevo.wave_iptv.UPDATE_STATUS"
                            if (action.equals("com.albevo.wave_iptv.UPDATE_STATUS")) {
                                kind = 0;
                            }
                            break;

                        case 2106489846: // "com.albevo.wave_iptv.UPDATE_COMPLETE"
                            if (action.equals("com.albevo.wave_iptv.UPDATE_COMPLETE")) {
                                kind = 1;
                            }
                            break;
                    }

                    switch (kind) {
                        case 0: { // UPDATE_STATUS
                            String status = intent.getStringExtra("status");
                            int progress = intent.getIntExtra("progress", 0);

                            if (fragment.getActivity() != null) {
                                fragment.getActivity().runOnUiThread(
                                    new androidx.activity.MultiActionRunnable(this, status, progress, 16)
                                );
                            }
                            break;
                        }

                        case 1: { // UPDATE_COMPLETE
                            boolean success = intent.getBooleanExtra("success", false);
                            String message = intent.getStringExtra("message");

                            // The in-progress flag is cleared even when the fragment is detached
                            // and no UI update follows.
                            fragment.isUpdateInProgress = false;

                            if (fragment.getActivity() != null) {
                                fragment.getActivity().runOnUiThread(
                                    new TaskRunnable(this, success, message, 10)
                                );
                            }
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    // Gestion silencieuse de l'erreur
                }
                break;
            }
            case 2: {
                String episodeId = intent.getStringExtra("episodeId");
                // The progress extra is read as a long position, defaulting to 0.
                long position = intent.getLongExtra("progress", 0);

                if (episodeId != null) {
                    SerieDetailsActivity activity = (SerieDetailsActivity) target;

                    EpisodeProgressEntity cachedProgress =
                        activity.episodeProgressMap != null ? (EpisodeProgressEntity) activity.episodeProgressMap.get(episodeId) : null;

                    // Missing extras fall back to the cached entry: with progress 120000, no
                    // duration extra and a cached duration of 2400000, 2400000 is used; without a
                    // cache entry it is 0.
                    long duration = intent.hasExtra("duration")
                            ? intent.getLongExtra("duration", 0)
                            : (cachedProgress != null ? cachedProgress.getDuration() : 0L);

                    // Same fallback for the watched flag, defaulting to false.
                    boolean isWatched = intent.hasExtra("isWatched")
                            ? intent.getBooleanExtra("isWatched", false)
                            : (cachedProgress != null && cachedProgress.isWatched());

                    activity.updateEpisodeProgressMap(isWatched, episodeId, position, duration);

                    if (activity.seasonAdapter != null) {
                        // The adapter gets the updated map before any row is redrawn.
                        activity.seasonAdapter.setProgressMap(activity.episodeProgressMap);

                        EpisodeListAdapter adapter = activity.seasonAdapter;
                        Integer seasonPosition = null;

                        // Recherche manuelle de la position de la saison contenant l'épisode ciblé
                        for (Map.Entry<Integer, List<EpisodeEntity>> entry : ((Map<Integer, List<EpisodeEntity>>) adapter.episodesBySeason).entrySet()) {
                            List<EpisodeEntity> episodes = entry.getValue();
                            for (int i = 0; i < episodes.size(); i++) {
                                if (String.valueOf(episodes.get(i).id).equals(episodeId)) {
                                    seasonPosition = entry.getKey();
                                    break;
                                }
                            }
                            if (seasonPosition != null) {
                                break;
                            }
                        }

                        // Rows are refreshed only when the episode belongs to the selected season.
                        if (seasonPosition != null && seasonPosition == adapter.selectedSeason) {
                            if (adapter.episodesAdapter != null) {
                                int episodePosition = adapter.episodesAdapter.getPositionForEpisode(episodeId);
                                if (episodePosition != -1) {
                                    // Passes PROGRESS_ONLY as a payload, so onBindViewHolder
                                    // receives it for a partial rebind; -1 above means the episode
                                    // is not in the list.
                                    adapter.episodesAdapter.notifyItemChanged(episodePosition, "PROGRESS_ONLY");
                                }
                            }
                        }
                    }
                }
                break;
            }
            // The library receiver kind (androidx.recyclerview.widget.f0_2.o(), internal, no project
            // caller) is dropped; any other kind does nothing.
            default:
                break;
        }
    }
}
