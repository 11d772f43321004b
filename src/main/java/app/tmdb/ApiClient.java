/*
 * Builds player_api.php, xmltv.php and stream URLs from one account's server and credentials, and
 * fetches them on a shared daemon thread pool. JSON calls go through fetchText, which merges
 * identical GETs across all clients, and fetchObject or fetchArray then parse the text leniently;
 * guide calls return a raw stream. Every fetch passes through open, which follows redirects by
 * hand, rewrites serverUrl when the server moves, and registers each live connection so cancel can
 * disconnect it. After cancel the instance fails every new request.
 */
package app.tmdb;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of an Xtream Codes server (player_api.php, xmltv.php and the stream paths) for one
 * account. Every request runs on a background thread and answers through a future.
 */
public final class ApiClient {
    private static final String TAG = "ApiClient";

    /** GET requests under way, by URL: a second caller of the same URL shares the first one's future. */
    public static final ConcurrentHashMap<String, CompletableFuture<String>> inFlightRequests = new ConcurrentHashMap<>();

    /**
     * Volatile because open may rewrite it on a pool thread after a redirect to another host while
     * other threads are building URLs.
     */
    public volatile String serverUrl;
    public final String username;
    public final String password;

    /** Shared by all clients (many callers never release theirs); idle threads end after a minute. */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "xtream-api");
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The connections this client has open right now, kept in a concurrent set so cancel can
     * disconnect them from any thread.
     */
    private final Set<HttpURLConnection> openConnections = ConcurrentHashMap.newKeySet();
    /**
     * Never reset once true; open checks it before each hop.
     */
    private volatile boolean cancelled;

    public ApiClient(String serverUrl, String username, String password) {
        // Trims the text and strips every trailing slash, so paths can be appended with a single
        // slash: " base// " becomes "base", and null becomes empty.
        String base = serverUrl == null ? "" : serverUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        this.serverUrl = base;
        this.username = username;
        this.password = password;
    }

    // ---- account ----

    public CompletableFuture<JSONObject> getAuthInfo() {
        return fetchObject(playerApiUrl(null));
    }

    public CompletableFuture<JSONObject> authenticate() {
        return getAuthInfo();
    }

    public CompletableFuture<JSONObject> login() {
        return getAuthInfo();
    }

    // ---- categories and streams ----

    public CompletableFuture<JSONArray> getLiveCategories() {
        return fetchArray(playerApiUrl("get_live_categories"));
    }

    public CompletableFuture<JSONArray> getVodCategories() {
        return fetchArray(playerApiUrl("get_vod_categories"));
    }

    public CompletableFuture<JSONArray> getSeriesCategories() {
        return fetchArray(playerApiUrl("get_series_categories"));
    }

    public CompletableFuture<JSONArray> getLiveStreams() {
        return fetchArray(playerApiUrl("get_live_streams"));
    }

    public CompletableFuture<JSONArray> getVodStreams() {
        return fetchArray(playerApiUrl("get_vod_streams"));
    }

    public CompletableFuture<JSONArray> getSeriesStreams() {
        return fetchArray(playerApiUrl("get_series"));
    }

    // ---- details ----

    public CompletableFuture<JSONObject> getSeriesInfo(int seriesId) {
        // series_id goes after the action, so id 7 ends the URL with
        // "&action=get_series_info&series_id=7".
        return fetchObject(playerApiUrl("get_series_info") + "&series_id=" + seriesId);
    }

    public CompletableFuture<JSONObject> fetchSeriesDetails(int seriesId) {
        return getSeriesInfo(seriesId);
    }

    public CompletableFuture<JSONObject> fetchVodInfo(int vodId) {
        return fetchObject(playerApiUrl("get_vod_info") + "&vod_id=" + vodId);
    }

    public CompletableFuture<JSONObject> fetchFilmDetails(int vodId) {
        return fetchVodInfo(vodId);
    }

    // ---- EPG ----

    /** The full XMLTV guide of the account (xmltv.php). */
    public CompletableFuture<InputStream> requestEpg() {
        // Not merged like the JSON calls; the caller owns the stream and must close it, which also
        // drops it from openConnections.
        return openStream(serverUrl + "/xmltv.php?username=" + enc(username) + "&password=" + enc(password));
    }

    /** The same guide over plain http, for servers whose https side fails. */
    public CompletableFuture<InputStream> requestEpgAlternate() {
        String base = serverUrl.startsWith("https://") ? "http://" + serverUrl.substring(8) : serverUrl;
        return openStream(base + "/xmltv.php?username=" + enc(username) + "&password=" + enc(password));
    }

    // ---- stream URLs ----

    public String buildLiveStreamUrl(int streamId) {
        // Built from the current serverUrl, so it follows a moved server; here the credentials go
        // into the path without encoding.
        return serverUrl + "/live/" + username + "/" + password + "/" + streamId + ".ts";
    }

    public String buildVodStreamUrl(int streamId) {
        return serverUrl + "/movie/" + username + "/" + password + "/" + streamId + ".mp4";
    }

    // ---- life cycle ----

    /** Stops the requests under way; later requests fail at once. */
    public void cancel() {
        // Set first, so a request that starts during the loop fails at its next hop check;
        // disconnecting makes reads blocked on other threads fail.
        cancelled = true;
        for (HttpURLConnection connection : openConnections) {
            connection.disconnect();
        }
        openConnections.clear();
    }

    public void close() {
        release();
    }

    public void release() {
        cancel();
    }

    // ---- HTTP ----

    private String playerApiUrl(String action) {
        // Credentials are URL-encoded here, while action is appended as is.
        String url = serverUrl + "/player_api.php?username=" + enc(username) + "&password=" + enc(password);
        return action == null ? url : url + "&action=" + action;
    }

    private static String enc(String value) {
        // null is encoded as empty text; the catch returns the raw value, although UTF-8 is a
        // charset every Java runtime supports.
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private CompletableFuture<JSONObject> fetchObject(String url) {
        return fetchText(url).thenApply(text -> {
            try {
                String body = text.trim();
                // Some panels answer an empty array instead of an empty object.
                return body.isEmpty() || body.startsWith("[") ? new JSONObject() : new JSONObject(body);
            } catch (Exception e) {
                // A parse failure reaches callers as an IOException starting with
                // INVALID_RESPONSE, wrapped so the future completes exceptionally.
                throw new CompletionException(new IOException("INVALID_RESPONSE: " + e.getMessage(), e));
            }
        });
    }

    private CompletableFuture<JSONArray> fetchArray(String url) {
        return fetchText(url).thenApply(text -> {
            try {
                String body = text.trim();
                // Any body not starting with "[", such as an error object, gives an empty array
                // rather than a failure.
                return body.startsWith("[") ? new JSONArray(body) : new JSONArray();
            } catch (Exception e) {
                throw new CompletionException(new IOException("INVALID_RESPONSE: " + e.getMessage(), e));
            }
        });
    }

    private CompletableFuture<String> fetchText(String url) {
        CompletableFuture<String> future = new CompletableFuture<>();
        // putIfAbsent checks and inserts in one atomic step: when two threads ask for the same
        // URL, only one starts a download and the other gets its future.
        CompletableFuture<String> running = inFlightRequests.putIfAbsent(url, future);
        if (running != null) {
            return running;
        }
        try {
            // IOException is wrapped because the supplier lambda cannot throw checked exceptions.
            CompletableFuture.supplyAsync(() -> {
                try (InputStream in = open(url)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    return out.toString(StandardCharsets.UTF_8.name());
                } catch (IOException e) {
                    throw new CompletionException(e);
                }
            }, executor).whenComplete((result, error) -> {
                // The entry is removed only after the future is settled, so a caller joining at
                // that moment still gets the finished result, and the next request for the URL
                // starts a fresh download.
                try {
                    if (error == null) {
                        future.complete(result);
                    } else {
                        future.completeExceptionally(error);
                    }
                } finally {
                    inFlightRequests.remove(url);
                }
            });
        } catch (Exception e) {
            // When the task cannot even be submitted, the entry is removed so the URL is not
            // blocked for good, and this future fails.
            inFlightRequests.remove(url);
            future.completeExceptionally(e);
        }
        return future;
    }

    private CompletableFuture<InputStream> openStream(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return open(url);
            } catch (IOException e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    /**
     * Opens a GET, following up to 5 redirects (also https to http, which HttpURLConnection
     * refuses on its own); the server URL follows a redirected server.
     */
    private InputStream open(String url) throws IOException {
        String current = url;
        // hop runs from 0 to 5: the first request plus up to five redirects.
        for (int hop = 0; hop <= 5; hop++) {
            if (cancelled) {
                throw new IOException("CANCELLED");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Automatic following is off, so each hop's status and Location header are seen here.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Registered before the blocking status read, so cancel can abort it.
            openConnections.add(connection);
            int code;
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {
                openConnections.remove(connection);
                connection.disconnect();
                throw e;
            }
            if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
                // Location is resolved against the current URL, so a relative path keeps the
                // current scheme and host.
                String next = new URL(new URL(current), connection.getHeaderField("Location")).toString();
                openConnections.remove(connection);
                connection.disconnect();
                String oldBase = new URL(current).getProtocol() + "://" + new URL(current).getAuthority();
                String newBase = new URL(next).getProtocol() + "://" + new URL(next).getAuthority();
                // Only a hop under serverUrl that changes scheme, host or port moves the server:
                // with serverUrl S/p, where S is scheme, host and port, a redirect to T/p/... with
                // a different T sets serverUrl to T/p.
                if (current.startsWith(serverUrl) && !oldBase.equals(newBase)) {
                    Log.d(TAG, "Server moved: " + oldBase + " -> " + newBase);
                    serverUrl = newBase + serverUrl.substring(oldBase.length());
                }
                current = next;
                continue;
            }
            // An error status disconnects before the exception type is chosen below.
            if (code >= 400) {
                connection.disconnect();
            }
            // 407 gets its own exception type, so callers can tell proxy authentication apart from
            // other failures.
            if (code == 407) {
                openConnections.remove(connection);
                throw new ProxyAuthException("HTTP_PROXY_AUTH");
            }
            if (code == 401) {
                openConnections.remove(connection);
                throw new IOException("INVALID_CREDENTIALS (HTTP error: 401)");
            }
            if (code >= 400) {
                openConnections.remove(connection);
                throw new IOException("HTTP error: " + code);
            }
            // Reached on success, or on a 3xx with no Location. The wrapper removes the connection
            // from openConnections when closed, so it stays registered, and cancellable, while the
            // caller reads.
            final HttpURLConnection open = connection;
            return new java.io.FilterInputStream(connection.getInputStream()) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        openConnections.remove(open);
                    }
                }
            };
        }
        // Reached when the sixth response in a row is still a redirect.
        throw new IOException("Too many redirects");
    }
}
