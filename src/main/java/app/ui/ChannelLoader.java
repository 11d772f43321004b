/*
 * A Callable that asks the owner's channel DAO for the record whose source id equals the entity's
 * source id, and returns whatever the DAO returns.
 */
package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.concurrent.Callable;

/**
 * Looks up the stored record matching the channel's source id.
 */
public final class ChannelLoader implements Callable {
    public final int mode;
    public final ChannelDataOwner owner;
    public final ChaineTVEntity entity;

    public ChannelLoader(ChannelDataOwner owner, ChaineTVEntity entity, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public final Object call() {
        // Both branches run the same query, so the value of mode does not change the result.
        switch (this.mode) {
            case 0:
                return owner.database.channelDao().findBySourceId(entity.sourceId);
            default:
                return owner.database.channelDao().findBySourceId(entity.sourceId);
        }
    }
}
