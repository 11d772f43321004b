package app.playlists;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.sync.RemoteApi;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import remote.AckCall;
import standin.iptv.IptvStandInServer;

/** P03 job 4: the job queued for the TV's MAC address is fetched from mac.php, then acknowledged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteActivationTest {
    @Test
    public void queuedJobIsFetchedAndAcknowledged() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            RemoteApi.baseUrl = server.baseUrl();
            JSONObject request = new JSONObject().put("macAddress", "00:1A:2B:3C:4D:5E");
            JSONObject job = RemoteApi.fetchJson("mac.php", request).getJSONArray("jobs").getJSONObject(0);
            assertEquals(server.baseUrl(), RemoteApi.asText(job.getJSONObject("playlist").opt("serverUrl")));
            RemoteApi api = new RemoteApi(RuntimeEnvironment.getApplication());
            new AckCall(api, "00:1A:2B:3C:4D:5E", RemoteApi.asText(job.opt("jobId")), true, "Playlist imported successfully.").call();
            assertEquals(1, server.acks.size());
            assertEquals(0, RemoteApi.fetchJson("mac.php", request).getJSONArray("jobs").length());
        } finally {
            server.stop();
        }
    }
}
