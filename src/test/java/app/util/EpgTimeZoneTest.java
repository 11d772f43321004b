package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpgTimeZoneTest {
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(saved);
        EpgTimeZone.prefs = null;
    }

    @Test
    public void legacyRelativeOffsetBecomesAFixedGuideZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putInt("epg_timezone_offset_minutes", 60).commit();
        EpgTimeZone.prefs = null;

        assertEquals(60, EpgTimeZone.getCurrentOffsetMinutes(context));
        assertFalse(EpgTimeZone.followSystem);
        assertEquals(9 * 3_600_000L, EpgTimeZone.toLocalMillis(context, 10 * 3_600_000L));
        assertEquals("UTC+01:00", EpgTimeZone.formatOffsetLabel(60, context));
    }
}
