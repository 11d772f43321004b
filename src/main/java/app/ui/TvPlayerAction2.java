package app.ui;

import android.util.Log;

import app.util.MultiScreenCallback;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Kind 0: premium gate of the live player's favourites button; granted access opens the player's
 * favourites list (a pick there plays in the favourites group, id -999).
 */
public final class TvPlayerAction2 implements MultiScreenCallback {
    public static final long FAVORITES_GROUP_ID = -999L;

    public final VideoPlayerActivity_TV activity;
    public final int kind;

    public TvPlayerAction2(VideoPlayerActivity_TV activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAccessGranted() {
        activity.hidePlayerOverlays();
        activity.showFavoritesList();
    }

    @Override
    public void onAccessDenied() {
        Log.d("VideoPlayerActivity_TV", "Favoris refusés - utilisateur non premium");
    }
}
