/*
 * Click handler for a playlist row whose mode picks the action: mode 0 moves the entry by -1, mode
 * 1 by +1, and every other mode makes it the active playlist. The two booleans gate each click,
 * and each move passes the activity its own button id followed by the opposite one.
 */
package app.playlist.ui;

import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistManagementActivity;

import app.data.PlaylistCacheEntry;

public final class PlaylistMoveClickListener implements View.OnClickListener {
    public final int mode;
    public final boolean first;
    public final boolean last;
    public final PlaylistManagementActivity activity;
    public final PlaylistCacheEntry playlist;

    public PlaylistMoveClickListener(boolean first, boolean last, PlaylistManagementActivity playlistManagementActivity, PlaylistCacheEntry entry, int n) {
        this.mode = n;
        this.first = first;
        this.last = last;
        this.activity = playlistManagementActivity;
        this.playlist = entry;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // A move needs both first and last true; any other combination ignores the click.
                if (!(this.first && this.last)) break;
                PlaylistManagementActivity host = this.activity;
                PlaylistCacheEntry entry = this.playlist;
                host.movePlaylist(entry, -1, R.id.btnMoveUpPlaylist, R.id.btnMoveDownPlaylist);
                break;
            }
            case 1: {
                if (!(this.first && this.last)) break;
                PlaylistManagementActivity host = this.activity;
                PlaylistCacheEntry entry = this.playlist;
                host.movePlaylist(entry, 1, R.id.btnMoveDownPlaylist, R.id.btnMoveUpPlaylist);
                break;
            }
            case 2: {
                // Activating needs first true and last false, the reverse of the move gate, so no
                // pair of flags allows both kinds of action.
                if (!this.first || this.last) break;
                PlaylistManagementActivity host = this.activity;
                PlaylistCacheEntry entry = this.playlist;
                host.setActivePlaylist(entry);
                break;
            }
            // Behaves exactly like mode 2, so modes 3 and above, and negative modes, also activate
            // the entry.
            default: {
                if (!this.first || this.last) break;
                PlaylistManagementActivity host = this.activity;
                PlaylistCacheEntry playlist = this.playlist;
                host.setActivePlaylist(playlist);
                break;
            }
        }
    }
}
