package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.List;

import app.lookup.EpgMatchRepository;
import app.lookup.TimedFlag;
import app.mediator.EpgLookupRequest;

/**
 * Saving of the EPG assignment editor, selected by kind. Kind 0 (on the editor's executor): every
 * source row with a guide channel typed (or locked, then the channel's tvg id) becomes the channel's
 * mapping on that source, locked as its switch says; the others are removed; the preferred source and strict mode are
 * stored as the channel's override (removed when there is none). The editor then leaves its busy
 * state with the request's snapshot as saved state, and the callback runs.
 */
public final class EpgSaveTask implements Runnable {
    public final EpgChannelAssignmentEditorFragment fragment;
    public final EpgLookupRequest request;
    public final Runnable callback;
    public final int kind;

    public EpgSaveTask(EpgChannelAssignmentEditorFragment fragment, EpgLookupRequest request, Runnable callback, int kind) {
        this.fragment = fragment;
        this.request = request;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        boolean saved = false;
        try {
            EpgMatchRepository repository = new EpgMatchRepository(fragment.requireContext().getApplicationContext());
            long userId = fragment.userId;
            long playlistId = fragment.playlistId;
            int channelId = fragment.localChannelId;
            long now = System.currentTimeMillis();
            repository.manualMapDao.deleteMapping(channelId, userId, playlistId);
            if (request.sourceMappings != null) {
                for (Object o : (List<?>) request.sourceMappings) {
                    TimedFlag mapping = (TimedFlag) o;
                    // The row's switch (enabled) is its lock (switchSourceMappingLocked): a row with a
                    // typed guide channel is saved either way, a locked empty row takes the tvg id.
                    if (mapping.sourceId <= 0L) continue;
                    String key = mapping.tvgIdOverride != null ? mapping.tvgIdOverride : mapping.enabled ? request.tvgId : null;
                    if (key == null || key.trim().isEmpty()) continue;
                    EpgManualChannelMapEntity row = new EpgManualChannelMapEntity();
                    row.userId = userId;
                    row.playlistId = playlistId;
                    row.localChannelId = channelId;
                    row.sourceId = mapping.sourceId;
                    row.sourceChannelId = key.trim();
                    row.locked = mapping.enabled;
                    row.updatedAt = now;
                    repository.manualMapDao.insertMapping(row);
                }
            }
            repository.overrideDao.deleteOverride(channelId, userId, playlistId);
            if (request.preferredSourceId != null && request.preferredSourceId > 0L) {
                EpgChannelSourceOverrideEntity override = new EpgChannelSourceOverrideEntity();
                override.userId = userId;
                override.playlistId = playlistId;
                override.localChannelId = channelId;
                override.preferredSourceId = request.preferredSourceId;
                override.strictMode = request.strictMode;
                override.updatedAt = now;
                repository.overrideDao.insertOverride(override);
            }
            EpgMatchRepository.clearCaches();
            saved = true;
        } catch (Exception e) {
            Log.e("EpgSaveTask", "EPG assignment not saved", e);
        }
        final boolean ok = saved;
        fragment.runOnUi(() -> {
            fragment.saving = false;
            fragment.setBusy(false);
            if (ok) {
                fragment.savedSnapshot = request.snapshot;
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }
}
