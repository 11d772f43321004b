/*
 * Checks that ReminderClickListener2 saves a reminder for a live programme that starts an hour
 * ahead. The EpgFragment is attached to a bare FragmentActivity, and its DAOs are replaced by
 * java.lang.reflect.Proxy handlers. The reminder DAO records each inserted entity, and the channel
 * DAO answers with empty lists or null. The session holds profile 3 and playlist 7, and the saved
 * entity must carry that playlist, the channel's id 12 and a time five minutes before the start.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import app.auth.SessionManager;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.ReminderEntity;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReminderClickListener2Test {

    @org.junit.After
    public void endScreens() throws Exception {
        com.albevo.wave_iptv.StandInPlaylistLoader.endScreens();
    }

    /** The app's start (AppInitializer) loads the time-zone rules the guide needs. */
    @org.junit.Before
    public void loadTimeZoneRules() {
        app.util.TimeZoneGuard.INSTANCE.initThreeTen(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void aFutureProgrammeGetsALiveReminderTheLeadTimeBeforeItsStart() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SessionManager.getInstance(activity).setActiveUserAndPlaylist(3L, 7L);
        EpgFragment fragment = new EpgFragment();
        // A copy-on-write list, so the test can poll it while the insert may happen on another
        // thread.
        List<ReminderEntity> saved = new java.util.concurrent.CopyOnWriteArrayList<>();
        fragment.reminderDao = (ReminderDao) Proxy.newProxyInstance(ReminderDao.class.getClassLoader(), new Class<?>[] {ReminderDao.class},
                (p, m, args) -> {
                    // Every other reminder DAO method returns null.
                    if (m.getName().equals("insertReminder")) saved.add((ReminderEntity) args[0]);
                    return null;
                });
        // Methods declared to return ArrayList get an empty one; every other method gets null.
        fragment.channelDao = (ChaineTVDao) Proxy.newProxyInstance(ChaineTVDao.class.getClassLoader(), new Class<?>[] {ChaineTVDao.class},
                (p, m, args) -> m.getReturnType() == ArrayList.class ? new ArrayList<>() : null);
        // commitNow attaches the fragment synchronously, before the click.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The programme starts 3,600,000 ms (one hour) from now and lasts 1,800,000 ms (30
        // minutes).
        long start = System.currentTimeMillis() + 3600_000L;
        ProgramEntry entry = new ProgramEntry(1L, start, start + 1800_000L, true, "Evening news",
                new SimpleProgram("p1", "", "News", new ChannelInfo("12", "News", null, false, -1L, -1L), null), null, null);

        // The profile id 3 matches the user set in the session.
        new ReminderClickListener2(fragment, 3L, entry).onClick(new View(activity));

        // Polls up to 50 times, 100 ms apart, until the insert is recorded.
        for (int i = 0; i < 50 && saved.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ReminderEntity reminder = saved.get(0);
        assertEquals("LIVE", reminder.contentType);
        assertEquals(12L, reminder.channelId);
        assertEquals(7L, reminder.playlistId);
        // The expected time is start minus 5 × 60,000 ms, turned into a LocalDateTime in the
        // system zone.
        assertEquals(LocalDateTime.ofInstant(Instant.ofEpochMilli(start - 5 * 60_000L), ZoneId.systemDefault()), reminder.scheduledAt);
    }
}
