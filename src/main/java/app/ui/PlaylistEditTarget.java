/*
 * Pairing of an EditPlaylistActivity with an index, both fixed at construction.
 */
package app.ui;

import com.albevo.wave_iptv.EditPlaylistActivity;

/**
 * Associe un index à une EditPlaylistActivity.
 */
public final class PlaylistEditTarget {
    public final int index;
    public final EditPlaylistActivity activity;

    public PlaylistEditTarget(EditPlaylistActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
}
