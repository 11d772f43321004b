/*
 * Keeps one instance per process, made on the first getInstance call from the application context;
 * create returns the WorkHelper that ServiceLocator holds for that context.
 */
package core;

import android.content.Context;

import app.support2.WorkHelper;
import util.ServiceLocator;

/** Gives the cloud-sync screen this device's descriptor (device id and device-info map). */
public final class SyncManagerFactory {
    /**
     * volatile lets the unlocked first check see an instance only after it is fully built.
     */
    private static volatile SyncManagerFactory instance;

    public final Context context;

    private SyncManagerFactory(Context context) {
        this.context = context;
    }

    public static SyncManagerFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncManagerFactory.class) {
                if (instance == null) instance = new SyncManagerFactory(context.getApplicationContext());
            }
        }
        return instance;
    }

    public WorkHelper create() {
        return ServiceLocator.getInstance(context).getWorkHelper();
    }
}
