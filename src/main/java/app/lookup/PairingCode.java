/*
 * Plain holder of a time-to-live in seconds and a session id.
 */
package app.lookup;

public final class PairingCode {
    public int ttlSeconds;
    public String sessionId;
}
