/*
 * Passes the chosen playlist and its id to scheduleFirstUserSetupDialog, the same step
 * DialogDismissTask mode 0 reaches, but with no dialog to close.
 */
package app.onboarding;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/** Continues the setup flow with the selected playlist. */
public final class PlaylistSelectTask implements Runnable {
    public final boolean isFirst;
    public final AppIntroActivity activity;
    public final boolean showSummary;
    public final boolean isAdditional;
    public final PlaylistEntity playlist;

    public PlaylistSelectTask(AppIntroActivity activity, boolean isFirst, boolean isAdditional, PlaylistEntity playlist, boolean showSummary) {
        this.activity = activity;
        this.isFirst = isFirst;
        this.isAdditional = isAdditional;
        this.playlist = playlist;
        this.showSummary = showSummary;
    }

    @Override
    public final void run() {
        PlaylistEntity playlist = this.playlist;
        // The id is read from the entity, so a null playlist throws here before the activity is
        // called.
        long playlistId = playlist.getPlaylistId();
        this.activity.scheduleFirstUserSetupDialog(this.isFirst, this.isAdditional, playlist, playlistId, this.showSummary);
    }
}
