/*
 * Robolectric tests that drive SettingsActivity through its side navigation and check what each
 * screen stores or shows: a backup file, a hashed profile PIN, a postponed language, the clock
 * overlay in both players, the app update download, playlist auto-update flags and hidden
 * side-menu sections. Each test builds the activity with setup(), clicks a menu entry or a view by
 * id, then calls settle() so work posted to the paused main looper runs. Where a screen hands work
 * to a background executor, the test waits on that executor before asserting. The
 * SubscriptionManager and BillingManager singletons are swapped through their static "instance"
 * fields, and reset() clears them after every test. Tests that need network data start a local
 * server over stubs/iptv-data and stop it in a finally block.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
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

/** Settings: the side navigation opens Preferences (premium); "Backup now" and the profile PIN of Security. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Test-only billing that owns a purchase. */
    static final class PaidBilling extends BillingManager {
        PaidBilling(Context context) {
            super(context);
        }

        /**
         * Always reports a fixed, non-null product id, so any code that asks the billing singleton
         * for an active purchase finds one.
         */
        @Override
        public String queryActiveProductId() {
            return "wave_iptv_lifetime_premium";
        }
    }

    /**
     * Writes a private static field named "instance" by reflection; the null receiver works
     * because the field is static. It throws NoSuchFieldException if the class has no such field,
     * and passing null clears whatever singleton was held there.
     */
    private static void setInstance(Class<?> type, Object value) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs after every test so a PaidBilling installed by one test does not carry into tests such
     * as the playlist settings ones, which never set billing themselves.
     */
    @After
    public void reset() throws Exception {
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, null);
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null if the tree
     * has none; it lets the PIN test reach the dialog's input without knowing its id.
     */
    private static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = editText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Advances the paused main looper's clock by one second, running posted tasks and delayed
     * tasks that fall due within it; anything scheduled later stays queued.
     */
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
        // With nothing selected yet, the activity opens on the fragment tagged "general".
        assertEquals("general", activity.currentFragmentTag);

        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_preferences).performClick();
        settle();
        assertEquals("preferences", activity.currentFragmentTag);
        PreferencesFragment prefs = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");

        prefs.requireView().findViewById(com.apollogroup.tvplayer.R.id.layoutBackupNow).performClick();
        // The backup runs off the main thread, so five rounds alternate looper idling with real
        // 200 ms sleeps, about one second of wall time for it to finish and post back.
        for (int i = 0; i < 5; i++) {
            settle();
            Thread.sleep(200);
        }
        // Exactly one backup file must exist, so a click that wrote twice, or not at all, fails.
        assertEquals(1, AppUtils.listBackupFiles(ctx).size());
    }

    @Test
    public void securityPinOfTheActiveProfileIsStoredHashed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, new PaidBilling(ctx));
        AppDatabase db = AppDatabase.getInstance(ctx);
        // The insert runs on its own thread and get() blocks until the new row id comes back; that
        // id becomes the active profile.
        long anna = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> db.userDao().insertUser(new com.albevo.wave_iptv.entity.UserEntity("Anna", null))).get();
        // Makes the new user and playlist 1 the active pair, so the Security PIN row applies to
        // that profile.
        app.auth.SessionManager.getInstance(ctx).setActiveUserAndPlaylist(anna, 1L);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_preferences).performClick();
        settle();
        PreferencesFragment prefs = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");
        // An empty task's get() returns only after the executor has run it, and on a
        // single-threaded executor also after earlier tasks. Three rounds with settle() in between
        // drain work that bounces between worker and main thread.
        for (int i = 0; i < 3; i++) {
            prefs.workerExecutor.submit(() -> { }).get();
            settle();
        }
        prefs.requireView().findViewById(com.apollogroup.tvplayer.R.id.layoutProfilePinManage).performClick();
        for (int i = 0; i < 3; i++) {
            prefs.workerExecutor.submit(() -> { }).get();
            settle();
        }
        // The dialog opened by the PIN row's click is the latest one shown.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("1234");
        ((app.dialog.AppDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits on both the fragment's worker and the EpisodeDaoImpl executor each round, so
        // writes queued on either are done before the database is read.
        for (int i = 0; i < 5; i++) {
            prefs.workerExecutor.submit(() -> { }).get();
            app.auth.EpisodeDaoImpl.getInstance(ctx).executor.submit(() -> { }).get();
            settle();
        }
        com.albevo.wave_iptv.entity.ParentalCodeEntity code = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> db.getParentalCodeDao().getCode(anna)).get();
        // The stored pinCode must equal the SHA-256 of "1234", so a PIN stored as typed would fail
        // here.
        assertEquals(app.auth.ActiveUserResolver.sha256("1234"), code.pinCode);
    }

    /** A language chosen in Preferences asks to restart now or later; Later stores it for the next start. */
    @Test
    public void languageChosenWithLaterIsStoredForTheNextStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, new PaidBilling(ctx));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_preferences).performClick();
        settle();
        PreferencesFragment prefs = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");

        prefs.requireView().findViewById(com.apollogroup.tvplayer.R.id.layoutLanguageSelector).performClick();
        app.dialog.AppDialog languages = (app.dialog.AppDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Clicking item 0 only selects it; the positive button below confirms the choice.
        languages.getListView().performItemClick(null, 0, 0); // French
        languages.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        app.dialog.AppDialog ask = (app.dialog.AppDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The second dialog's positive button must carry the restart label, which shows it is the
        // restart-now-or-later question rather than the language list.
        assertEquals(activity.getString(com.apollogroup.tvplayer.R.string.dialog_redemarrer), ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); // Later
        settle();

        // Language choices live in "wave_iptv_prefs", a different file from the "IPTVPrefs" used
        // by the update and playlist tests.
        android.content.SharedPreferences ui = ctx.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE);
        assertEquals("fr", ui.getString("selected_language", ""));
        // The postponed flag is keyed by the language code, here "fr".
        assertEquals(true, ui.getBoolean("postponed_language_fr", false));
        // Choosing Later leaves the settings screen open instead of finishing it for a restart.
        assertEquals(false, activity.isFinishing());
    }

    /** The clock overlay switched on in Preferences ▸ Player shows in the live and the film player. */
    @Test
    public void clockOverlaySwitchedOnInPreferencesShowsInBothPlayers() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, new PaidBilling(ctx));
        // MultiHelper's singleton is also cleared before the players are built.
        setInstance(app.util.MultiHelper.class, null);
        // Started with 0 as its port argument; every URL below is built from baseUrl() instead of
        // a fixed port.
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settle();
            activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_preferences).performClick();
            settle();
            PreferencesFragment prefs = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");
            // One click switches the overlay on; both players are built afterwards, so each reads
            // the stored setting on creation.
            prefs.requireView().findViewById(com.apollogroup.tvplayer.R.id.layoutClockOverlayEnabled).performClick();

            android.content.Intent live = new android.content.Intent(ctx, VideoPlayerActivity_TV.class)
                    .putExtra("videoUrl", server.baseUrl() + "/live/demo/secret/101.ts").putExtra("channelId", "101");
            VideoPlayerActivity_TV tv = Robolectric.buildActivity(VideoPlayerActivity_TV.class, live).setup().get();
            assertEquals(View.VISIBLE, tv.findViewById(com.apollogroup.tvplayer.R.id.textClockOpacityValue).getVisibility());
            android.content.Intent film = new android.content.Intent(ctx, VideoPlayerActivity.class)
                    .putExtra("videoUrl", server.baseUrl() + "/movie/demo/secret/201.mp4");
            VideoPlayerActivity vod = Robolectric.buildActivity(VideoPlayerActivity.class, film).setup().get();
            assertEquals(View.VISIBLE, vod.rightInfoText.getVisibility());
            // Both players are finished before the server stops.
            tv.finish();
            vod.finish();
        } finally {
            server.stop();
        }
    }

    /** The update host's newer version is offered, downloaded and handed to the package installer. */
    @Test
    public void updateCheckOffersTheNewerVersionAndHandsItsDownloadToThePackageInstaller() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            // commit() writes synchronously, so the update address is stored before the fragment
            // reads it.
            ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("app_update_url", server.baseUrl() + "/update.json").commit();
            AppVersionFragment version = openAppVersion();
            version.checkButton.performClick();
            // Waits, bounded by 10000, until the download button appears, which happens only once
            // a newer version was found.
            StandInPlaylistLoader.settle(10000, () -> version.downloadButton.getVisibility() == View.VISIBLE);
            // The status must name version 2.0.3, the one the local update.json offers.
            assertEquals(ctx.getString(com.apollogroup.tvplayer.R.string.app_version_available, "2.0.3"), version.statusText.getText().toString());

            version.downloadButton.performClick();
            // peekNextStartedActivity() leaves the intent queued, so the getNextStartedActivity()
            // call below still returns it.
            StandInPlaylistLoader.settle(10000, () -> shadowOf(version.requireActivity()).peekNextStartedActivity() != null);
            android.content.Intent install = shadowOf(version.requireActivity()).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK reaches the installer through a FileProvider content URI, not a file path.
            assertEquals("com.apollogroup.tvplayer.fileprovider", install.getData().getAuthority());
            // The downloaded file's bytes must match the served APK exactly, so a truncated or
            // altered download fails.
            assertEquals(new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/iptv-data/files/wave-update.apk").toPath())),
                    new String(java.nio.file.Files.readAllBytes(version.apkFile.toPath())));
        } finally {
            server.stop();
        }
    }

    /** With the update address at its default (a placeholder host), the check shows its error. */
    @Test
    public void updateCheckAgainstTheDefaultAddressShowsTheError() throws Exception {
        // No app_update_url is stored here, so the check goes to the fragment's default address.
        AppVersionFragment version = openAppVersion();
        version.checkButton.performClick();
        // The check button is enabled again once the check has ended, with a longer bound of 20000
        // since a failing address may take longer.
        StandInPlaylistLoader.settle(20000, () -> version.checkButton.isEnabled());
        assertEquals(version.getString(com.apollogroup.tvplayer.R.string.app_version_error), version.statusText.getText().toString());
    }

    private static AppVersionFragment openAppVersion() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        // The navigation's "app version" entry, as its click reports it (the list shows it only when scrolled to).
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(com.apollogroup.tvplayer.R.id.nav_app_version));
        settle();
        // Returns null if no fragment tagged "app_version" is attached.
        return (AppVersionFragment) activity.getSupportFragmentManager().findFragmentByTag("app_version");
    }

    @Test
    public void playlistSettingsTurnDailyAutoUpdateOn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_playlist_settings).performClick();
        settle();
        // The playlist settings screen uses the tag "settings".
        assertEquals("settings", activity.currentFragmentTag);
        PlaylistSettingsFragment settings = (PlaylistSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");

        // Switching on the active-only update stores the flag and makes the time and interval rows
        // visible.
        settings.activeOnlySwitch.performClick();
        settle();
        assertEquals(true, ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("auto_update_active_only", false));
        assertEquals(View.VISIBLE, settings.layoutAutoUpdateTime.getVisibility());
        assertEquals(View.VISIBLE, settings.layoutAutoUpdateInterval.getVisibility());
    }

    @Test
    public void playlistSettingsOpenedKeepTheContentTypesOfUpdates() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_playlist_settings).performClick();
        settle();
        android.content.SharedPreferences prefs = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // The default passed to getBoolean is true, so a missing key also passes; the test fails
        // only if opening the screen stored false for a type.
        for (String type : new String[] {"update_films", "update_series", "update_channels", "update_epg"}) {
            // The key is passed as the assertion message, so a failure names the content type.
            assertEquals(type, true, prefs.getBoolean(type, true));
        }
    }

    @Test
    public void playlistSettingsShowTheEndOfAnUpdateRun() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_playlist_settings).performClick();
        settle();
        // UpdateService's completion, as it sends it when the run's last content type is done.
        activity.sendBroadcast(new android.content.Intent(UpdateService.ACTION_COMPLETE).setPackage(activity.getPackageName())
                .putExtra("success", true).putExtra("message", "Up to date"));
        settle();
        // The message extra of the completion broadcast is shown as a toast.
        assertEquals("Up to date", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generalShowsTheXtreamAccountOfTheActivePlaylist() throws Exception {
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            // Loads an Xtream playlist from the local server, so the general screen has an account
            // to query.
            StandInPlaylistLoader.loadXtream(server.baseUrl());
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settle();
            PlaylistGeneralFragment general = (PlaylistGeneralFragment) activity.getSupportFragmentManager().findFragmentByTag("general");
            // The account status fills in asynchronously, so this waits until it reads "Active".
            StandInPlaylistLoader.settle(10000, () -> "Active".contentEquals(general.statusValueText.getText()));
            assertEquals("Active", general.statusValueText.getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Preferences ▸ Interface ▸ Side menu, as the premium user opens it. */
    private static StaticMenuPreferencesFragment openSideMenuSettings(SettingsActivity activity) throws Exception {
        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_preferences).performClick();
        settle();
        PreferencesFragment prefs = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");
        // The Interface header is clicked before the side-menu row under it, with no settle
        // between the clicks.
        prefs.requireView().findViewById(com.apollogroup.tvplayer.R.id.headerInterface).performClick();
        prefs.requireView().findViewById(com.apollogroup.tvplayer.R.id.layoutStaticMenuSettings).performClick();
        settle();
        // The sub-screen is found by its tag "static_menu_settings" and is null if it was not
        // shown.
        return (StaticMenuPreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("static_menu_settings");
    }

    /** Preferences chosen again while its Side menu sub-screen shows: the profile locks' late result isn't applied. */
    @Test
    public void preferencesChosenAgainFromTheSideMenuSubScreenShowsPreferences() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, new PaidBilling(ctx));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        openSideMenuSettings(activity);
        assertEquals("static_menu_settings", activity.currentFragmentTag);
        // The first PreferencesFragment is kept so the loop below can wait for its executor to
        // finish.
        PreferencesFragment first = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");

        activity.findViewForMenuId(com.apollogroup.tvplayer.R.id.nav_preferences).performClick();
        settle();
        // A new PreferencesFragment instance is looked up after choosing Preferences again.
        PreferencesFragment prefs = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentByTag("preferences");
        for (int i = 0; i < 3; i++) {
            // The first one went with the new transaction: its executor was shut down, its last run still ends.
            first.workerExecutor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            prefs.workerExecutor.submit(() -> { }).get();
            settle();
        }
        // Passes only if the first fragment's late result did not switch the screen back to the
        // side-menu sub-screen.
        assertEquals("preferences", activity.currentFragmentTag);
    }

    /** Text size shown, then the screen recreated: its title stays Text size. */
    @Test
    public void textSizeKeepsItsTitleWhenTheScreenIsRecreated() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, new PaidBilling(ctx));
        // The controller is kept so the same activity can be recreated.
        org.robolectric.android.controller.ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().showTextSizeSettings();
        settle();
        // recreate() destroys the activity and builds a new one from its saved state; get() now
        // returns the new instance.
        SettingsActivity activity = controller.recreate().get();
        settle();
        // The toolbar title must read Text size after recreation, not a default title.
        assertEquals(activity.getString(com.apollogroup.tvplayer.R.string.prefs_text_size_title), activity.toolbarTitle.getText().toString());
    }

    /** Side menu: RIGHT on a section's row hides it (stored for the side menu), RIGHT again shows it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void sideMenuSectionIsHiddenWithRight() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setInstance(SubscriptionManager.class, null);
        setInstance(BillingManager.class, new PaidBilling(ctx));
        // A TV's remote: never in touch mode, so the row takes the focus.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        StaticMenuPreferencesFragment menu = openSideMenuSettings(activity);
        androidx.recyclerview.widget.RecyclerView list = menu.requireView().findViewById(com.apollogroup.tvplayer.R.id.recyclerViewStaticMenuSections);
        // Row 1 of the side-menu list is the films section.
        assertEquals("films", menu.items.get(1).id);
        // requestFocus() succeeds only because touch mode is off.
        assertEquals(true, list.findViewHolderForAdapterPosition(1).itemView.requestFocus());

        // One key event object is dispatched twice; each RIGHT toggles the focused row.
        android.view.KeyEvent right = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        activity.dispatchKeyEvent(right);
        settle();
        // The stored menu settings' hiddenIds is cast to HashSet to check that "films" is hidden.
        assertEquals(true, ((java.util.HashSet<?>) app.util.SettingsProvider.getMenuSettings(ctx).hiddenIds).contains("films"));
        // The hidden row shows its status text.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(com.apollogroup.tvplayer.R.id.textSectionStatus).getVisibility());

        activity.dispatchKeyEvent(right);
        settle();
        // The second RIGHT removes "films" from hiddenIds again.
        assertEquals(false, ((java.util.HashSet<?>) app.util.SettingsProvider.getMenuSettings(ctx).hiddenIds).contains("films"));
    }
}
