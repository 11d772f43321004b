package ui;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

import nb.UpdateState;
import sync.SyncState;

/**
 * Observers of the update view model on the playlist settings page: kind 0 applies each update
 * snapshot, kind 1 moves the progress bar with each progress event.
 */
public final class StateObserver implements Observer<Object> {
    public final PlaylistSettingsFragment fragment;
    public final int kind;

    public StateObserver(PlaylistSettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (!fragment.isAdded() || value == null) {
            return;
        }
        switch (kind) {
            case 0:
                fragment.applyUiState((SyncState) value);
                break;
            default: {
                UpdateState state = (UpdateState) value;
                fragment.updateProgress(state.progress, state.progress < 100);
                break;
            }
        }
    }
}
