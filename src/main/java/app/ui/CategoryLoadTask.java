package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.auth.SessionManager;

/**
 * Background load of the first page of a group the films screen opened (openCategory). The page
 * comes from QueryTask's paging (kind 5, group and type already set on the screen); custom groups
 * also get their added times for sorting. The result goes to FilmsLoadTask2 (variant 1), which
 * drops it when another group was opened meanwhile.
 */
public final class CategoryLoadTask implements Runnable {
    public final FilmsActivity activity;
    public final long userId;
    public final ExecutorService executor;
    public final String groupName;
    public final String type;
    public final long groupId;
    public final long requestId;
    public final long requestGroupId;
    public final String requestKey;
    public final int kind;

    public CategoryLoadTask(FilmsActivity activity, long userId, ExecutorService executor, String groupName,
                            String type, long groupId, long requestId, long requestGroupId, String requestKey, int kind) {
        this.activity = activity;
        this.userId = userId;
        this.executor = executor;
        this.groupName = groupName;
        this.type = type;
        this.groupId = groupId;
        this.requestId = requestId;
        this.requestGroupId = requestGroupId;
        this.requestKey = requestKey;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            long playlistId = SessionManager.getInstance(activity).getActivePlaylistId();
            AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
            ArrayList items = new ArrayList((ArrayList) new QueryTask(5, userId, playlistId, activity).call());
            HashMap params = new HashMap();
            GroupEntity group = db.getGroupDao().getGroupById(groupId);
            if (group != null && group.isCustom()) {
                params.putAll(FilmsActivity.loadCustomGroupTimestamps(groupId, userId, db));
            }
            activity.runOnUiThread(new FilmsLoadTask2(activity, requestId, requestGroupId, requestKey, params, items, groupName, 1));
        } catch (Exception e) {
            Log.e("FilmsActivity", "Chargement du groupe " + groupName + " impossible", e);
            activity.runOnUiThread(() -> new FilmsCallback(activity, 5).accept(e));
        }
    }
}
