package app.ui;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import app.lookup.PairingOptions;

/**
 * Background step of a screen, selected by kind. Kind 0 (advanced EPG sources, on its executor):
 * the playlist's sources are read (the legacy EPG URL stands in when it has none) and shown, then
 * each source's programme count.
 */
public final class ActivityAction implements Runnable {
    public final Object owner;
    public final int kind;

    public ActivityAction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) owner;
        ArrayList<PairingOptions> loaded;
        try {
            loaded = activity.repository.sourcesOrDefaultAll(activity.userId, activity.playlistId, activity.legacyEpgUrl);
        } catch (Exception e) {
            loaded = new ArrayList<>();
        }
        // The screen keeps a source's id in expiresAt, URL in requestedBy, label in sourceDeviceId
        // and priority in ttlSeconds.
        for (PairingOptions source : loaded) {
            source.expiresAt = source.sourceId;
            source.requestedBy = source.url != null ? source.url : "";
            source.sourceDeviceId = source.label;
            source.ttlSeconds = source.priority;
        }
        final ArrayList<PairingOptions> result = loaded;
        activity.runIfAlive(() -> {
            activity.sources.clear();
            activity.sources.addAll(result);
            activity.renumberPriorities();
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
            activity.setLoading(false);
            activity.updateEmptyState();
        });
        // Programmes each source gave the guide (the EPG update keeps their source's id), by source id.
        HashMap<Long, Integer> counts = new HashMap<>();
        try (Cursor c = activity.database.getOpenHelper().getReadableDatabase().query(
                "SELECT sourceId, COUNT(*) FROM epg WHERE playlistId = ? AND sourceId IS NOT NULL GROUP BY sourceId",
                new Object[]{activity.playlistId})) {
            while (c.moveToNext()) {
                counts.put(c.getLong(0), c.getInt(1));
            }
        }
        activity.runIfAlive(new UiTaskRunnable(activity, counts, 18));
    }
}
