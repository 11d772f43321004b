package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.apollogroup.tvplayer.R;

/**
 * Main-thread step of the TV player's side lists; kind picks it.
 * Kind 21: the programme list just took the focus; the programme on air (else the first row) gets
 * it, scrolling there first when the row is not laid out.
 * Kind 29: the current channel has no tvg id or no playlist is active, so no other source of it
 * can be looked up; the "not available" message shows.
 */
public final class FavoritesLoadTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final int kind;

    public FavoritesLoadTask(VideoPlayerActivity_TV activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        VideoPlayerActivity_TV a = activity;
        switch (kind) {
            case 21: {
                RecyclerView list = a.channelList3;
                ProgramAdapter programs = a.bufferingMonitor;
                if (list == null || programs == null || programs.getItemCount() == 0) {
                    return;
                }
                int target = programs.livePosition;
                if (target < 0 || target >= programs.getItemCount()) {
                    target = 0;
                }
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(target);
                if (holder != null) {
                    holder.itemView.requestFocus();
                    return;
                }
                final int position = target;
                list.scrollToPosition(position);
                list.post(() -> {
                    RecyclerView.ViewHolder laidOut = list.findViewHolderForAdapterPosition(position);
                    if (laidOut != null) {
                        laidOut.itemView.requestFocus();
                    }
                });
                return;
            }
            case 29:
            default:
                if (!a.isFinishing() && !a.isDestroyed()) {
                    androidx.media3.exoplayer.audio.m_2.s(a, R.string.btn_non_disponible, a, 0);
                }
                return;
        }
    }
}
