/*
 * Sends JSON bodies by POST to endpoints under one backend address and parses each answer as a
 * JSON object. Creating an instance reads the address from preferences into the static baseUrl,
 * and every later static fetchJson call uses that value. EXECUTOR is a single background thread
 * for running these blocking calls.
 */
package app.sync;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the remote-activation backend (mac.php): JSON POST, JSON answer. The backend address
 * is IPTVPrefs "remote_activation_base_url" when set, else DEFAULT_BASE_URL.
 */
public final class RemoteApi {
    public static final String DEFAULT_BASE_URL = "https://activation.example/api/";
    /**
     * One worker thread, so tasks on it run one after another in submission order and never
     * overlap.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /** Same executor as EXECUTOR. */
    public static final ExecutorService executor = EXECUTOR;

    /**
     * Static and volatile: the most recently built instance sets the address for all callers, and
     * any thread sees the new value.
     */
    public static volatile String baseUrl = DEFAULT_BASE_URL;

    public RemoteApi(Context context) {
        String configured = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("remote_activation_base_url", null);
        // A missing or empty preference falls back to the default address.
        baseUrl = TextUtils.isEmpty(configured) ? DEFAULT_BASE_URL : configured;
    }

    public static JSONObject fetchJson(String endpoint, JSONObject body) throws IOException, JSONException {
        // Read once into a local, so a constructor running at the same time cannot change the base
        // halfway through building the URL.
        String base = baseUrl;
        // Joins with exactly one slash: base "b" and endpoint "x" give "b/x", and base "b/" gives
        // "b/x" too.
        URL url = new URL(base.endsWith("/") ? base + endpoint : base + "/" + endpoint);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Error answers are still read, from the error stream, before the IOException below,
            // which carries only the status code and endpoint.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = stream.read(chunk)) > 0) {
                        buffer.write(chunk, 0, n);
                    }
                    text = buffer.toString("UTF-8");
                }
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + endpoint);
            }
            // An empty or non-object body makes JSONObject throw JSONException to the caller.
            return new JSONObject(text);
        } finally {
            // Runs on success and on every exception thrown above.
            connection.disconnect();
        }
    }

    /** A JSON value as trimmed text; null and JSON null give null. */
    public static String asText(Object value) {
        // For example, "  abc " gives "abc" and the number 5 gives "5".
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(value).trim();
    }
}
