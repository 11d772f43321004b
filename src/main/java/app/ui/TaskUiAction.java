package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;

/**
 * UI-thread steps of PlaylistLoadTask, chosen by kind: 1 gives the load button focus again after an
 * authentication failure, 2 ends a cancelled load, 3 shows what an Xtream import brought in; the
 * import thread waits on contentLatch until that summary is closed (DismissListener2 kind 2).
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
            default: {
                // Same summary as the onboarding import (ContentSummaryTask): a row per content type
                // with a count above 0, singular label for exactly 1.
                M3ULoadingActivity activity = task.hostActivity;
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_content_summary, null);
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setView(view);
                builder.params.cancelable = false;
                AppDialog dialog = builder.create();
                showCount(activity, view, R.id.llFilmsStats, R.id.tvFilmsCount, task.filmCount,
                        R.string.content_films_singular, R.string.content_films_plural);
                showCount(activity, view, R.id.llSeriesStats, R.id.tvSeriesCount, task.serieCount,
                        R.string.content_series_singular, R.string.content_series_plural);
                showCount(activity, view, R.id.llChannelsStats, R.id.tvChannelsCount, task.channelCount,
                        R.string.content_channels_singular, R.string.content_channels_plural);
                Button okButton = (Button) view.findViewById(R.id.btnSummaryOk);
                okButton.setOnClickListener(v -> dialog.dismiss());
                // DismissListener2 kind 2 (still excluded with its screen kinds) counts the latch down.
                dialog.setOnDismissListener(d -> task.contentLatch.countDown());
                dialog.show();
                break;
            }
        }
    }

    public static void showCount(M3ULoadingActivity activity, View view, int rowId, int textId, int count,
                                 int singular, int plural) {
        if (count > 0) {
            ((LinearLayout) view.findViewById(rowId)).setVisibility(View.VISIBLE);
            String label = activity.getString(count > 1 ? plural : singular);
            ((TextView) view.findViewById(textId)).setText(count + " " + label);
        }
    }
}
