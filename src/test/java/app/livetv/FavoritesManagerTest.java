/*
 * Checks the favourite-channel manager against a session of user 1 and playlist 7: a toggle
 * answers through a callback once the manager's executor and the main looper have run, a max count
 * from IPTVPrefs blocks adds, a playlist or profile change drops the caches, and quick state
 * changes of one channel are published once. setUp clears both singletons, sets the session and
 * then fills the cache fields by hand, tagged with the same user and playlist, so no database load
 * is needed.
 */
package app.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import app.auth.SessionManager;
import app.ui.FavoritesManager;
import app.ui.IndexedFlag;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Favourite channels: the cached ids, the max count, the debounced state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private FavoritesManager fm;

    /**
     * Sets the private static instance field to null by reflection so the next getInstance builds
     * anew; the history test uses it as well.
     */
    static void reset(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        reset(SessionManager.class);
        reset(FavoritesManager.class);
        SessionManager session = SessionManager.getInstance(ctx);
        session.setActiveUserIdInternal(1);
        session.setActivePlaylistIdInternal(7);
        fm = FavoritesManager.getInstance(ctx);
        // Work posted to the main looper by the new session and manager runs before the cache
        // fields are set by hand.
        shadowOf(Looper.getMainLooper()).idle();
        // The favourite channels of user 1 / playlist 7, as loaded from the database.
        fm.cachedChannelIds.addAll(Arrays.asList(10, 11));
        fm.channelsLoaded = true;
        fm.cachedUserId = 1;
        fm.cachedPlaylistId = 7;
    }

    /**
     * Returns every answer the callback got, so an empty list means no answer; get on an empty
     * task submitted after the toggle waits until the executor reaches it, and idling the main
     * looper then delivers answers posted there.
     */
    private List<Boolean> toggle(int channelId) throws Exception {
        List<Boolean> answers = new ArrayList<>();
        fm.toggleChannel(channelId, answers::add);
        fm.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void toggleAnswersTheCurrentStateAndStopsAtTheMaxCount() throws Exception {
        // With 10 and 11 cached, toggling 10 answers true and toggling 12 answers false.
        assertEquals(Arrays.asList(true), toggle(10));
        assertEquals(Arrays.asList(false), toggle(12));
        // Written after the manager exists, so the limit is read when a toggle runs: adding 12
        // gets no answer at all, while toggling 11 still answers true.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("favorites_max_count", 2).commit();
        // Two favourites already: a third cannot be added, the existing ones can still be removed.
        assertEquals(new ArrayList<Boolean>(), toggle(12));
        assertEquals(Arrays.asList(true), toggle(11));
    }

    @Test
    public void newPlaylistDropsTheCache() {
        // The manager sees the session's new playlist once the main looper runs; it empties the
        // channel ids and sets the cached playlist back to -1.
        SessionManager.getInstance(ctx).setActivePlaylistIdInternal(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.cachedChannelIds.size());
        assertEquals(-1L, fm.cachedPlaylistId);
    }

    /** Channels loaded for a newly active profile leave the films cached for the former one to load again. */
    @Test
    public void channelsLoadedForAnotherProfileLeaveTheFilmsToReload() throws Exception {
        // The profile changes to 2, then the fields are set back to profile 1's cache to model the
        // moment before the change reaches the manager.
        SessionManager.getInstance(ctx).setActiveUserIdInternal(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Profile 1's favourites still cached, as before the change reaches the manager.
        fm.cachedMovieIds.add(5);
        fm.filmsLoaded = true;
        fm.channelsLoaded = true;
        fm.cachedUserId = 1;
        fm.cachedPlaylistId = 7;
        toggle(10); // loads profile 2's channels
        // A membership task for film 5 runs on the executor after the channels were loaded for
        // profile 2; the films still cached for profile 1 must be dropped.
        fm.executor.submit(new app.ui.UiTaskRunnable(fm, new app.ui.ChannelMembershipTask(fm, 5, answer -> { }, 0), 23)).get();
        assertEquals(0, fm.cachedMovieIds.size());
    }

    @Test
    public void quickChangesOfOneChannelPublishOnlyTheLastState() {
        List<IndexedFlag> published = new ArrayList<>();
        // observeForever needs no lifecycle owner and keeps every value the live data publishes.
        fm.channelUpdates.observeForever(published::add);
        fm.setChannelFavoriteState(12, true);
        fm.setChannelFavoriteState(12, false);
        // Both changes come within 400 ms; after that time and any pending tasks there is a single
        // update, the last state (false), and the pending entry chaine_12 is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, published.size());
        assertEquals(12, published.get(0).index);
        assertEquals(false, published.get(0).enabled);
        assertNull(fm.pendingUpdates.get("chaine_12"));
    }
}
