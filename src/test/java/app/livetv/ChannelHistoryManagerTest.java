/*
 * Checks the watch history: channels added in turn are kept newest first without repeats, cut to
 * history_max_count from IPTVPrefs, read back by a newly built manager, and left alone while
 * history_disabled is set. FavoritesManagerTest.reset clears the singleton, so each getInstance
 * after it builds a manager that reads the saved state.
 */
package app.livetv;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import app.ui.ChannelHistoryManager;
import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Last channels watched: newest first, once each, at most history_max_count, kept across starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelHistoryManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static ChaineTVEntity channel(int id) {
        ChaineTVEntity c = new ChaineTVEntity();
        c.id = id;
        c.name = "Chaine " + id;
        c.tvgId = "ch" + id;
        return c;
    }

    private static List<Integer> ids(List<ChaineTVEntity> entries) {
        List<Integer> ids = new ArrayList<>();
        for (ChaineTVEntity c : entries) ids.add(c.id);
        return ids;
    }

    @Test
    public void lastChannelsAreKeptNewestFirstUpToTheMaxCount() throws Exception {
        FavoritesManagerTest.reset(ChannelHistoryManager.class);
        // The max count is committed before the manager is built.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("history_max_count", 3).commit();
        ChannelHistoryManager history = ChannelHistoryManager.getInstance(ctx);
        // Adding 1, 2, 3, 4 and then 2 again moves 2 to the front instead of listing it twice, and
        // 1, the oldest, falls past the limit of three: 2, 4, 3.
        for (int id : new int[] {1, 2, 3, 4, 2}) history.addToHistory(channel(id));
        assertEquals(List.of(2, 4, 3), ids(history.getHistoryEntries()));

        // A new start reads the saved list back.
        FavoritesManagerTest.reset(ChannelHistoryManager.class);
        assertEquals(List.of(2, 4, 3), ids(ChannelHistoryManager.getInstance(ctx).getHistoryEntries()));

        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("history_disabled", true).commit();
        // With history disabled, channel 5 is not added and the list stays 2, 4, 3.
        ChannelHistoryManager.getInstance(ctx).addToHistory(channel(5));
        assertEquals(List.of(2, 4, 3), ids(ChannelHistoryManager.getInstance(ctx).getHistoryEntries()));
    }
}
