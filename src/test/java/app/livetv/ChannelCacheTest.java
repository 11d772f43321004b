/*
 * Drives the shared ChannelCache singleton through sessions, a group and two channel loads,
 * checking the filtered list, the selected index and lookup by tvg id. INSTANCE is not rebuilt
 * between tests, so the test first sets the inactive session -1, -1.
 */
package app.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import app.ui.ChannelCache;
import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Channel list of the current group: hidden channels left out, the selection follows its channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelCacheTest {

    /**
     * Builds channels in the given order with tvg id "tvg" plus the id; only id 3 is hidden.
     */
    private static List<ChaineTVEntity> channels(int... ids) {
        List<ChaineTVEntity> list = new ArrayList<>();
        for (int id : ids) {
            ChaineTVEntity c = new ChaineTVEntity();
            c.id = id;
            c.tvgId = "tvg" + id;
            c.hidden = id == 3;
            list.add(c);
        }
        return list;
    }

    @Test
    public void hiddenChannelsAreLeftOutAndTheSelectionFollowsItsChannel() {
        ChannelCache cache = ChannelCache.INSTANCE;
        cache.setActiveSession(-1, -1);
        cache.setChannels(channels(1, 2));
        assertEquals(0, cache.getChannels().size()); // no session: ignored

        cache.setActiveSession(1, 7);
        cache.setCurrentGroup("Sport");
        cache.setChannels(channels(1, 2, 3, 4));
        // Of 1, 2, 3 and 4 the hidden 3 is dropped, leaving 1, 2, 4, so selecting channel 4 gives
        // index 2.
        assertEquals(3, cache.getChannels().size());
        cache.setLastSelectedChannelId("4");
        assertEquals(2, cache.currentChannelIndex);

        // A reload that moves channel 4 keeps it selected.
        cache.setChannels(channels(4, 1, 2));
        // After the reload as 4, 1, 2 the index follows channel 4 to 0; channel 3 is not in this
        // load, so its tvg id finds nothing.
        assertEquals(0, cache.currentChannelIndex);
        assertEquals("tvg4", cache.getChannelByTvgId("tvg4").tvgId);
        assertNull(cache.getChannelByTvgId("tvg3"));

        // Another playlist empties the cache.
        cache.setActiveSession(1, 8);
        // Only the second session value changes, and that alone empties the list.
        assertEquals(0, cache.getChannels().size());
    }
}
