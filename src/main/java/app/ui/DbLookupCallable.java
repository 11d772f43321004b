package app.ui;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.dao.UserDao;

import java.util.concurrent.Callable;

/**
 * Callable run off the main thread; {@code kind} selects the database lookup. Any kind other
 * than 0 checks that the user to import exists and returns its id.
 */
public final class DbLookupCallable implements Callable {

    public final int kind;
    public final Object target;
    public final long justWatchedIntro;

    /** @param kind selects which repository lookup the call performs. */
    public DbLookupCallable(Object target, long justWatchedIntro, int kind) {
        this.kind = kind;
        this.target = target;
        this.justWatchedIntro = justWatchedIntro;
    }

    @Override
    public final Object call() {
        // Kind 0 returns the playlist row, which may be null; every other kind returns the id or
        // throws.
        switch (kind) {
            case 0:
                int[] table = VideoPlayerActivity_TV.VALUE_TABLE;
                return AppDatabase.getInstance(((VideoPlayerActivity_TV) target).getApplicationContext())
                        .getPlaylistDao().findById(justWatchedIntro);
            default:
                // The lookup only confirms that the user exists; the boxed id itself is returned,
                // not the user row.
                if (((UserDao) ((androidx.leanback.widget.c0_2) target).userDao).findById(justWatchedIntro) != null) return justWatchedIntro;
                // Throwing fails the call instead of returning null for a missing user.
                throw new IllegalStateException("User not found for import");
        }
    }
}
