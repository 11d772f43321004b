package app.ui;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

import java.util.ArrayList;

import app.lookup.EpgMatchRepository;
import app.lookup.PairingOptions;

/**
 * Saving of the advanced EPG sources screen, selected by mode. Mode 1 (on the screen's executor):
 * the kept sources replace the playlist's ones, the playlist's EPG URL follows the first source,
 * and the screen closes with that URL (null when no kept URL is new, so the old guide is not kept
 * by mistake). Mode 0: the user confirmed the removal of sources, so mode 1 starts.
 */
public final class PurgeTask implements Runnable {
    public final EpgSourcesAdvancedActivity activity;
    public final ArrayList<PairingOptions> sources;
    public final boolean fallbackAvailable;
    public final int mode;

    public PurgeTask(EpgSourcesAdvancedActivity activity, ArrayList<PairingOptions> sources, boolean fallbackAvailable, int mode) {
        this.activity = activity;
        this.sources = sources;
        this.fallbackAvailable = fallbackAvailable;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            activity.setLoading(true);
            activity.executor.execute(new PurgeTask(activity, sources, fallbackAvailable, 1));
            return;
        }
        // The screen keeps a source's id in expiresAt, URL in requestedBy, label in sourceDeviceId
        // and priority in ttlSeconds.
        for (PairingOptions source : sources) {
            if (source.url == null) source.url = source.requestedBy;
            if (source.sourceId == null) source.sourceId = source.expiresAt;
            if (source.label == null) source.label = source.sourceDeviceId;
            if (source.priority == 0) source.priority = source.ttlSeconds;
        }
        EpgMatchRepository repository = new EpgMatchRepository(activity.getApplicationContext());
        String primaryUrl = sources.isEmpty() ? null : EpgMatchRepository.cleanUrl(sources.get(0).url);
        repository.saveSources(activity.userId, activity.playlistId, sources, null);
        repository.syncEpgUrl(activity.userId, activity.playlistId);
        String result = fallbackAvailable ? primaryUrl : null;
        activity.runOnUiThread(() -> {
            activity.setLoading(false);
            if (result == null) {
                activity.finishWithResult(null);
            } else {
                // The guide hears of the new sources, then the user picks an EPG update now or later.
                new TaskRunnable(activity, true, result, 4).run();
            }
        });
    }
}
