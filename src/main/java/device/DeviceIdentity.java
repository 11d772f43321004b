package device;

import java.util.HashMap;

/** This device as the access-code backend sees it: an id and a few descriptive fields. */
public final class DeviceIdentity {
    public final String deviceId;
    public final HashMap<String, Object> deviceInfo;

    public DeviceIdentity(String deviceId, HashMap<String, Object> deviceInfo) {
        this.deviceId = deviceId;
        this.deviceInfo = deviceInfo;
    }
}
