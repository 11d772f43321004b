/*
 * Click handler for the playlist management screen that opens the add-playlist screen only when
 * built with reload true; with reload false a click does nothing.
 */
package app.playlist.ui;

import android.view.View;

import com.albevo.wave_iptv.PlaylistManagementActivity;

public final class ActivityReloadClickListener implements View.OnClickListener {
    public final boolean reload;
    public final PlaylistManagementActivity activity;

    public ActivityReloadClickListener(boolean reload, PlaylistManagementActivity playlistManagementActivity) {
        this.reload = reload;
        this.activity = playlistManagementActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.reload) {
            this.activity.openAddPlaylist();
        }
    }
}
