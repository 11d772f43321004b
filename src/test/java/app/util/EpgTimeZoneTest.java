/*
 * Checks EpgTimeZone, which keeps static state in its cached prefs, its followSystem flag and its
 * listener list; restore puts back the default zone and clears that state after each test. With
 * UTC as the system zone and nothing stored, times pass through unchanged. Writing an offset to
 * IPTVPrefs takes effect after the main looper idles: followSystem turns off, converted times
 * shift and listeners are notified.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** EPG time zone: a changed setting is migrated, applied to guide times and announced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgTimeZoneTest {
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(saved);
        EpgTimeZone.prefs = null;
        EpgTimeZone.listeners.clear();
    }

    @Test
    public void offsetSettingShiftsGuideTimes() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Application app = RuntimeEnvironment.getApplication();
        EpgTimeZone.prefs = null;
        int[] refreshed = {0};
        EpgTimeZone.addListener(app, () -> refreshed[0]++);
        assertTrue("nothing stored: follow the system", EpgTimeZone.followSystem);
        // When following a UTC system zone, the conversion leaves the value as it is.
        assertEquals(1_000_000L, EpgTimeZone.toLocalMillis(app, 1_000_000L));

        // an old-style offset (relative to the system, 0 = follow) is migrated on change
        SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("epg_timezone_offset_minutes", 60).commit();
        // The preference change is handled through the main looper, which must idle before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(EpgTimeZone.followSystem);
        assertEquals(60, EpgTimeZone.getCurrentOffsetMinutes(app));
        // An offset of 60 minutes subtracts 3,600,000 ms, so 1,000,000 becomes -2,600,000.
        assertEquals(1_000_000L - 3_600_000L, EpgTimeZone.toLocalMillis(app, 1_000_000L));
        assertTrue(refreshed[0] > 0);

        // offsets are clamped to ±12 h
        prefs.edit().putBoolean("epg_timezone_follow_system", false).putInt("epg_timezone_offset_minutes", 900).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // 900 minutes is more than 12 h, so the offset is clamped to 720.
        assertEquals(720, EpgTimeZone.getCurrentOffsetMinutes(app));
    }
}
