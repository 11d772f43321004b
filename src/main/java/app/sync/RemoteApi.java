package app.sync;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the remote-activation backend: JSON POSTs to its endpoints (mac.php: jobs queued for a
 * device MAC address, and their acknowledgement). The base URL is the system property
 * "remote.api.base" (a stand-in host on this machine), else the backend's placeholder host.
 */
public final class RemoteApi {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public static final ExecutorService executor = EXECUTOR;
    public static volatile String baseUrl = System.getProperty("remote.api.base", "https://activation.example/api/");

    public final Context context;

    public RemoteApi(Context context) {
        this.context = context;
    }

    public static JSONObject fetchJson(String endpoint, JSONObject body) throws IOException, JSONException {
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        HttpURLConnection connection = (HttpURLConnection) new URL(base + endpoint).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            if (code >= 400) {
                throw new IOException("HTTP error: " + code + (text.isEmpty() ? "" : " " + text));
            }
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }

    /** Tells the backend how the import of a job ended. */
    public JSONObject acknowledge(String macAddress, String jobId, boolean success, String message)
            throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("macAddress", macAddress);
        body.put("jobId", jobId);
        body.put("success", success);
        body.put("message", message);
        return fetchJson("mac.php", body);
    }

    /** A JSON value as text: null for a missing or JSON null value, else its trimmed string form. */
    public static String asText(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(value).trim();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
