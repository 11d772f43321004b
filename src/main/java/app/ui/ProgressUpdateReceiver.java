package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Kind 2: the player saved an episode's progress (local broadcast episode_progress_updated with
 * episodeId, progress, duration, isWatched). The series screen stores it, then refreshes its
 * start/resume button and the progress of its episode rows.
 */
public final class ProgressUpdateReceiver extends BroadcastReceiver {

    public final SerieDetailsActivity activity;
    public final int kind;

    public ProgressUpdateReceiver(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SerieDetailsActivity a = this.activity;
        String episodeId = intent.getStringExtra("episodeId");
        if (TextUtils.isEmpty(episodeId) || a.isFinishing() || a.isDestroyed()) return;
        a.updateEpisodeProgressMap(intent.getBooleanExtra("isWatched", false), episodeId,
                intent.getLongExtra("progress", 0L), intent.getLongExtra("duration", 0L));
        if (a.episodesBySeason != null && !a.episodesBySeason.isEmpty()) {
            a.setupStartResumeButton();
        } else {
            a.setupStartResumeButtonFast();
        }
        RecyclerView list = a.episodesRecyclerView;
        RecyclerView.Adapter adapter = list != null ? list.getAdapter() : null;
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "PROGRESS_ONLY");
        }
    }
}
