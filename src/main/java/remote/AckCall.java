package remote;

import app.sync.RemoteApi;

import java.util.concurrent.Callable;

/**
 * Sends the acknowledgement of a remote-activation job (success or the error text).
 */
public final class AckCall implements Callable<Object> {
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
    public Object call() throws Exception {
        return api.acknowledge(macAddress, jobId, success, message);
    }
}
