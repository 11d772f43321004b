/*
 * Immutable answer of a pairing confirmation: the constructor stores its seven arguments unchecked
 * in final fields, so a built result never changes.
 */
package app.lookup;

import java.util.Map;

/** Answer of a pairing confirmation: the session, its status and the two devices. */
public final class PairingConfirmResult {
    public final String sessionId;
    public final String status;
    /**
     * The three maps are untyped and kept as passed, not copied, so later changes by their creator
     * show through here.
     */
    public final Map<?, ?> options;
    public final String sourceDeviceId;
    public final Map<?, ?> sourceDeviceInfo;
    public final String targetDeviceId;
    public final Map<?, ?> targetDeviceInfo;

    public PairingConfirmResult(String sessionId, String status, Map<?, ?> options, String sourceDeviceId,
                                Map<?, ?> sourceDeviceInfo, String targetDeviceId, Map<?, ?> targetDeviceInfo) {
        this.sessionId = sessionId;
        this.status = status;
        this.options = options;
        this.sourceDeviceId = sourceDeviceId;
        this.sourceDeviceInfo = sourceDeviceInfo;
        this.targetDeviceId = targetDeviceId;
        this.targetDeviceInfo = targetDeviceInfo;
    }
}
