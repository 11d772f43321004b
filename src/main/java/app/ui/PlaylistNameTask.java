package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Kind 0 (background): reads the active playlist's name and shows it in the group panel's
 * playlist label. Kind 1 (after a group reload): the group with this id becomes the selected one.
 */
public final class PlaylistNameTask implements Runnable {
    public final FilmsActivity activity;
    public final long id;
    public final int kind;

    public PlaylistNameTask(FilmsActivity activity, long id, int kind) {
        this.activity = activity;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            activity.runOnUiThread(() -> activity.selectGroup(id));
            return;
        }
        PlaylistEntity playlist = AppDatabase.getInstance(activity.getApplicationContext()).getPlaylistDao().getPlaylist(id);
        String name = playlist != null && playlist.getName() != null ? playlist.getName() : "";
        activity.runOnUiThread(() -> {
            if (activity.historyIndicator != null) activity.historyIndicator.setText(name);
        });
    }
}
