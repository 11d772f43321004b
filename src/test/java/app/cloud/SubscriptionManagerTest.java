/*
 * Checks the premium gate from the manager's side and through the screens: an unpaid device, the
 * one-time trial and its expiry, a purchase reported by billing, the subscription screen with its
 * access-code field, remote focus and sign-in, and the trial walkthrough. The SubscriptionManager
 * and BillingManager singletons are cleared before and after each test through their static
 * instance fields, so each test builds its manager from the application context. A test that needs
 * a purchase installs its own billing before the manager is first asked for. Screens started
 * through start are torn down in the same reset, and settle runs the main looper after each UI
 * action so posted work has finished before the assertions.
 */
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
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import androidx.appcompat.app.AlertDialog;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.apollogroup.tvplayer.R;
import java.time.Duration;
import org.robolectric.Robolectric;

/** The premium gate, the subscription screen and the one-time trial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionManagerTest {
    /**
     * The application context Robolectric creates for the test; every manager and screen here is
     * built on it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Test-only billing that owns a purchase. */
    static final class PaidBilling extends BillingManager {
        PaidBilling(Context context) {
            super(context);
        }

        /**
         * Answers a lifetime product id without any store query, so a manager built after this
         * billing is installed sees a paid purchase; the paid test compares against the same
         * string.
         */
        @Override
        public String queryActiveProductId() {
            return "wave_iptv_lifetime_premium";
        }
    }

    /**
     * Writes the private static field named instance of the given class by reflection; null clears
     * the singleton so the next getInstance builds a new one, and an object installs it in place
     * of the real one.
     */
    private static void setInstance(Class<?> type, Object value) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Screens a test started; destroyed after it, so none outlives its test. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /**
     * setup takes the activity through create, start and resume and makes it visible; the
     * controller is kept so reset can destroy the screen after the test.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Runs both before and after each test: the screens are destroyed in the pause, stop, destroy
     * order an activity goes through, then both singletons are cleared, so a test starts from
     * fresh managers whatever ran before it in the same process.
     */
    @Before
    @After
    public void reset() throws Exception {
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, null);
    }

    /**
     * With no purchase and no trial the tuner check answers false, the observed premium state is
     * FALSE rather than unset, and no access code is stored.
     */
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
        // A second activation must throw IllegalStateException; reaching the AssertionError means
        // it was accepted.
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
        // Moves the stored trial end one millisecond into the past; commit finishes the write
        // before isPremium reads it, and the used trial is not offered again.
        manager.prefs.edit().putLong("trialEndMillis", System.currentTimeMillis() - 1).commit();
        assertFalse(manager.isPremium());
        assertFalse(manager.isTrialAvailable());
    }

    @Test
    public void paidPurchasePassesTheGateAndHidesTheTrial() throws Exception {
        // Installed before getInstance, so the manager reads this purchase from the start; a paid
        // device passes the tuner check and is not offered the trial.
        setInstance(BillingManager.class, new PaidBilling(ctx));
        SubscriptionManager manager = SubscriptionManager.getInstance(ctx);
        assertTrue(AppUtils.isTunerAvailable(ctx));
        assertFalse(manager.isTrialAvailable());
        assertEquals("wave_iptv_lifetime_premium", manager.activeProductId.getValue());
    }

    private static void settle() {
        // Moves the main looper's clock on by one second and runs everything due by then, delayed
        // posts included, so clicks, fragment changes and dialogs are complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Settings > Preferences while unpaid: the premium gate's dialog, its button pressed; returns the screen it starts. */
    private static Intent pressPremiumGateButton(SettingsActivity settings, int button) {
        // While unpaid, opening Preferences leaves the general fragment shown and opens the gate
        // dialog; the intent of the activity the pressed button starts is returned for the caller
        // to check and reuse.
        settings.findViewForMenuId(R.id.nav_preferences).performClick();
        settle();
        assertEquals("general", settings.currentFragmentTag);
        ((AlertDialog) AppUtils.premiumDialog).getButton(button).performClick();
        settle();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The gate's "subscribe" opens the subscription screen; it shows the free plan and an access code is refused. */
    @Test
    public void subscriptionScreenShowsFreePlanAndRefusesAnAccessCode() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        settle();
        // The positive button is the gate's subscribe button; its intent is then used to start the
        // subscription screen as the system would.
        Intent subscribe = pressPremiumGateButton(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());

        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "tv-1");
        SubscriptionActivity screen = start(SubscriptionActivity.class, subscribe);
        settle();
        assertEquals(ctx.getString(R.string.ui_formule_gratuite), screen.textViewStatusHeader.getText().toString());
        // The code is submitted with the keyboard's Done action, not with a button.
        screen.editTextFireCode.setText("abcd-1234");
        screen.editTextFireCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Twenty one-second settles leave time for the redeem answer to come back and be posted to
        // the main thread; the refusal must leave premium off and no code stored.
        for (int i = 0; i < 20; i++) {
            settle();
        }
        assertEquals(ctx.getString(R.string.fire_redeem_status_error_not_found), screen.textFireRedeemStatus.getText().toString());
        assertFalse(SubscriptionManager.getInstance(ctx).isPremium());
        assertEquals(null, SubscriptionManager.getInstance(ctx).getAccessCode());
    }

    /** An arrow key on the screen's window, then what the system does with an arrow nothing took: the focus moves. */
    private static void press(SubscriptionActivity screen, int keyCode, int direction) {
        android.view.View window = screen.getWindow().getDecorView();
        // next stays null when a view consumed the key, so a view that handles arrows itself keeps
        // control of the focus; only an untaken arrow moves it by focus search.
        android.view.View next = window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode))
                ? null : window.findFocus().focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
        window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /** By remote, Redeem leads UP and DOWN to the access-code field, and the field RIGHT back to Redeem. */
    @Test
    public void remoteMovesBetweenRedeemAndTheAccessCodeField() {
        SubscriptionActivity screen = start(SubscriptionActivity.class, new Intent(ctx, SubscriptionActivity.class));
        settle();
        // The screen opens with Redeem focused; UP, RIGHT and DOWN in turn must go field, Redeem,
        // field.
        assertTrue(screen.buttonFireRedeem.isFocused());
        press(screen, android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.View.FOCUS_UP);
        assertTrue(screen.editTextFireCode.isFocused());
        press(screen, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.View.FOCUS_RIGHT);
        assertTrue(screen.buttonFireRedeem.isFocused());
        press(screen, android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.View.FOCUS_DOWN);
        assertTrue(screen.editTextFireCode.isFocused());
    }

    /** The subscription screen's sign-in button opens Google sign-in for its result; the failed sign-in (no account) is told. */
    @Test
    public void signInButtonOpensGoogleSignInAndTellsItsFailure() {
        SubscriptionActivity screen = start(SubscriptionActivity.class, new Intent(ctx, SubscriptionActivity.class));
        settle();
        // This button starts an activity for result; the shadow hands back the recorded intent and
        // its request.
        screen.buttonFireRedeem.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());

        // The sign-in activity is really run; with no account it ends with a failure result, which
        // is passed back to the screen as its activity result and must give the generic error
        // toast.
        android.app.Activity hub = start(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, signIn.intent);
        shadowOf(screen).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        settle();
        assertEquals(ctx.getString(R.string.cloud_sync_sign_in_error_generic), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The gate's "free trial" opens the walkthrough; starting it opens the gate, which closes again when the trial ends. */
    @Test
    public void trialFromThePremiumGateOpensPremiumScreensUntilItEnds() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        settle();
        // The neutral button is the gate's free-trial button.
        Intent trial = pressPremiumGateButton(settings, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(PremiumTrialPresentationActivity.class.getName(), trial.getComponent().getClassName());

        PremiumTrialPresentationActivity walkthrough = start(PremiumTrialPresentationActivity.class, trial);
        // Three Next clicks step through the walkthrough; the last one finishes it and starts the
        // trial.
        for (int page = 0; page < 3; page++) {
            walkthrough.nextButton.performClick();
            settle();
        }
        assertTrue(walkthrough.isFinishing());
        SubscriptionManager manager = SubscriptionManager.getInstance(ctx);
        assertTrue(manager.isPremium());
        assertFalse(manager.isTrialAvailable());

        // With the trial running, Preferences now opens at once without the gate.
        settings.findViewForMenuId(R.id.nav_preferences).performClick();
        settle();
        assertEquals("preferences", settings.currentFragmentTag);

        // The trial is expired, then Preferences is left and opened again: the gate is checked on
        // each opening, so it falls back to general and shows its dialog.
        manager.prefs.edit().putLong("trialEndMillis", System.currentTimeMillis() - 1).commit();
        settings.findViewForMenuId(R.id.nav_playlist_general).performClick();
        settle();
        settings.findViewForMenuId(R.id.nav_preferences).performClick();
        settle();
        assertEquals("general", settings.currentFragmentTag);
        assertTrue(AppUtils.premiumDialog.isShowing());
    }

    /** The walkthrough's Cancel asks, on its own background, whether to leave without the trial; OK leaves it unused. */
    @Test
    public void trialCancelAsksWhetherToLeaveWithoutTheTrial() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        settle();
        PremiumTrialPresentationActivity walkthrough = start(PremiumTrialPresentationActivity.class, pressPremiumGateButton(settings, DialogInterface.BUTTON_NEUTRAL));
        // Cancel opens a confirmation dialog; its message must be on screen and its parent view
        // must have a background of its own.
        walkthrough.cancelButton.performClick();
        settle();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView question = ask.findViewById(R.id.tvTrialExitMessage);
        assertEquals(ctx.getString(R.string.trial_exit_confirmation_message), question.getText().toString());
        assertTrue(question.isShown() && ((android.view.View) question.getParent()).getBackground() != null);
        // Exit confirms leaving: the walkthrough finishes and the trial is still available.
        ask.findViewById(R.id.btnExit).performClick();
        settle();
        assertTrue(walkthrough.isFinishing());
        assertTrue(SubscriptionManager.getInstance(ctx).isTrialAvailable());
    }
}
