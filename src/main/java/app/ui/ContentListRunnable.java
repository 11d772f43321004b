/*
 * Rebuilds the activity's map from playlist id to display name using a loaded list, then hands the
 * same map to the movie, series and channel adapters. Case 5 falls through into default, so every
 * kind takes this path.
 */
package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.apollogroup.tvplayer.R;

import java.util.List;

/**
 * Main-thread step of a ContentMoreInfoActivity load with its list; kind picks what the list is.
 * Kind 5: the user's playlists, whose names label the local rows of the item adapters.
 */
public final class ContentListRunnable implements Runnable {
    public final ContentMoreInfoActivity activity;
    public final List list;
    public final int kind;

    public ContentListRunnable(ContentMoreInfoActivity activity, List list, int kind) {
        this.activity = activity;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
            default:
                ContentMoreInfoActivity a = activity;
                // Skipped once the activity is finishing or destroyed, so a late load does not
                // touch its adapters.
                if (a.isFinishing() || a.isDestroyed()) {
                    return;
                }
                // Cleared first so playlists gone since the previous load drop out. A null list
                // leaves the map empty, and the adapters still receive that empty map.
                a.playlistNames.clear();
                if (list != null) {
                    for (Object o : list) {
                        // Entries of any other type are ignored rather than cast.
                        if (!(o instanceof PlaylistEntity)) continue;
                        PlaylistEntity p = (PlaylistEntity) o;
                        // Ids of 0 or below are left out. An empty name is replaced by the default
                        // label built with the id: id 7 with no name gets text_playlist_default
                        // formatted with 7.
                        if (p.playlistId > 0L) {
                            a.playlistNames.put(p.playlistId, TextUtils.isEmpty(p.name)
                                    ? a.getString(R.string.text_playlist_default, p.playlistId) : p.name);
                        }
                    }
                }
                // All three adapters receive the same map instance.
                a.moviesAdapter.setPlaylistNames(a.playlistNames);
                a.seriesAdapter.setPlaylistNames(a.playlistNames);
                a.channelsAdapter.setPlaylistNames(a.playlistNames);
                break;
        }
    }
}
