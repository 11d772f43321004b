/*
 * Inserts a watch history entity through the activity's Room database, then asks the sync
 * singleton to push with the HISTORY trigger. Both kinds do the same work and differ only in their
 * log messages; the channel name and stream id are used only for logging. Any failure is caught
 * and logged.
 */
package app.ui;

import android.util.Log;

import app.sync.GroupDaoImpl;
import app.sync.SyncTrigger;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

public final class WatchHistorySaver implements Runnable {
    public final int kind;
    public final VideoPlayerActivity activity;
    public final WatchHistoryEntity entity;
    public final String channelName;
    public final String streamId;

    public WatchHistorySaver(VideoPlayerActivity videoPlayerActivity, WatchHistoryEntity watchHistoryEntity, String str, String str2, int i) {
        this.kind = i;
        this.activity = videoPlayerActivity;
        this.entity = watchHistoryEntity;
        this.channelName = str;
        this.streamId = str2;
    }

    @Override
    public final void run() {
        SyncTrigger syncTrigger = SyncTrigger.HISTORY;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        String str = this.streamId;
        String str2 = this.channelName;
        WatchHistoryEntity watchHistoryEntity = this.entity;
        switch (this.kind) {
            case 0:
                String[] strArr = VideoPlayerActivity.FORCED_KEYWORDS;
                try {
                    // The push request comes after the insert, so a failed insert skips the push
                    // and goes straight to the error log.
                    videoPlayerActivity.database.watchHistoryDao().insert(watchHistoryEntity);
                    GroupDaoImpl.getInstance(videoPlayerActivity.getApplicationContext()).requestPush(syncTrigger);
                    Log.d("VideoPlayerActivity", "[HISTOIRE onPause] Insert BDD OK pour " + str2 + " ID: " + str);
                    break;
                } catch (Exception e2) {
                    Log.e("VideoPlayerActivity", "[HISTOIRE onPause] Erreur Insert BDD", e2);
                    break;
                }
            default:
                String[] strArr2 = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                try {
                    // Same insert-then-push order as kind 0; only the log tag text differs.
                    videoPlayerActivity.database.watchHistoryDao().insert(watchHistoryEntity);
                    GroupDaoImpl.getInstance(videoPlayerActivity.getApplicationContext()).requestPush(syncTrigger);
                    Log.i("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Entrée historique sauvegardée pour " + str2 + " ID: " + str);
                    break;
                } catch (Exception e3) {
                    Log.e("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Erreur lors de l'insertion BDD", e3);
                    break;
                }
        }
    }
}
