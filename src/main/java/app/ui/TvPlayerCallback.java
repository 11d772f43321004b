/*
 * Links the premium check to starting multi-screen. Granted access hands off to ChannelListHolder
 * kind 0, and denial only writes a debug log, so the player stays as it was.
 */
package app.ui;

import android.util.Log;

import app.util.MultiScreenCallback;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/** Kind 0: premium gate of the live player's multi-screen; granted access turns multi-screen on. */
public final class TvPlayerCallback implements MultiScreenCallback {
    public final VideoPlayerActivity_TV activity;
    public final int kind;

    public TvPlayerCallback(VideoPlayerActivity_TV activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAccessGranted() {
        new ChannelListHolder(activity, 0).onAccessGranted();
    }

    @Override
    public void onAccessDenied() {
        Log.d("VideoPlayerActivity_TV", "Multi-écrans refusé - utilisateur non premium");
    }
}
