package helpers;

import android.content.Context;
import android.util.Log;

/** Remembers which connection method the onboarding slide offers and whether it is ready. */
public final class ConnectionHelper {
    public final Context context;
    public String connectionMethod;
    public boolean ready;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public void setConnectionMethod(String method) {
        connectionMethod = method;
        ready = false;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        Log.d("ConnectionHelper", "method=" + connectionMethod + " ready=" + ready);
    }
}
