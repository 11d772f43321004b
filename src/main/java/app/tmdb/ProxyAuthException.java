package app.tmdb;

import java.io.IOException;

/**
 * The server (or a proxy/VPN on the way) answered HTTP 407.
 */
public final class ProxyAuthException extends IOException {
    public ProxyAuthException(String message) {
        super(message);
    }
}
