/*
 * Calls two cloud functions through CloudSyncRepository's functions client and checks the error
 * kinds mapError assigns and the shape of a created pairing code. The sign-in made during the test
 * is undone by signOut after each test, so every test starts signed out.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.lookup.CloudSyncRepository;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.functions.HttpsCallableResult;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pairing codes need a signed-in user; an access code is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSyncRepositoryTest {
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * The task is returned as is; the test reads getResult and getException without waiting, which
     * only works if the task has already completed when call returns.
     */
    private static Task<HttpsCallableResult> call(String name, Map<String, Object> data) {
        return CloudSyncRepository.getInstance().functions.getHttpsCallable(name).call(data);
    }

    @Test
    public void pairingCodeNeedsSignInAndAccessCodeIsRefused() {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("deviceId", "tv-1");

        // Without a signed-in user the pairing-code call fails and mapError gives kind 4.
        Task<HttpsCallableResult> refused = call("createSyncPairingCode", payload);
        assertEquals(4, CloudSyncRepository.mapError(refused.getException()).kind);

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
        // After sign-in the same payload yields a map whose code has 8 characters and whose
        // expiresAt, read by parseTimestamp, lies after the current time.
        Map<?, ?> created = (Map<?, ?>) call("createSyncPairingCode", payload).getResult().getData();
        assertEquals(8, String.valueOf(created.get("code")).length());
        assertTrue(CloudSyncRepository.getInstance().parseTimestamp(created.get("expiresAt")) > System.currentTimeMillis());

        HashMap<String, Object> lookup = new HashMap<>();
        lookup.put("accessCode", "ABCD1234");
        // An access-code lookup with ABCD1234 fails with kind 1 even while signed in.
        assertEquals(1, CloudSyncRepository.mapError(call("lookupAccessCodeOwner", lookup).getException()).kind);
    }
}
