/*
 * Gives static access to the application-wide Context held by MyApplication.instanceRef, and
 * throws IllegalStateException instead of returning null when it is not yet available.
 */
package app.ui;

import android.content.Context;

import com.albevo.wave_iptv.MyApplication;

public final class AppContext {
    public static Context getAppContext() {
        Context c = MyApplication.instanceRef == null ? null : MyApplication.instanceRef.getApplicationContext();
        if (c == null) {
            throw new IllegalStateException("MyApplication instance not initialised");
        }
        return c;
    }
}
