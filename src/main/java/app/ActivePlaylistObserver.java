package app;

import android.util.Log;

import androidx.lifecycle.Observer;

/** Kind 0: the profile screen follows the session's active playlist id (logged; -1 = none). */
public final class ActivePlaylistObserver implements Observer<Long> {
    public final int kind;

    public ActivePlaylistObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onChanged(Long playlistId) {
        Log.d("ProfileSelectionAct", "Active playlist id: " + (playlistId != null ? playlistId : -1L));
    }
}
