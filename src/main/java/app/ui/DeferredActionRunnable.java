/*
 * Executes one of three deferred actions chosen by kind; the four-argument constructor takes kind
 * explicitly, while the three-argument one always builds kind 2. Kind 0 reads favorites from the
 * database on the thread that runs it and posts the list back to the main looper. Kind 1 clears a
 * GridState pending token if it still matches. Kind 2 applies a category position to
 * VideoPlayerActivity_TV only while the activity's request counter still equals the captured
 * token, so a superseded request does nothing.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

/**
 * Runnable générique pour des tâches différées :
 *  0 = chargement des favoris puis post du résultat sur le thread principal
 *  1 = expiration du jeton en attente dans GridState
 *  2 = application de la position de catégorie dans VideoPlayerActivity_TV
 */
public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final long token;
    public final int position;

    public DeferredActionRunnable(Object target, int position, int kind, long token) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.token = token;
    }

    public DeferredActionRunnable(VideoPlayerActivity_TV target, long token, int position) {
        this.kind = 2;
        this.target = target;
        this.token = token;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChannelFavManager task = (ChannelFavManager) target;
                long start = System.currentTimeMillis();
                // Chargement depuis la base
                ArrayList loaded = ChannelFavManager.loadFavorites(
                    task.getDatabase());
                // Mesure de la durée de chargement pour debug perf ([PERF])
                long loadTime = System.currentTimeMillis() - start;
                Log.d(
                    "ChannelFavManager",
                    "[PERF] Chargement initial favoris (base): " + loadTime + "ms, nb favoris: " + loaded.size()
                );
                // Retour sur le thread principal pour appliquer le résultat
                new Handler(Looper.getMainLooper()).post(
                    new FavoritesLoadedRunnable(task, loaded, position, this.token)
                );
                break;
            case 1:
                GridState state = (GridState) target;
                // Both the token and the position must match, so a newer pending request that
                // replaced this one is left untouched.
                if (state.pendingToken == this.token && state.pendingPosition == position) {
                    state.pendingToken = -1L;
                }
                break;
            default:
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) target;
                if (activity.categoryAdapter2 != null && this.token == activity.requestCounter.get()) {
                    int size = activity.categoryAdapter2.getItemCount();
                    // With an empty adapter nothing is selected; only the status text (code 0) and
                    // the overlay mode are updated.
                    if (size <= 0) {
                        activity.setStatusText(0, null);
                        activity.updateOverlayMode(false);
                    } else {
                        // Clamps into [0, size - 1]; for example, position 12 with 5 items selects
                        // 4, and -3 selects 0.
                        int adjustedPosition = Math.max(0, Math.min(position, size - 1));
                        activity.categoryAdapter2.setSelectedPosition(adjustedPosition);
                        activity.scrollGroupTo(adjustedPosition);
                        activity.setStatusText(3, null);
                        activity.updateOverlayMode(false);
                    }
                }
        }
    }
}
