package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Click on a row of the player's playlist navigator (kind 0): the playlist is selected and the
 * player switches to it (androidx.activity.MultiActionRunnable kind 15). A switch still waiting is replaced, so
 * only the last click counts.
 */
public final class SelectPlaylistListener implements View.OnClickListener {
    public final KeyNavigator navigator;
    public final KeyTarget holder;
    public final int kind;

    public SelectPlaylistListener(KeyNavigator navigator, KeyTarget holder, int kind) {
        this.navigator = navigator;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        int index = navigator.toPlaylistIndex(holder.getBindingAdapterPosition());
        if (index == RecyclerView.NO_POSITION) {
            return;
        }
        PlaylistEntity playlist = (PlaylistEntity) navigator.getCurrentList().get(index);
        navigator.cancelPendingRunnable();
        navigator.pendingRunnable = new androidx.activity.MultiActionRunnable(navigator, playlist, index, 15);
        navigator.mainHandler.post(navigator.pendingRunnable);
    }
}
