/*
 * Sets or clears the preferred EPG source override of each channel in a list, for one user and
 * playlist, through the owner's overrideDao. Every row deleted or written adds one to
 * overrideCounts[0], an array the caller passes in and can read after run() finishes.
 */
package app.lookup;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;

import java.util.List;

public final class EpgOverrideTask implements Runnable {

    public final EpgMatchRepository owner;
    public final List channels;
    public final long userId;
    public final long playlistId;
    public final Long preferredSourceId;
    public final int[] overrideCounts;
    public final long updatedAt;

    public EpgOverrideTask(EpgMatchRepository owner, List channels, long userId, long playlistId, Long preferredSourceId, int[] overrideCounts, long updatedAt) {
        this.owner = owner;
        this.channels = channels;
        this.userId = userId;
        this.playlistId = playlistId;
        this.preferredSourceId = preferredSourceId;
        this.overrideCounts = overrideCounts;
        this.updatedAt = updatedAt;
    }

    // A null preferred source removes the overrides, otherwise they are set to it
    @Override
    public final void run() {
        EpgMatchRepository repository = this.owner;

        for (ChaineTVEntity channel : (List<ChaineTVEntity>) this.channels) {
            // Channels that are null or have no positive id are skipped.
            if (channel != null && channel.id > 0) {
                EpgChannelSourceOverrideDao overrideDao = repository.overrideDao;
                EpgChannelSourceOverrideEntity existingOverride = overrideDao.findOverride(channel.id, this.userId, this.playlistId);
                if (this.preferredSourceId == null) {
                    if (existingOverride != null) {
                        repository.overrideDao.deleteOverride(channel.id, this.userId, this.playlistId);
                        this.overrideCounts[0]++;
                    }
                } else if (existingOverride == null || existingOverride.preferredSourceId != this.preferredSourceId.longValue()
                        || existingOverride.strictMode) {
                    // An override is rewritten only when none exists, when it points at another
                    // source or when it is in strict mode; the new row always has strictMode
                    // false, so rerunning with the same source changes and counts nothing.
                    EpgChannelSourceOverrideEntity entity = new EpgChannelSourceOverrideEntity();
                    // A positive existing overrideId is copied onto the new entity; otherwise the
                    // field keeps its default.
                    if (!(existingOverride == null) && existingOverride.overrideId > 0L) {
                        entity.overrideId = existingOverride.overrideId;
                    }
                    entity.userId = this.userId;
                    entity.playlistId = this.playlistId;
                    entity.localChannelId = channel.id;
                    entity.preferredSourceId = this.preferredSourceId;
                    entity.strictMode = false;
                    entity.updatedAt = this.updatedAt;
                    repository.overrideDao.insertOverride(entity);
                    this.overrideCounts[0]++;
                }
            }
        }
    }
}
