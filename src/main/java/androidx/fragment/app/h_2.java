package androidx.fragment.app;

import android.util.Log;
import android.widget.Button;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * UI step posted from a background lookup, by kind. Kind 1: after the EPG assignment editor applied a
 * proposal (see the case). Kind 2: a film or series taken out of the history by the films screen
 * (ActionTask kind 3). Kind 3: the series screen's start/resume
 * button gets the episode found (or none) and whether it resumes. Kind 5: the onboarding setup
 * dialog for the playlist read by setup.PlaylistSetupHelper.
 */
public final class h_2 implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public h_2(Object target, Object first, Object second, Object third, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // Kind 1: a proposal applied (and saved) in the EPG assignment editor. As after "apply all"
                // (MultiActionRunnable kind 6), the assignment screen returns the playlist as its result, and the guide is told.
                com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment editor = (com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment) target;
                if (editor.getActivity() instanceof com.albevo.wave_iptv.EpgChannelAssignmentActivity) {
                    ((com.albevo.wave_iptv.EpgChannelAssignmentActivity) editor.getActivity()).returnPlaylistResult = true;
                }
                editor.broadcastEpgUpdated();
                return;
            }
            case 2: {
                // Kind 2: "Remove from history" done (first: whether a film or series was removed,
                // second/third: the item). As after History's clear (FilmsClearTask), the History
                // view, when it shows, loads again without the item.
                com.albevo.wave_iptv.FilmsActivity films = (com.albevo.wave_iptv.FilmsActivity) target;
                if (!Boolean.TRUE.equals(first) || films.isFinishing() || films.isDestroyed()) return;
                app.ui.CacheConfig.clearHistoryCache();
                films.historyRowRemoved = films.isHistoryView; // its reload focuses the film now in that place
                if (films.isHistoryView) films.switchToHistory();
                return;
            }
            case 3: {
                SerieDetailsActivity activity = (SerieDetailsActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                activity.updateStartResumeButtonUi((Button) first, (EpisodeEntity) second,
                        Boolean.TRUE.equals(third));
                return;
            }
            case 5: {
                // Kind 5: the playlist read for the onboarding setup (TaskRunnable kind 17).
                ((setup.PlaylistSetupHelper) target).onPlaylistLoaded(
                        (com.albevo.wave_iptv.entity.PlaylistEntity) first, (Boolean) second,
                        Boolean.TRUE.equals(third));
                return;
            }
            default:
                Log.w("h_2", "UI step of kind " + kind + " has no handler here");
        }
    }
}
