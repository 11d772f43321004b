package app.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import app.ui.ChannelProgress;
import app.util.EpgTimeZone;
import com.albevo.wave_iptv.ChaineTVEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Progress of the programme on a channel card follows the EPG time-zone setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelProgressTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        EpgTimeZone.prefs = null;
    }

    @Test
    public void epgOffsetMovesTheProgrammeWindow() {
        long now = System.currentTimeMillis();
        ChannelProgress card = new ChannelProgress(new ChaineTVEntity());
        card.startTime = now - 15 * 60_000L;
        card.endTime = now + 45 * 60_000L;
        EpgTimeZone.prefs = null;
        EpgTimeZone.getPrefs(ctx);
        assertEquals(25, card.getProgress(ctx));

        // Guide one hour ahead of the device: the programme has not started yet.
        EpgTimeZone.followSystem = false;
        EpgTimeZone.offsetMinutes = EpgTimeZone.currentSystemOffsetMinutes() + 60;
        assertEquals(0, card.getProgress(ctx));
        // One hour behind: it is over.
        EpgTimeZone.offsetMinutes = EpgTimeZone.currentSystemOffsetMinutes() - 60;
        assertEquals(100, card.getProgress(ctx));
    }

    /** A history card whose channel moves on to its next programme is the same row with new contents, rebound in place. */
    @Test
    public void aNewProgrammeOnTheSameChannelIsTheSameRowWithNewContents() {
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = 101;
        ChannelProgress news = new ChannelProgress(channel);
        news.title = "Morning News";
        ChannelProgress weather = new ChannelProgress(channel);
        weather.title = "Weather";
        app.ui.DiffCallback rows = app.ui.ChannelHistoryAdapter.DIFF_CALLBACK;
        assertTrue(rows.areItemsTheSame(new app.ui.ChannelKeyWrapper(news), new app.ui.ChannelKeyWrapper(weather)));
        assertFalse(rows.areContentsTheSame(new app.ui.ChannelKeyWrapper(news), new app.ui.ChannelKeyWrapper(weather)));
    }
}
