package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import app.auth.BillingManager;
import app.auth.SubscriptionManager;
import app.util.AppUtils;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 37/38: the premium gate and the one-time trial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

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

    @Before
    @After
    public void reset() throws Exception {
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, null);
    }

    @Test
    public void unpaidDeviceIsRefusedByThePremiumGate() {
        SubscriptionManager manager = SubscriptionManager.getInstance(ctx);
        assertFalse(AppUtils.isTunerAvailable(ctx));
        assertEquals(Boolean.FALSE, manager.premiumLiveData.getValue());
        assertEquals(null, manager.getAccessCode());
    }

    @Test
    public void trialGivesPremiumOnceOnly() {
        SubscriptionManager manager = SubscriptionManager.getInstance(ctx);
        assertTrue(manager.isTrialAvailable());
        manager.activateTrial();
        assertTrue(manager.isPremium());
        assertEquals(Boolean.TRUE, manager.premiumLiveData.getValue());
        assertFalse(manager.isTrialAvailable());
        try {
            manager.activateTrial();
            throw new AssertionError("second trial accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void expiredTrialNoLongerPasses() {
        SubscriptionManager manager = SubscriptionManager.getInstance(ctx);
        manager.activateTrial();
        manager.prefs.edit().putLong("trialEndMillis", System.currentTimeMillis() - 1).commit();
        assertFalse(manager.isPremium());
        assertFalse(manager.isTrialAvailable());
    }

    @Test
    public void paidPurchasePassesTheGateAndHidesTheTrial() throws Exception {
        setInstance(BillingManager.class, new PaidBilling(ctx));
        SubscriptionManager manager = SubscriptionManager.getInstance(ctx);
        assertTrue(AppUtils.isTunerAvailable(ctx));
        assertFalse(manager.isTrialAvailable());
        assertEquals("wave_iptv_lifetime_premium", manager.activeProductId.getValue());
    }
}
