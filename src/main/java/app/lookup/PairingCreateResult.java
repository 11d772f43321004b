/*
 * Immutable answer for a new pairing code: the constructor stores its six arguments unchecked in
 * final fields.
 */
package app.lookup;

import java.util.Map;

/** Answer of createSyncPairingCode: the code, its session and how long it stays valid. */
public final class PairingCreateResult {
    public final String code;
    public final String sessionId;
    /**
     * ttlSeconds and expiresAt are stored side by side and never checked against each other here.
     */
    public final int ttlSeconds;
    public final long expiresAt;
    public final Map<?, ?> options;
    public final Map<?, ?> sourceDeviceInfo;

    public PairingCreateResult(String code, String sessionId, int ttlSeconds, long expiresAt, Map<?, ?> options, Map<?, ?> sourceDeviceInfo) {
        this.code = code;
        this.sessionId = sessionId;
        this.ttlSeconds = ttlSeconds;
        this.expiresAt = expiresAt;
        this.options = options;
        this.sourceDeviceInfo = sourceDeviceInfo;
    }
}
