/*
 * Finishes a playlist load on behalf of a PlaylistLoadTask. It hides the loading view unless
 * navigation follows, sets the M3ULoadingActivity's result, and then either starts a follow-up
 * action or finishes the activity. The intent extras LOAD_CONTENT_FOR_ACTIVE_PLAYLIST and
 * IS_NEW_PROFILE_FLOW and the task's defaultUserCreated flag steer these choices. The activity's
 * executor is shut down last.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.media3.exoplayer.audio.m_2;
import com.albevo.wave_iptv.M3ULoadingActivity;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

public final class LoadFinishRunnable implements Runnable {
    public final PlaylistLoadTask task;
    public final boolean success;
    public final boolean stopped;
    public final long playlistId;
    public final boolean willNavigate;
    public final View view;
    public final boolean contentProcessed;
    public final String playlistName;

    public LoadFinishRunnable(PlaylistLoadTask playlistLoadTask, boolean success, boolean stopped, long playlistId, boolean willNavigate, View view, boolean contentProcessed, String playlistName) {
        this.task = playlistLoadTask;
        this.success = success;
        this.stopped = stopped;
        this.playlistId = playlistId;
        this.willNavigate = willNavigate;
        this.view = view;
        this.contentProcessed = contentProcessed;
        this.playlistName = playlistName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlaylistLoadTask task = this.task;
        M3ULoadingActivity activity = task.loadingActivity;
        boolean success = this.success;
        boolean stopped = this.stopped;
        long playlistId = this.playlistId;
        boolean willNavigate = this.willNavigate;
        // The view stays visible only for a successful, unstopped load with a real id (-1 means
        // none) that will navigate and is not a load for the active playlist.
        boolean keepViewVisible = success && !stopped && playlistId != -1L
                && !activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false) && willNavigate;
        View view = this.view;
        if (view != null && !keepViewVisible) {
            view.setVisibility(8);
        }
        Log.d("LoadM3UTask",
                "finishLoadingSequence: success=" + success + ", stopped=" + stopped + ", isNewProfileFlow="
                + activity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false) + ", loadForActive="
                + activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false)
                + ", createdDefaultUserInThisTask=" + task.defaultUserCreated + ", willNavigateToFilms=" + willNavigate);
        boolean contentProcessed = this.contentProcessed;
        // && binds tighter than ||, so a stopped load counts when content was processed; e.g.
        // success false, stopped true, contentProcessed true and id 5 give RESULT_OK (-1) with the
        // id and name.
        if (playlistId != -1L && (success || stopped && contentProcessed)) {
            Intent intent = new Intent();
            intent.putExtra("new_playlist_id", playlistId);
            intent.putExtra("new_playlist_name", playlistName);
            activity.setResult(-1, intent);
            m_2.u(new StringBuilder("finishLoadingSequence: setResult OK avec playlistId="), playlistId, "LoadM3UTask");
        } else {
            // 0 is RESULT_CANCELED, sent with no data.
            activity.setResult(0);
            Log.d("LoadM3UTask",
                    "finishLoadingSequence: setResult CANCELED (success=" + success + ", stopped=" + stopped
                    + ", wasContentProcessed=" + contentProcessed + ", finalPlaylistId=" + playlistId + ")");
        }
        boolean isNewProfileFlow = activity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false);
        boolean loadForActive = activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
        // A created default user with a real id, or any load for the active playlist, takes the
        // action path, which does not call finish here.
        if (task.defaultUserCreated && playlistId != -1L || loadForActive) {
            Pattern pattern = M3ULoadingActivity.M3U_PATTERN;
            LoadingActivityAction action = new LoadingActivityAction(activity, 1);
            // Run the follow-up action on a background scheduler and deliver the result on the main thread.
            Completable.fromRunnable(action).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
        } else if (isNewProfileFlow) {
            activity.finish();
        } else {
            activity.finish();
        }
        ExecutorService executor = activity.executor;
        // shutdown lets queued tasks finish but accepts no new ones; the check avoids calling it
        // twice.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
