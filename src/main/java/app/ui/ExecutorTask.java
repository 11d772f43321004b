package app.ui;

import android.os.Handler;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.concurrent.ExecutorService;

/**
 * Reads the active profile (userId) from the database off the main thread and shows its name in
 * the films screen's side menu on mainHandler; a missing or blank name shows the generic profile
 * label. An executor created just for this task (shutdownAfter) is shut down when it is done.
 */
public final class ExecutorTask implements Runnable {
    public final FilmsActivity activity;
    public final long userId;
    public final Handler mainHandler;
    public final boolean shutdownAfter;
    public final ExecutorService executor;

    public ExecutorTask(FilmsActivity activity, long userId, Handler mainHandler, boolean shutdownAfter, ExecutorService executor) {
        this.activity = activity;
        this.userId = userId;
        this.mainHandler = mainHandler;
        this.shutdownAfter = shutdownAfter;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            String name = null;
            try {
                AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                UserEntity user = db != null ? db.getUserDao().findById(userId) : null;
                name = user != null ? user.getName() : null;
            } catch (Exception e) {
                Log.e("FilmsActivity", "Profil " + userId + " illisible", e);
            }
            final String profileName = name;
            mainHandler.post(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                if (profileName == null || profileName.trim().isEmpty() || activity.subtitleText == null) {
                    activity.resetProfilePlaceholder();
                } else {
                    activity.subtitleText.setText(profileName);
                }
            });
        } finally {
            if (shutdownAfter) executor.shutdown();
        }
    }
}
