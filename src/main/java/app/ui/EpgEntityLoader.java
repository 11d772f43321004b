/*
 * Holds the arguments for one EPG lookup: the database, a channel id, a channel name and a source
 * tag. loadEpgEntity passes these to the EPG DAO's findEpgEntity and returns its result.
 */
package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class EpgEntityLoader {
    /**
     * Only picks a branch in loadEpgEntity; both branches run the same query with the same
     * arguments, so the result does not depend on mode.
     */
    public final int mode;
    public final AppDatabase database;
    public final long channelId;
    public final String channelName;
    public final String sourceTag;

    public EpgEntityLoader(AppDatabase appDatabase, long j, String str, String str2, int i) {
        this.mode = i;
        this.database = appDatabase;
        this.channelId = j;
        this.channelName = str;
        this.sourceTag = str2;
    }

    public final EPGEntity loadEpgEntity() {
        switch (this.mode) {
            case 0:
                int[] iArr = VideoPlayerActivity_TV.hiddenControlIds;
                return this.database.getEPGDao().findEpgEntity(this.channelId, this.channelName, this.sourceTag);
            default:
                int[] iArr2 = VideoPlayerActivity_TV.hiddenControlIds;
                return this.database.getEPGDao().findEpgEntity(this.channelId, this.channelName, this.sourceTag);
        }
    }
}
