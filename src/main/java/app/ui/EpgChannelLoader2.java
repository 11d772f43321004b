/*
 * Looks up the channel for an EPG programme in the owner's database. With two known ids it first
 * asks for an exact match and falls back to the programme's EPG channel id alone when no match is
 * found. It also falls back when either id is -1. The kind only decides which argument slot of
 * findChannel each id fills.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import java.util.concurrent.Callable;

/**
 * Looks up the channel of an EPG programme; falls back to a lookup by EPG id alone.
 * kind 0 and the default pass the two ids to the database in opposite order.
 */
public final class EpgChannelLoader2 implements Callable {

    /**
     * A value of -1 in either id marks it as unknown and forces the lookup by EPG id alone.
     */
    public final long primaryId;

    public final EPGEntity program;
    public final int kind;
    public final long secondaryId;
    public final ChannelDataOwner owner;

    public EpgChannelLoader2(ChannelDataOwner owner, long producerId, long targetChannelId, EPGEntity program, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.primaryId = producerId;
        this.secondaryId = targetChannelId;
        this.program = program;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                long playlistId;
                long channelId = this.primaryId;
                AppDatabase database = this.owner.database;
                EPGEntity epg = this.program;
                // Either id at -1 skips the exact lookup. For example, primaryId 5 with
                // secondaryId -1 goes straight to findChannelByEpgId.
                if (channelId == -1 || (playlistId = this.secondaryId) == -1) {
                    return database.channelDao().findChannelByEpgId(epg.epgChannelId);
                }
                // Here secondaryId fills the first slot and primaryId the second.
                ChaineTVEntity channel = database.channelDao().findChannel(playlistId, channelId, epg.epgChannelId);
                if (channel != null) {
                    return channel;
                }
                // With no exact match, the lookup retries with the EPG channel id only, so a
                // channel can still be returned when the ids do not match.
                return database.channelDao().findChannelByEpgId(epg.epgChannelId);
            }
            default: {
                long channelId = this.primaryId;
                AppDatabase database = this.owner.database;
                EPGEntity epg = this.program;
                // The default branch tests the two ids one after the other but reaches the same
                // EPG-id-only lookup on -1.
                if (channelId == -1) {
                    return database.channelDao().findChannelByEpgId(epg.epgChannelId);
                }
                long playlistId = this.secondaryId;
                if (playlistId == -1) {
                    return database.channelDao().findChannelByEpgId(epg.epgChannelId);
                }
                // Unlike kind 0, primaryId goes in the first slot and secondaryId in the second.
                ChaineTVEntity channel = database.channelDao().findChannel(channelId, playlistId, epg.epgChannelId);
                if (channel != null) {
                    return channel;
                }
                return database.channelDao().findChannelByEpgId(epg.epgChannelId);
            }
        }
    }
}
