package androidx.media3.datasource;

import androidx.annotation.Nullable;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import app.auth.SessionManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Background task of the films screen, run through an Rx Single; the kind picks the task.
 * Kind 7 (first: FilmsActivity, second: a group name without a group id): the films or series of
 * the active playlist filed under that group name. The first time, the screen's content type is
 * decided from the name (films are checked before series).
 */
public final class d_2 implements Callable<Object> {
    public final Object first;
    public final Object second;
    public final int kind;

    public d_2(@Nullable Object first, @Nullable Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 7:
            default: {
                FilmsActivity activity = (FilmsActivity) first;
                String groupName = (String) second;
                ArrayList<Object> items = new ArrayList<>();
                if (groupName == null) return items;
                AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                long playlistId = SessionManager.getInstance(activity).getActivePlaylistId();
                if (activity.contentType == null) {
                    if (!database.getFilmDao().listByPlaylistAndGroup(playlistId, groupName).isEmpty()) {
                        activity.contentType = "films";
                    } else if (database.getSerieDao().existsByTitle(groupName)) {
                        activity.contentType = "series";
                    }
                }
                // Any other content type gives the empty list.
                if ("films".equals(activity.contentType)) {
                    items.addAll(database.getFilmDao().listByPlaylistAndGroup(playlistId, groupName));
                } else if ("series".equals(activity.contentType)) {
                    items.addAll(database.getSerieDao().findByQuery(new SimpleSQLiteQuery(
                            "SELECT * FROM series WHERE playlistId = ? AND groupe = ? ORDER BY nomSerie LIMIT 30", new Object[]{playlistId, groupName})));
                }
                return items;
            }
        }
    }
}
