/*
 * Loads the favorite channels of one user and playlist and hands them to the player activity on
 * its UI thread, starting at the current channel's position. The single constructor fixes kind to
 * 1, and the switch has only a default branch, so run always does this load. An empty favorites
 * list or any exception posts a DismissRunnable with code 8 or 9 instead of the list. The query
 * runs on whatever thread calls run.
 */
package androidx.media3.exoplayer.audio;

import android.util.Log;

import androidx.activity.MultiActionRunnable;

import app.ui.DismissRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

// Runnable shared by several call sites; kind selects which task runs.
// Kind 0 (media3 audio event dispatch, library internal, no project caller) dropped.
public final class d_2 implements Runnable {
    public final int kind;

    public final Object target;

    /**
     * Id of the channel that is playing; -1 skips the search and starts at index 0.
     */
    public final int channelId;

    public final long userId;

    public final long playlistId;

    public d_2(VideoPlayerActivity_TV videoPlayerActivityTv,
               long userId, long playlistId, int channelId) {
        this.kind = 1;
        this.target = videoPlayerActivityTv;
        this.userId = userId;
        this.playlistId = playlistId;
        this.channelId = channelId;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            default:
                long userId = this.userId;
                long playlistId = this.playlistId;
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) target;
                try {
                    AppDatabase db = AppDatabase.getInstance(videoPlayerActivity_TV);
                    ArrayList favorites = db.getChaineFavoriteDao().getFavoriteChannels(userId, playlistId);
                    if (favorites.isEmpty()) {
                        videoPlayerActivity_TV.runOnUiThread(new DismissRunnable(videoPlayerActivity_TV, 8));
                    } else {
                        int channelId = this.channelId;
                        // -1 means not found yet. Example: favorite ids [5, 9, 12] with channelId
                        // 9 give 1; channelId 40 is not found, logs a warning and gives 0.
                        int startIndex = -1;
                        if (channelId != -1) {
                            int position = 0;
                            while (true) {
                                if (position < favorites.size()) {
                                    if (((ChaineTVEntity) favorites.get(position)).id == channelId) {
                                        Log.d("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): Cha\u00c3\u00aene actuelle trouv\u00c3\u00a9e \u00c3\u00a0 l'index " + position + " dans les favoris: " + VideoPlayerActivity_TV.getChannelTitle((ChaineTVEntity) favorites.get(position)));
                                        startIndex = position;
                                        // Stops at the first match, so a duplicated id resolves to
                                        // its earliest position.
                                        break;
                                    }
                                    position++;
                                } else {
                                    break;
                                }
                            }
                        }
                        if (startIndex == -1) {
                            Log.w("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): Cha\u00c3\u00aene " + channelId + " non trouv\u00c3\u00a9e dans les favoris, fallback sur index 0");
                            startIndex = 0;
                        }
                        // The UI runnable receives its own ArrayList copy of the list, together
                        // with the chosen start index.
                        videoPlayerActivity_TV.runOnUiThread(new MultiActionRunnable(videoPlayerActivity_TV, new ArrayList<>(favorites), startIndex, 25));
                    }
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): Erreur lors du chargement des favoris", e);
                    videoPlayerActivity_TV.runOnUiThread(new DismissRunnable(videoPlayerActivity_TV, 9));
                }
                break;
        }
    }
}
