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

/** Job 35: pairing codes through the view model (signed in only) and through the cloud sync screen (premium only). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncViewModelTest {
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

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private org.robolectric.android.controller.ActivityController<CloudSyncHostActivity> host;

    @After
    public void signOut() throws Exception {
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

        vm.generatePairingCode2(device, options);
        PairingStatus refused = (PairingStatus) vm.pairingStatus.getValue();
        assertEquals(4, refused.error.a);

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
        vm.generatePairingCode2(device, options);
        shadowOf(Looper.getMainLooper()).idle();
        PairingStatus done = (PairingStatus) vm.pairingStatus.getValue();
        assertEquals(3, done.status);
        assertEquals(8, ((PairingCreateResult) done.data).code.length());
    }

    /** Job 35 on its screen: the active playlist is offered; the code button is premium (refused unpaid, a code when paid). */
    @Test
    public void cloudSyncScreenGivesAPairingCodeOnlyToPremium() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        setStatic(AppDatabase.class, "INSTANCE", null);
        setStatic(AppDatabase.class, "SECONDARY_INSTANCE", null);
        setStatic(SessionManager.class, "instance", null);
        setStatic(SubscriptionManager.class, "instance", null);
        setStatic(BillingManager.class, "instance", null);
        AppDatabase db = AppDatabase.getInstance(ctx);
        ExecutorService io = Executors.newSingleThreadExecutor();
        long anna = io.submit(() -> db.userDao().insertUser(new UserEntity("Anna", null))).get();
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.userOwnerId = anna;
        playlist.name = "Sample";
        long playlistId = io.submit(() -> db.getPlaylistDao().insertPlaylist(playlist)).get();
        SessionManager.getInstance(ctx).setActiveUserAndPlaylist(anna, playlistId);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "tv-1");

        host = Robolectric.buildActivity(CloudSyncHostActivity.class).setup();
        CloudSyncHostActivity activity = host.get();
        CloudSyncFragment screen = (CloudSyncFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cloud_sync_container);
        for (int i = 0; i < 200 && !screen.generateCodeButton.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("Sample", screen.selectedPlaylistText.getText().toString());

        screen.generateCodeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.cloud_sync_error_not_premium), screen.statusMessageText.getText().toString());
        assertEquals(View.GONE, screen.codeContainer.getVisibility());

        setStatic(BillingManager.class, "instance", new PaidBilling(ctx));
        screen.generateCodeButton.performClick();
        for (int i = 0; i < 200 && screen.generatedCodeText.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(8, screen.generatedCodeText.getText().length());
        assertEquals(View.VISIBLE, screen.codeContainer.getVisibility());
        assertTrue(SubscriptionManager.getInstance(ctx).prefs.contains("featureUse_cloud_sync_generate"));
    }
}
