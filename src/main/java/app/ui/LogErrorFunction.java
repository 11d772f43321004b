/*
 * Error callback that logs the received Throwable with the film id under the VideoPlayerActivity
 * tag and returns null.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.function.Function;

public final class LogErrorFunction implements Function {
    public final int filmId;
    public LogErrorFunction(int filmId) { this.filmId = filmId; }
    @Override public final Object apply(Object arg) {
        Throwable t = (Throwable) arg;
        String[] forcedKeywords = VideoPlayerActivity.FORCED_KEYWORDS;
        Log.e("VideoPlayerActivity",
                "Erreur lors de la récupération des détails du film (filmId: " + filmId + ")", t);
        return null;
    }
}
