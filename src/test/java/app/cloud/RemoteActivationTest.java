package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import app.sync.RemoteApi;
import java.io.File;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import remote.AckCall;
import standin.iptv.IptvStandInServer;

/** Remote activation: the queued job for this MAC is fetched, then acknowledged once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteActivationTest {
    private IptvStandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void queuedJobIsFetchedAndAcknowledged() throws Exception {
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_activation_base_url", server.baseUrl()).commit();
        RemoteApi api = new RemoteApi(ctx);

        JSONObject request = new JSONObject().put("macAddress", "00:1A:2B:3C:4D:5E");
        JSONObject job = RemoteApi.fetchJson("mac.php", request).getJSONArray("jobs").getJSONObject(0);
        assertEquals("job-1", RemoteApi.asText(job.opt("jobId")));

        JSONObject ack = new AckCall(api, "00:1A:2B:3C:4D:5E", "job-1", true, "Playlist imported successfully.").call();
        assertTrue(ack.getBoolean("success"));
        assertEquals(1, server.acks.size());
        assertEquals(0, RemoteApi.fetchJson("mac.php", request).getJSONArray("jobs").length());
    }
}
