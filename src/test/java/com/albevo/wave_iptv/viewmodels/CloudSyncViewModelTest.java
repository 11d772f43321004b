/*
 * Tests pairing code generation in three settings: the view model alone, the cloud sync screen,
 * and a round trip between two devices. The view model refuses while no Firebase user is signed in
 * and gives an eight-character code after sign-in. The screen refuses while billing reports no
 * purchase and shows a code once a paid billing object is swapped in. In the round trip, device
 * A's code carries a playlist and its favourites into device B's fresh database through the intro
 * screen. Singletons held in static fields are cleared or replaced by reflection, and the After
 * hook destroys any host screen, signs out and drops the subscription and billing singletons, so
 * each test starts signed out and unpaid.
 */
package com.albevo.wave_iptv.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import app.auth.BillingManager;
import app.auth.SessionManager;
import app.auth.SubscriptionManager;
import app.lookup.CodeGenerateOptions;
import app.lookup.PairingCreateResult;
import app.support2.WorkHelper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.albevo.wave_iptv.StandInPlaylistLoader;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import java.io.File;
import standin.iptv.IptvStandInServer;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.sync.CloudSyncHostActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.apollogroup.tvplayer.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import viewstate.PairingStatus;

/** Pairing codes through the view model (signed in only) and through the cloud sync screen (premium only). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncViewModelTest {
    /** Test-only billing that owns a purchase. */
    static final class PaidBilling extends BillingManager {
        PaidBilling(Context context) {
            super(context);
        }

        /**
         * Reporting an active product is what the screen accepts as premium: once this object is
         * the billing singleton, the refused click turns into a code.
         */
        @Override
        public String queryActiveProductId() {
            return "wave_iptv_lifetime_premium";
        }
    }

    /**
     * Sets a static field by name, private or not; a wrong name throws NoSuchFieldException. Used
     * to clear or replace the singletons the app keeps in static fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * A field rather than a local so that the After hook can destroy the screen even when an
     * assertion fails mid-test; the round trip nulls it after tearing down device A's screen so it
     * isn't destroyed twice.
     */
    private org.robolectric.android.controller.ActivityController<CloudSyncHostActivity> host;

    @After
    public void signOut() throws Exception {
        // The screen goes first, while the singletons it uses still exist; then the user is signed
        // out and the singletons are dropped.
        if (host != null) {
            host.pause().stop().destroy();
        }
        FirebaseAuth.getInstance().signOut();
        setStatic(SubscriptionManager.class, "instance", null);
        setStatic(BillingManager.class, "instance", null);
    }

    @Test
    public void pairingCodeOnlyWhenSignedIn() {
        CloudSyncViewModel vm = new CloudSyncViewModel();
        WorkHelper device = new WorkHelper("tv-1", new HashMap<String, Object>(), 0);
        CodeGenerateOptions options = new CodeGenerateOptions(true, true, true, true);

        // No user is signed in yet: the refusal is read right away, without idling the looper, and
        // carries error kind 4.
        vm.generatePairingCode2(device, options);
        PairingStatus refused = (PairingStatus) vm.pairingStatus.getValue();
        assertEquals(4, refused.error.kind);

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
        vm.generatePairingCode2(device, options);
        // After sign-in the result lands only once the main looper runs; status 3 carries a
        // PairingCreateResult whose code has eight characters.
        shadowOf(Looper.getMainLooper()).idle();
        PairingStatus done = (PairingStatus) vm.pairingStatus.getValue();
        assertEquals(3, done.status);
        assertEquals(8, ((PairingCreateResult) done.data).code.length());
    }

    /** On the cloud sync screen: the active playlist is offered; the code button is premium (refused unpaid, a code when paid). */
    @Test
    public void cloudSyncScreenGivesAPairingCodeOnlyToPremium() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Clears both database instances and the session, subscription and billing singletons, so
        // this test's user, playlist and unpaid state aren't mixed with an earlier test's.
        setStatic(AppDatabase.class, "INSTANCE", null);
        setStatic(AppDatabase.class, "SECONDARY_INSTANCE", null);
        setStatic(SessionManager.class, "instance", null);
        setStatic(SubscriptionManager.class, "instance", null);
        setStatic(BillingManager.class, "instance", null);
        AppDatabase db = AppDatabase.getInstance(ctx);
        ExecutorService io = Executors.newSingleThreadExecutor();
        // DAO calls run on one background thread and get() waits for each, keeping them off the
        // main thread, where Room refuses queries by default.
        long anna = io.submit(() -> db.userDao().insertUser(new UserEntity("Anna", null))).get();
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.userOwnerId = anna;
        playlist.name = "Sample";
        long playlistId = io.submit(() -> db.getPlaylistDao().insertPlaylist(playlist)).get();
        // Anna and her "Sample" playlist become active, which is the name the screen must show.
        SessionManager.getInstance(ctx).setActiveUserAndPlaylist(anna, playlistId);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
        // A fixed ANDROID_ID, so the screen has a device id to pair with.
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "tv-1");

        host = Robolectric.buildActivity(CloudSyncHostActivity.class).setup();
        CloudSyncHostActivity activity = host.get();
        CloudSyncFragment screen = (CloudSyncFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cloud_sync_container);
        // Polls at most 200 times with 25 ms sleeps, about five seconds, idling the main looper
        // each time so that results from background work are delivered. The loop ends quietly on
        // timeout, and the assertions below catch that.
        for (int i = 0; i < 200 && !screen.generateCodeButton.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("Sample", screen.selectedPlaylistText.getText().toString());

        // First click while billing still has no purchase: the not-premium message shows and the
        // code container stays gone.
        screen.generateCodeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.cloud_sync_error_not_premium), screen.statusMessageText.getText().toString());
        assertEquals(View.GONE, screen.codeContainer.getVisibility());

        // Swaps a paid billing object into the singleton under the same open screen; the second
        // click then must produce a code.
        setStatic(BillingManager.class, "instance", new PaidBilling(ctx));
        screen.generateCodeButton.performClick();
        // Same five-second bound, waiting until the code text is no longer empty.
        for (int i = 0; i < 200 && screen.generatedCodeText.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(8, screen.generatedCodeText.getText().length());
        assertEquals(View.VISIBLE, screen.codeContainer.getVisibility());
        // A generated code leaves a featureUse_cloud_sync_generate entry in the subscription
        // preferences.
        assertTrue(SubscriptionManager.getInstance(ctx).prefs.contains("featureUse_cloud_sync_generate"));
    }

    /**
     * Device A (premium, signed in) gets a code on the cloud sync screen, which exports its imported
     * playlist with its favourites; device B (a fresh app on the same backend, not signed in) enters the code on the
     * intro and has the playlist and favourites in its database.
     */
    @Test
    public void pairingCodeCarriesThePlaylistAndFavouritesToAnotherDevice() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl() reports it; the finally block
        // stops the server even when an assertion fails.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            ExecutorService io = Executors.newSingleThreadExecutor();
            // Another profile first, so that A's user id and playlist id differ.
            StandInPlaylistLoader.reset();
            io.submit(() -> AppDatabase.getInstance(ctx).userDao().insertUser(new UserEntity("Other", null))).get();
            // The session's active user and playlist are read after this load, so they are A's,
            // and they differ from the ids B will get.
            StandInPlaylistLoader.loadXtream(server.baseUrl());
            SessionManager session = SessionManager.getInstance(ctx);
            long userA = session.getActiveUserId();
            long playlistA = session.getActivePlaylistId();
            AppDatabase dbA = AppDatabase.getInstance(ctx);
            // A movie favourite (201) and a channel favourite (101) under A's user and playlist; B
            // must end with one of each.
            io.submit(() -> {
                dbA.movieFavoriteDao().insertFavorite(new MovieFavoriteEntity(userA, playlistA, 201));
                dbA.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userA, playlistA, 101));
                return null;
            }).get();
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
            setStatic(BillingManager.class, "instance", new PaidBilling(ctx));
            android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "tv-a");
            host = Robolectric.buildActivity(CloudSyncHostActivity.class).setup();
            CloudSyncFragment screen = (CloudSyncFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.cloud_sync_container);
            StandInPlaylistLoader.settle(10000, () -> screen.generateCodeButton.isEnabled());
            screen.generateCodeButton.performClick();
            String pending = ctx.getString(R.string.cloud_sync_result_pending);
            // The pending-result message shows once a code has been generated, and the code is
            // read from the screen at that point. The assert after the wait checks that the
            // condition really held.
            StandInPlaylistLoader.settle(10000, () -> pending.equals(screen.statusMessageText.getText().toString()));
            assertEquals(pending, screen.statusMessageText.getText().toString());
            String code = screen.generatedCodeText.getText().toString();
            // A's screen is torn down here and host nulled so the After hook skips it; signing out
            // makes B the device that is not signed in.
            host.pause().stop().destroy();
            host = null;
            FirebaseAuth.getInstance().signOut();

            // Device B: a fresh database with a profile of its own, premium, the same backend.
            dbA.close();
            // The database was closed on the line before, so its file can be deleted; B then opens
            // an empty database and gets a profile of its own.
            ctx.deleteDatabase("iptv_database");
            StandInPlaylistLoader.reset();
            android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "tv-b");
            setStatic(BillingManager.class, "instance", new PaidBilling(ctx));
            AppDatabase dbB = AppDatabase.getInstance(ctx);
            long userB = io.submit(() -> dbB.userDao().insertUser(new UserEntity("Ben", null))).get();
            // The extras start the intro on a connected network, past the welcome slide, for B's
            // user.
            Intent start = new Intent().putExtra("networkConnected", true).putExtra("skip_welcome_slide", true).putExtra("user_id", userB);
            AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, start).setup().get();
            intro.findViewById(R.id.btn_cloud_sync_import).performClick();
            StandInPlaylistLoader.settle(10000, () -> intro.findViewById(R.id.cloud_sync_view).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, intro.findViewById(R.id.cloud_sync_view).getVisibility());
            ((EditText) intro.findViewById(R.id.cloud_code_input)).setText(code.toLowerCase(java.util.Locale.US));
            // The code was typed in lower case, so a successful import shows that the intro
            // accepts it that way.
            intro.findViewById(R.id.btn_cloud_validate).performClick();
            TextView status = intro.findViewById(R.id.tv_cloud_sync_status);
            String imported = ctx.getString(R.string.cloud_sync_import_success);
            StandInPlaylistLoader.settle(10000, () -> imported.equals(status.getText().toString()));
            assertEquals(imported, status.getText().toString());

            PlaylistEntity playlistB = (PlaylistEntity) io.submit(() -> dbB.getPlaylistDao().getPlaylistsForUser(userB).get(0)).get();
            assertEquals("demo", playlistB.username);
            assertEquals(server.baseUrl(), playlistB.serverUrl);
            // The favourites are queried under B's user and B's new playlist id, so the counts
            // show they were moved over to B's ids, not A's.
            assertEquals(1, io.submit(() -> dbB.movieFavoriteDao().getFavoritesForUser(userB, playlistB.playlistId).size()).get().intValue());
            assertEquals(1, io.submit(() -> dbB.getChaineFavoriteDao().getFavoritesForUser(userB, playlistB.playlistId).size()).get().intValue());
            io.shutdown();
        } finally {
            server.stop();
        }
    }
}
