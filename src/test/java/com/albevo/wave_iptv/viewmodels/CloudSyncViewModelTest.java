package com.albevo.wave_iptv.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.lookup.CodeGenerateOptions;
import app.lookup.PairingCreateResult;
import app.support2.WorkHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import viewstate.PairingStatus;

/** Job 35 through the view model: signed out is refused with error 4; signed in gets a code. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncViewModelTest {
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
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
}
