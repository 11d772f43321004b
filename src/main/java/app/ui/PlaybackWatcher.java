/*
 * Polls the video player once a second to decide when to leave the current episode. It counts
 * stalled ticks, times how long playback runs past the reported duration, logs whether a next
 * episode is ready near the end, and times how long the position stays past the configured watch
 * threshold. Its own fields keep the stall and overrun state between ticks, while the threshold
 * timer lives on the activity in autoplayStartTime2. Each trigger calls triggerAutoplayFallback
 * and returns before rescheduling, which stops the polling. Otherwise it reposts itself on the
 * activity's handler.
 */
package app.ui;

import android.util.Log;

import app.util.MultiHelper;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackWatcher implements Runnable {
    public final VideoPlayerActivity activity;

    /**
     * This is the position from the last tick while playing. Ticks where the player is absent or
     * paused do not update it.
     */
    public long lastPosition = 0;
    /**
     * This counts consecutive ticks with almost no progress.
     */
    public int stallCount = 0;
    /**
     * This is the wall-clock time when playback was first seen past the duration, and 0 while it
     * is not.
     */
    public long overrunStart = 0;

    public PlaybackWatcher(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoPlayerActivity playerActivity = activity;
        // When there is no player or it is not playing, no check runs and no state is reset, but
        // the watcher still reschedules below.
        if (playerActivity.player != null && playerActivity.player.isPlaying()) {
            long duration = playerActivity.player.getDuration();
            long pos = playerActivity.player.getCurrentPosition();

            int thresholdPercent = MultiHelper.getInstance(playerActivity).getAutoplayEpisodeThresholdPercent();

            // Less than 500 ms of progress since the last tick counts as a stall. After five
            // consecutive stalls, about five seconds, the fallback fires only if the position is
            // past the watch threshold. Any real progress resets the count.
            if (Math.abs(pos - lastPosition) < 500) {
                if (++stallCount >= 5 && VideoPlayerActivity.isPastWatchThreshold(playerActivity, pos, duration)) {
                    VideoPlayerActivity.triggerAutoplayFallback(playerActivity, "lecteur bloqué (seuil auto-skip)");
                    return;
                }
            } else {
                stallCount = 0;
            }
            lastPosition = pos;

            // Timeout de sécurité si durée dépassée
            if (duration > 0 && pos > duration) {
                // The first tick past a known positive duration records the time. The fallback
                // fires once more than 10 000 ms have passed, which with one-second ticks is about
                // 11 s after it was first seen.
                if (overrunStart == 0) {
                    overrunStart = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - overrunStart > 10_000) {
                    VideoPlayerActivity.triggerAutoplayFallback(playerActivity, "dépassement durée");
                    return;
                }
            } else {
                overrunStart = 0;
            }

            // Préparation de la lecture suivante en série
            if (duration > 0 && duration - pos < 10000 && playerActivity.hasNextEpisode2() && playerActivity.autoPlay) {
                if (playerActivity.autoplayInProgress) {
                    Log.d("VideoPlayerActivity", "prepareForNextEpisode: Autoplay déjà en cours, ignoré");
                } else if (!playerActivity.isSeries) {
                    Log.d("VideoPlayerActivity", "prepareForNextEpisode: Pas du contenu série, ignoré");
                } else if (!playerActivity.hasNextEpisode2()) {
                    Log.d("VideoPlayerActivity", "prepareForNextEpisode: Pas d'épisode suivant, ignoré");
                } else {
                    EpisodeEntity nextEpisode = playerActivity.findNextEpisode();
                    if (nextEpisode != null) {
                        Log.d("VideoPlayerActivity", "prepareForNextEpisode: Épisode suivant prêt - S" +
                            nextEpisode.season + "E" + nextEpisode.episodeNum +
                            " (" + nextEpisode.getTitle() + ")");
                    } else {
                        Log.w("VideoPlayerActivity", "prepareForNextEpisode: findNextEpisode() a retourné null malgré hasNextEpisode()=true");
                    }
                }
            }

            // Auto-skip au seuil configuré
            if (duration > 0 && playerActivity.autoPlay && playerActivity.hasNextEpisode2()) {
                // The position must stay past the threshold for at least 1500 ms. The first tick
                // past it records the time, the next tick (about 1000 ms later) is still short,
                // and the tick after that (about 2000 ms) fires the fallback.
                if (VideoPlayerActivity.isPastWatchThreshold(playerActivity, pos, duration)) {
                    long now = System.currentTimeMillis();
                    if (playerActivity.autoplayStartTime2 == 0) {
                        playerActivity.autoplayStartTime2 = now;
                    } else if (now - playerActivity.autoplayStartTime2 >= 1500) {
                        VideoPlayerActivity.triggerAutoplayFallback(playerActivity, "seuil auto-skip " + thresholdPercent + "%");
                        return;
                    }
                } else {
                    playerActivity.autoplayStartTime2 = 0;
                }
            } else {
                // Losing autoplay, the next episode or a known duration resets the threshold
                // timer.
                playerActivity.autoplayStartTime2 = 0;
            }
        }

        playerActivity.handler.postDelayed(this, 1000);
    }
}
