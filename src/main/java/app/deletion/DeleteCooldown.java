package app.deletion;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers when each playlist was deleted (elapsedRealtime), so a second delete request or a
 * late refresh of the same id during the next seconds is ignored.
 */
public final class DeleteCooldown {
    public static final long COOLDOWN_MS = 5000L;
    public static final ConcurrentHashMap<Long, Long> deletionTimes = new ConcurrentHashMap<>();

    private DeleteCooldown() {
    }

    public static boolean isRecentlyDeleted(long playlistId) {
        Long at = deletionTimes.get(playlistId);
        if (at == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - at < COOLDOWN_MS) {
            return true;
        }
        deletionTimes.remove(playlistId, at);
        return false;
    }

    public static boolean isCoolingDown(long playlistId) {
        return isRecentlyDeleted(playlistId);
    }
}
