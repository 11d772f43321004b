/*
 * Writes a profile's parental code row on its own single background thread and reports back
 * through a main-thread Handler: onSaved runs after the DAO call returns, and the button is
 * re-enabled when the call throws. Saves run one at a time, in call order, on that thread.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.auth.ActiveUserResolver;

/**
 * Stores the parental PIN of a profile (hashed, active, no failed attempts) in the background;
 * onSaved runs on the main thread once it is written. A failed save re-enables the button.
 */
public final class PinStore {

    private final Context context;
    private final long userId;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PinStore(Context context, long userId) {
        // Only the application context is kept, so a store that outlives its screen holds no
        // activity.
        this.context = context.getApplicationContext();
        this.userId = userId;
    }

    public void savePin(Runnable onSaved, Button button, String pin) {
        executor.execute(() -> {
            try {
                ParentalCodeEntity code = new ParentalCodeEntity();
                code.setUserId(userId);
                // The value from ActiveUserResolver.sha256 is stored in place of the typed PIN.
                code.setPinCode(ActiveUserResolver.sha256(pin));
                code.setActive(true);
                code.setFailedAttempts(0);
                code.lastUpdated = new Date();
                AppDatabase.getInstance(context).getParentalCodeDao().saveCode(code);
                mainHandler.post(onSaved);
            } catch (Exception e) {
                // On failure the error is only logged and onSaved does not run; the button comes
                // back so the user can try again.
                Log.e("PinStore", "Enregistrement du code PIN impossible", e);
                mainHandler.post(() -> {
                    if (button != null) button.setEnabled(true);
                });
            }
        });
    }
}
