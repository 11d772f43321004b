package xtream;

import java.util.HashMap;

/**
 * Xtream Codes account read from a URL or from the form: server, user, password, and on failure
 * the message to show.
 */
public final class XtreamCredentials {
    public final Object serverUrl;
    public final Object username;
    public final Object password;
    public final boolean valid;
    public final Object error;
    public final HashMap<String, String> extraParams;

    public XtreamCredentials(String serverUrl, String username, String password, boolean valid, String error,
                             HashMap<String, String> extraParams) {
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.valid = valid;
        this.error = error;
        this.extraParams = extraParams;
    }

    public static XtreamCredentials failure(String error) {
        return new XtreamCredentials(null, null, null, false, error, null);
    }

    /** The account's full M3U export (get.php, m3u_plus, TS streams). */
    public String buildUrl() {
        String server = String.valueOf(serverUrl).trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        try {
            return server + "/get.php?username=" + java.net.URLEncoder.encode(String.valueOf(username), "UTF-8")
                    + "&password=" + java.net.URLEncoder.encode(String.valueOf(password), "UTF-8")
                    + "&type=m3u_plus&output=ts";
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
