/*
 * A Callable that builds the acknowledgement JSON for one job and posts it through the static
 * RemoteApi.fetchJson, returning the backend's JSON reply. call does its network work on whatever
 * thread invokes it.
 */
package remote;

import app.sync.RemoteApi;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** Tells the remote-activation backend (mac.php) how the import of a queued job ended. */
public final class AckCall implements Callable<JSONObject> {
    public final RemoteApi api;
    public final String macAddress;
    public final String jobId;
    public final boolean success;
    public final String message;

    public AckCall(RemoteApi api, String macAddress, String jobId, boolean success, String message) {
        this.api = api;
        this.macAddress = macAddress;
        this.jobId = jobId;
        this.success = success;
        this.message = message;
    }

    @Override
    public JSONObject call() throws Exception {
        JSONObject request = new JSONObject();
        request.put("macAddress", macAddress);
        request.put("jobId", jobId);
        request.put("success", success);
        // With org.json, a null message removes the key instead of sending a JSON null.
        request.put("message", message);
        return RemoteApi.fetchJson("mac.php", request);
    }
}
