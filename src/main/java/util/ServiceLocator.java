package util;

import android.content.Context;

import app.auth.SubscriptionManager;
import app.support2.WorkHelper;
import device.DeviceIdentity;

/** Application-wide services the onboarding slide looks up: the cloud-sync device descriptor. */
public final class ServiceLocator {
    private static volatile ServiceLocator instance;

    public final Context context;

    private ServiceLocator(Context context) {
        this.context = context;
    }

    public static ServiceLocator getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** source = device id, target = device-info map (what CloudSyncViewModel sends); null without an id. */
    public WorkHelper getWorkHelper() {
        DeviceIdentity identity = SubscriptionManager.getInstance(context).getDeviceIdentity();
        return identity == null ? null : new WorkHelper(identity.deviceId, identity.deviceInfo, 0);
    }
}
