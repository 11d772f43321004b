package app.onboarding;

/**
 * What LoadM3UTask imports: playlist name, type ("M3U" or "id"), M3U URL, Xtream server, user,
 * password and an optional EPG URL.
 */
public final class M3UTaskParams {
    public final String name;
    public final String type;
    public final String url;
    public final String serverUrl;
    public final String username;
    public final String password;
    public final String epgUrl;

    public M3UTaskParams(String name, String type, String url, String serverUrl, String username, String password,
                         String epgUrl) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.epgUrl = epgUrl;
    }
}
