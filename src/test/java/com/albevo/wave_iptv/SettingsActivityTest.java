package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import app.auth.BillingManager;
import app.auth.SubscriptionManager;
import app.util.AppUtils;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: the side navigation opens Preferences (premium) and "Backup now" writes a backup file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Test-only billing that owns a purchase. */
    static final class PaidBilling extends BillingManager {
        PaidBilling(Context context) {
            super(context);
        }

        @Override
        public String queryActiveProductId() {
            return "wave_iptv_lifetime_premium";
        }
    }

    private static void setInstance(Class<?> type, Object value) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void reset() throws Exception {
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, null);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void preferencesBackupNowWritesABackup() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, new PaidBilling(ctx));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        assertEquals("general", activity.currentFragmentTag);

        assertTrue(activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(com.apollogroup.tvplayer.R.id.nav_preferences)));
        settle();
        assertEquals("preferences", activity.currentFragmentTag);
        PreferencesFragment prefs = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");

        prefs.requireView().findViewById(com.apollogroup.tvplayer.R.id.layoutBackupNow).performClick();
        for (int i = 0; i < 5; i++) {
            settle();
            Thread.sleep(200);
        }
        assertEquals(1, AppUtils.listBackupFiles(ctx).size());
    }
}
