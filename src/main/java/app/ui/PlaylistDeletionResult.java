package app.ui;

import androidx.fragment.app.Fragment;

/** Result of a playlist deletion, delivered to the fragment that asked for it. */
public final class PlaylistDeletionResult {
    public final Fragment fragment;

    public PlaylistDeletionResult(Fragment fragment) {
        this.fragment = fragment;
    }
}
