package app.ui;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Kind 2: a film was watched to the end; the film screens are told (ACTION_CONTENT_WATCHED with
 * the content type and id) so its watched state shows without a reload.
 */
public final class PlayerActivityRunnable implements Runnable {
    public static final String ACTION_CONTENT_WATCHED = "com.albevo.wave_iptv.ACTION_CONTENT_WATCHED";

    public final VideoPlayerActivity activity;
    public final int filmId;
    public final int kind;

    public PlayerActivityRunnable(VideoPlayerActivity activity, int filmId, int kind) {
        this.activity = activity;
        this.filmId = filmId;
        this.kind = kind;
    }

    @Override
    public void run() {
        Intent intent = new Intent(ACTION_CONTENT_WATCHED);
        intent.putExtra("contentType", "film");
        intent.putExtra("contentId", String.valueOf(filmId));
        intent.putExtra("filmId", filmId);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        Log.d("VideoPlayerActivity", "Film " + filmId + " marqué comme vu");
    }
}
