/*
 * Performs one deferred action at an adapter position in a SerieDetailsActivity. The actions are
 * scrolling the seasons list, focusing an episode row, loading a season under a guard flag, or
 * removing the position from the requested seasons.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SerieDetailsActivity tasks for a position.
 * kind: 0=scroll seasons, 1=focus episode (retry later as 4), 2=load season,
 *       3=forget requested season, other=focus episode once.
 */
public final class SerieDetailsTask2 implements Runnable {

    public final int kind;
    public final SerieDetailsActivity activity;

    public final int position;

    public SerieDetailsTask2(SerieDetailsActivity activity, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.seasonRecyclerView.scrollToPosition(this.position);
                return;
            case 1: {
                SerieDetailsActivity activity = this.activity;
                RecyclerView episodes = activity.episodesRecyclerView;
                // The holder is null while the row is not yet laid out, so the task posts itself
                // again as kind 4 after 150 ms; kind 4 tries only once, so retries never chain.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = episodes.findViewHolderForAdapterPosition(this.position);
                if (holder != null && holder.itemView != null) {
                    holder.itemView.requestFocus();
                    return;
                } else {
                    activity.episodesRecyclerView.postDelayed(new SerieDetailsTask2(activity, this.position, 4), 150L);
                    return;
                }
            }
            case 2: {
                int position = this.position;
                SerieDetailsActivity activity = this.activity;
                // The guard is cleared in finally, so seasonSelectionFlag returns to false even
                // when loadSeason throws.
                AtomicBoolean guard = activity.seasonSelectionFlag;
                try {
                    activity.loadSeason(position, true);
                    return;
                } finally {
                    guard.set(false);
                }
            }
            case 3:
                this.activity.requestedSeasons.remove(this.position);
                return;
            default: {
                // Kind 4 posts nothing further, so a row still missing after the 150 ms retry
                // stays unfocused.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = this.activity.episodesRecyclerView.findViewHolderForAdapterPosition(this.position);
                if (holder != null && holder.itemView != null) {
                    holder.itemView.requestFocus();
                    return;
                }
                return;
            }
        }
    }
}
