package app.livetv;

import static org.junit.Assert.assertEquals;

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
}
