package app.ui;

/** The IPTV provider account of a playlist: server address, user name and password. */
public final class ProviderCredentials {
    public final String serverUrl;
    public final String username;
    public final String password;

    public ProviderCredentials(String serverUrl, String username, String password) {
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }
}
