package app.ui;

import android.view.View;

import com.apollogroup.tvplayer.R;

/**
 * UI-thread steps of PlaylistLoadTask, chosen by kind: 1 gives the load button focus again after an
 * authentication failure, 2 ends a cancelled load, 3 lets the background import go on once the UI
 * thread has run (it counts down the task's contentLatch).
 */
public final class TaskUiAction implements Runnable {
    public final PlaylistLoadTask task;
    public final int kind;

    public TaskUiAction(PlaylistLoadTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        PlaylistLoadTask task = this.task;
        switch (this.kind) {
            case 1: {
                // The button was enabled again with the loading panel hidden; the user retries from it.
                View btnLoad = task.hostActivity.findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.requestFocus();
                }
                break;
            }
            case 2: {
                // onPostExecute never runs for a cancelled task: the loading sequence is closed here,
                // keeping what was already imported.
                boolean hasContent = task.filmCount > 0 || task.serieCount > 0 || task.channelCount > 0 || task.epgCount > 0;
                task.hideLoadingDelayed(false, true, null, task.currentPlaylistId, hasContent);
                break;
            }
            default:
                task.contentLatch.countDown();
                break;
        }
    }
}
